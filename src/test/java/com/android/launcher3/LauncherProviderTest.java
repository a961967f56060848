/*
 * Robolectric tests of the launcher's favorites table. They cover the default layout built on
 * first load, a tile that depends on the build's channel, rebuilding the layout into category
 * folders, hidden rows, and theme icons. Each test starts on a fresh device with launcher state
 * started and ten apps installed. Rows come back from LauncherTestSupport.favorites as
 * slash-joined strings. Deleting the database file makes the next query build the layout afresh,
 * which lets a test change a setting and observe a rebuild.
 */
package com.android.launcher3;

import static com.android.launcher3.LauncherTestSupport.context;
import static com.android.launcher3.LauncherTestSupport.favorites;
import static com.android.launcher3.LauncherTestSupport.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;

import com.android.launcher3.LauncherSettings.Favorites;
import com.dorletec.launcher.theme.ThemeHelp;
import com.dorletec.launcher.xiaohuo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherProviderTest {

    @Before
    public void setUp() throws Exception {
        LauncherTestSupport.freshDevice();
        LauncherTestSupport.startLauncherState();
        installApp("com.android.dialer/com.android.dialer.DialtactsActivity", "Phone", true);
        installApp("com.android.contacts/com.android.contacts.activities.PeopleActivity", "Contacts", true);
        installApp("com.android.mms/com.android.mms.ui.ConversationList", "Messaging", true);
        installApp("com.android.browser/com.android.browser.BrowserActivity", "Browser", true);
        installApp("com.android.calculator2/com.android.calculator2.Calculator", "Calculator", true);
        installApp("com.android.settings/com.android.settings.Settings", "Settings", true);
        installApp("com.android.gallery3d/com.android.gallery3d.app.Gallery", "Gallery", true);
        installApp("com.tencent.mobileqq/com.tencent.mobileqq.activity.SplashActivity", "QQ", false);
        installApp("com.example.notes/com.example.notes.Main", "Notes", false);
        installApp("com.example.maps/com.example.maps.Main", "Maps", false);
    }

    /**
     * Reduces rows to their component names and sorts them, so checks ignore order and position.
     */
    private static List<String> components(List<String> rows) {
        ArrayList<String> names = new ArrayList<String>();
        for (String row : rows) {
            // A limit of 8 keeps the component's own slash intact. For example,
            // "-101/0/0/0/0/0/Phone/com.android.dialer/.DialtactsActivity/0" gives
            // "com.android.dialer/.DialtactsActivity/0" at index 7, and stripping the trailing
            // "/0" leaves "com.android.dialer/.DialtactsActivity".
            names.add(row.split("/", 8)[7].replaceAll("/\\d+$", "").replaceAll("/$", ""));
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void freshInstallLaysOutHotseatFolderWidgetsTilesAndEveryAppOnce() {
        // Four hotseat rows under container -101, one in each of the positions 0 to 3.
        assertEquals(Arrays.asList(
                "-101/0/0/0/0/0/Phone/com.android.dialer/.DialtactsActivity/0",
                "-101/1/0/0/0/0/Contacts/com.android.contacts/.activities.PeopleActivity/0",
                "-101/2/0/0/0/0/Messaging/com.android.mms/.ui.ConversationList/0",
                "-101/3/0/0/0/0/Browser/com.android.browser/.BrowserActivity/0"),
                favorites("container=-101"));

        List<String> first = favorites("container=-100 and screen=0");
        // The rows fix both the place and the kind of every item on screen 0, in the order the
        // query returns them.
        assertEquals(Arrays.asList(
                "-100/0/0/0/1004/0/null//0",
                "-100/0/0/2/1003/0/null//0",
                "-100/0/0/3/1/2/null//0",
                "-100/0/1/3/1/3/null//0",
                "-100/0/2/3/1/1/Share//0",
                "-100/0/3/3/1/4/Settings//0",
                "-100/0/0/4/1/5/Themes//0",
                "-100/0/1/4/1/6/Recommended//0",
                "-100/0/2/4/2/0/Tools//0",
                "-100/0/3/4/0/0/Gallery/com.android.gallery3d/.app.Gallery/0"), first);

        // The only itemType=2 row is the Tools folder expected above; its id is the container of
        // the folder's contents.
        Cursor c = context().getContentResolver().query(Favorites.CONTENT_URI_NO_NOTIFICATION,
                new String[] { Favorites._ID }, "itemType=2", null, null);
        c.moveToFirst();
        long folderId = c.getLong(0);
        c.close();
        List<String> folder = components(favorites("container=" + folderId));
        assertEquals(Arrays.asList("com.android.calculator2/.Calculator", "com.android.settings/.Settings"),
                folder);

        // Every installed app must appear exactly once among the itemType=0 rows, whether in the
        // hotseat, a folder or the workspace, so ten apps give ten rows.
        List<String> all = components(favorites("itemType=0"));
        for (String app : new String[] { "com.android.dialer/.DialtactsActivity",
                "com.android.calculator2/.Calculator", "com.android.gallery3d/.app.Gallery",
                "com.tencent.mobileqq/.activity.SplashActivity", "com.example.notes/.Main",
                "com.example.maps/.Main" }) {
            assertEquals(app, 1, Collections.frequency(all, app));
        }
        assertEquals(10, all.size());
    }

    @Test
    @Config(instrumentedPackages = "com.android.launcher3")
    public void recommendTileIsHiddenOnlyBeforeItsChannelsCutoff() {
        // The channel is set in the launcher's own package meta-data, where the layout builder
        // looks it up.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", Channel.CHANNEL_WANDOUJIA);
        // The two clock values lie on either side of the channel's cutoff; the recommend tile's
        // last field reads 1 before it and 0 after it.
        SystemClock.setCurrentTimeMillis(Timestamp.valueOf("2014-09-12 23:00:00").getTime());
        assertTrue(favorites("shortcutType=6").get(0).endsWith("/1"));

        // Dropping the database makes the next query rebuild the layout under the new clock.
        context().deleteDatabase(LauncherProvider.DATABASE_PATH);
        SystemClock.setCurrentTimeMillis(Timestamp.valueOf("2014-09-13 01:00:00").getTime());
        assertTrue(favorites("shortcutType=6").get(0).endsWith("/0"));
    }

    @Test
    public void classifyRebuildsTheLayoutAsCategoryFolders() {
        // Querying once builds the default layout before the flag is set and the database is
        // dropped.
        favorites(null);
        context().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE)
                .edit().putBoolean("doClassified", true).commit();
        context().deleteDatabase(LauncherProvider.DATABASE_PATH);

        List<String> folders = favorites("itemType=2");
        // Idling runs the posted toast so it can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context().getString(R.string.classify_done), ShadowToast.getTextOfLatestToast());
        // The two category folders take the cells the default layout gives Tools and Gallery.
        assertEquals(Arrays.asList("-100/0/2/4/2/0/User apps//0", "-100/0/3/4/2/0/System apps//0"),
                folders);
        assertEquals(Arrays.asList("com.example.maps/.Main", "com.example.notes/.Main",
                "com.tencent.mobileqq/.activity.SplashActivity"),
                components(favorites("container=(select _id from favorites where title='User apps')")));
        assertEquals(Arrays.asList("com.android.calculator2/.Calculator",
                "com.android.gallery3d/.app.Gallery", "com.android.settings/.Settings"),
                components(favorites("container=(select _id from favorites where title='System apps')")));
        // 4 hotseat apps plus 3 user apps plus 3 system apps make 10 app rows, and none is left
        // loose on the workspace.
        assertEquals(4 + 3 + 3, favorites("itemType=0").size());
        assertTrue(favorites("itemType=0 and container=-100").isEmpty());
        // The default of true means a missing flag would fail here; the flag must be stored as
        // false, so the rebuild runs once.
        assertEquals(false, context().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(),
                Context.MODE_PRIVATE).getBoolean("doClassified", true));
    }

    @Test
    public void hiddenAppReadBackAndAddedAgainIsOnTheWorkspace() throws Exception {
        ContentValues hide = new ContentValues();
        hide.put(Favorites.HIDE, 1);
        // Marks Gallery hidden by writing the hide column directly.
        context().getContentResolver().update(Favorites.CONTENT_URI_NO_NOTIFICATION, hide,
                "title=?", new String[] { "Gallery" });
        LauncherModel model = LauncherAppState.getInstance().getModel();
        // loadWorkspace must leave out the hidden row.
        for (ItemInfo item : model.loadWorkspace(context())) {
            assertTrue(!"Gallery".equals(String.valueOf(item.title)));
        }

        Cursor c = context().getContentResolver().query(Favorites.CONTENT_URI_NO_NOTIFICATION, null,
                "hide=?", new String[] { "1" }, null);
        c.moveToFirst();
        // Builds a ShortcutInfo from the hidden row, using the cursor's column indexes for the
        // icon and title.
        ShortcutInfo info = model.getShortcutInfo(context().getPackageManager(),
                Intent.parseUri(c.getString(c.getColumnIndexOrThrow(Favorites.INTENT)), 0), context(), c,
                c.getColumnIndexOrThrow(Favorites.ICON_TYPE), c.getColumnIndexOrThrow(Favorites.ICON),
                c.getColumnIndexOrThrow(Favorites.ICON_PACKAGE), c.getColumnIndexOrThrow(Favorites.ICON_RESOURCE),
                c.getColumnIndexOrThrow(Favorites.TITLE), null);
        c.close();
        // Removing the hidden row first lets the later check require exactly one Gallery row after
        // the re-add.
        context().getContentResolver().delete(Favorites.CONTENT_URI_NO_NOTIFICATION,
                "title=? and intent=?", new String[] { info.title.toString(), info.intent.toUri(0) });
        model.addAndBindAddedApps(context(), new ArrayList<ItemInfo>(Collections.singletonList(info)), null);

        shadowOf(Looper.getMainLooper()).idle();
        // The re-added app lands in the cell it had in the default layout, with hide back at 0.
        assertEquals(Collections.singletonList("-100/0/3/4/0/0/Gallery/com.android.gallery3d/.app.Gallery/0"),
                favorites("title='Gallery'"));
        boolean shown = false;
        for (ItemInfo item : model.loadWorkspace(context())) {
            shown |= "Gallery".equals(String.valueOf(item.title));
        }
        assertTrue(shown);
    }

    @Test
    public void appTheThemeHasAnIconForGetsTheThemeIcon() {
        LauncherModel model = LauncherAppState.getInstance().getModel();
        ArrayList<ItemInfo> items = model.loadWorkspace(context());
        // Theme icons are looked up by name in the current theme for comparison.
        Bitmap calculatorTheme = ThemeHelp.loadThemeIcon(context(),
                LauncherAppState.getInstance().getThemeInfo(), "calculator_theme");
        Bitmap browserTheme = ThemeHelp.loadThemeIcon(context(),
                LauncherAppState.getInstance().getThemeInfo(), "browser_theme");
        ShortcutInfo calculator = null;
        ShortcutInfo browser = null;
        for (ItemInfo item : items) {
            if (item instanceof FolderInfo) {
                // The default layout has one folder, with Calculator first, so the first item of
                // any folder found is taken as Calculator; Browser is matched by title.
                calculator = ((FolderInfo) item).contents.get(0);
            } else if (item instanceof ShortcutInfo && "Browser".equals(String.valueOf(item.title))) {
                browser = (ShortcutInfo) item;
            }
        }
        IconCache cache = LauncherAppState.getInstance().getIconCache();
        // sameAs compares pixels, so the icon cache must return the theme's bitmap and not the
        // app's own icon.
        assertTrue(calculatorTheme.sameAs(calculator.getIcon(cache)));
        assertTrue(browserTheme.sameAs(browser.getIcon(cache)));
    }
}

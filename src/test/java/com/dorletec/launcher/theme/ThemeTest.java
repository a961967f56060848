/*
 * Drives the theme chooser against the theme server, on a fresh device with the Browser app
 * installed and a Launcher built first. setUp waits until the chooser's grid lists three entries:
 * the built-in default theme at position 0 and the server's two themes. Tests reach a theme
 * through openTheme, which clicks a grid item's image, drains the main looper and returns the
 * detail screen's download button. The button's text is the state the tests wait on: load, apply
 * or resolve error. Applying a theme is checked through the Browser hotseat icon matching the
 * theme's icon bitmap and a wallpaper being set.
 */
package com.dorletec.launcher.theme;

import static com.android.launcher3.LauncherTestSupport.context;
import static com.android.launcher3.LauncherTestSupport.favorites;
import static com.android.launcher3.LauncherTestSupport.installApp;
import static com.android.launcher3.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherTestSupport;
import com.dorletec.launcher.xiaohuo.R;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Needs the stub server (stubs/StubServer.java) answering for theme-server.example. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    private Launcher launcher;
    private ThemeChooseActivity chooser;
    private ListAdapter themes;

    @Before
    public void setUp() throws Exception {
        LauncherTestSupport.freshDevice();
        installApp("com.android.browser/com.android.browser.BrowserActivity", "Browser", true);
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        chooser = Robolectric.buildActivity(ThemeChooseActivity.class).setup().get();
        GridView grid = ((PullToRefreshGridView) chooser.findViewById(R.id.theme_gridview)).getRefreshableView();
        themes = grid.getAdapter();
        // 3 means the default entry plus the server's two. The wait is needed because the server
        // list arrives asynchronously after setup.
        waitFor(() -> themes.getCount() == 3);
    }

    private ThemeInfo theme(int position) {
        return (ThemeInfo) themes.getItem(position);
    }

    private Button openTheme(int position) {
        // With a null convertView and a null parent the adapter builds a fresh item view. The
        // chooser handles the click on its image, and the looper drain lets the detail views
        // appear before the button is looked up.
        View item = themes.getView(position, null, null);
        item.findViewById(R.id.theme_imageview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (Button) chooser.findViewById(R.id.download_button);
    }

    @Test
    public void chooserShowsTheDefaultAndTheServersThemesEachOnce() throws Exception {
        assertEquals(context().getString(R.string.default_theme_name), theme(0).name);
        assertTrue(theme(0).isUsed);
        assertEquals("Ocean", theme(1).getLocalName(context()));
        assertEquals("Forest", theme(2).getLocalName(context()));

        // A pull-up asks the server again. After a second and a looper drain the count must still
        // be 3, so themes already listed are not added a second time.
        chooser.onPullUpToRefresh(null);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, themes.getCount());
    }

    @Test
    public void downloadedThemeIsLocalAndApplyingItChangesIconsAndWallpaper() throws Exception {
        Button button = openTheme(2);
        assertEquals(context().getString(R.string.theme_load), button.getText().toString());
        // The name view shows the name in parentheses; the regex keeps what lies inside them, so
        // "Theme (Forest)" becomes "Forest".
        assertEquals("Forest", ((TextView) chooser.findViewById(R.id.theme_name)).getText().toString()
                .replaceAll(".*\\((.*)\\)", "$1"));
        // The first click downloads the theme. When that is done the same button switches to the
        // apply text and the theme is stored in a theme_2 folder with its theme.xml.
        button.performClick();
        waitFor(() -> context().getString(R.string.theme_apply).equals(button.getText().toString()));
        File folder = new File(ThemeHelp.getThemeValidFolder(), "theme_2");
        assertTrue(new File(folder, "theme.xml").exists());
        assertEquals(ThemeInfo.STATE_LOCAL, theme(2).loadState);

        // The second click applies the theme, which must first show a dialog and dismiss it once
        // the work has finished.
        button.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> favorites("iconType=3 and title='Browser'").size() == 1);
        // Applying is done when the current theme's recorded downloadUrl names the theme_2 folder
        // and the hotseat Browser icon equals the theme's browser_theme bitmap.
        waitFor(() -> "theme_2".equals(new File(String.valueOf(ThemeHelp.getThemeInfo(context()).downloadUrl)).getName())
                && hotseatIcon() != null && hotseatIcon().sameAs(themeIcon("browser_theme")));
        assertTrue(hotseatIcon().sameAs(themeIcon("browser_theme")));
        // Applying must also set a system wallpaper bitmap.
        assertNotNull(shadowOf(WallpaperManager.getInstance(context())).getBitmap(WallpaperManager.FLAG_SYSTEM));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aThemeListThatIsEmptyOrNotJsonAddsNothing() {
        // No body, a body that is not JSON, and JSON with no theme array.
        for (String body : new String[] { "", "not json", "{}" }) {
            // The success callback is called straight on the test thread with no request made,
            // once for each bad body.
            ThemeModel.getInstance().new OnLineThemeTask(null).onSuccess(null, body, false);
        }
        // After the looper drain the list must still hold 3, so none of the bad bodies added or
        // cleared an entry.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, themes.getCount());
    }

    /**
     * A 360 by 640 dp xhdpi phone screen. The content text must be visible, at least one line
     * high, and lie between the bottom of the preview pager and the top of the button.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void infoTextShowsBetweenPreviewsAndButtonOnAPhoneScreen() {
        Button button = openTheme(1);
        Rect pager = new Rect(), text = new Rect(), buttonRect = new Rect();
        chooser.findViewById(R.id.info_pageview).getGlobalVisibleRect(pager);
        button.getGlobalVisibleRect(buttonRect);
        TextView content = (TextView) chooser.findViewById(R.id.theme_content);
        assertTrue(content.getGlobalVisibleRect(text));
        assertTrue(text.height() >= content.getLineHeight() && text.top >= pager.bottom && text.bottom <= buttonRect.top);
    }

    private Bitmap themeIcon(String name) {
        return ThemeHelp.loadThemeIcon(context(), ThemeHelp.getThemeInfo(context()), name);
    }

    private Bitmap hotseatIcon() {
        // The Browser icon is the first child of the hotseat's cell layout.
        BubbleTextView browser = (BubbleTextView) ((CellLayout) launcher.findViewById(R.id.hotseat)
                .findViewById(R.id.layout)).getShortcutsAndWidgets().getChildAt(0);
        // Index 1 of getCompoundDrawables is the top drawable (left, top, right, bottom), where
        // the icon bitmap sits.
        Drawable icon = browser.getCompoundDrawables()[1];
        return ((BitmapDrawable) icon).getBitmap();
    }

    @Test
    public void corruptArchiveEndsInAResolveErrorAndLeavesNoThemeFolder() throws Exception {
        // Points theme 1's download at one of its PNG previews, so the downloaded bytes are not a
        // zip archive.
        theme(1).downloadUrl = "http://theme-server.example/themes/1/preview_0.png";
        Button button = openTheme(1);
        button.performClick();
        // The unpack must fail with the resolve-error text, leave no theme_1 folder, and register
        // no theme file for id 1.
        waitFor(() -> context().getString(R.string.theme_resolve_error).equals(button.getText().toString()));
        assertEquals(context().getString(R.string.theme_resolve_error), button.getText().toString());
        assertFalse(new File(ThemeHelp.getThemeValidFolder(), "theme_1").exists());
        assertNull(ThemeHelp.findThemeFileById(1));
    }
}

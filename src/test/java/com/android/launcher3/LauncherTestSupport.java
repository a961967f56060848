/*
 * Static helpers shared by the tests. freshDevice deletes the launcher's files and resets static
 * state by reflection, as a new process would. installApp registers a launchable package with
 * Robolectric's package manager. find, waitFor and favorites read back views, wait on the main
 * looper and list saved favorites rows. Tests call freshDevice in setUp before installing apps or
 * starting the activity, because otherwise the launcher would load data and static state left by
 * an earlier test.
 */
package com.android.launcher3;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;

import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.widget.cleaner.CleanerReceiver;
import com.android.launcher3.widget.cleaner.CleanerUtilise;
import com.android.launcher3.widget.recentInstallApp.RecentAppsShortcut;
import com.android.launcher3.widget.recentInstallApp.RecentUtil;
import com.android.launcher3.widget.switcher.SwitcherReceiver;
import com.dorletec.launcher.theme.ThemeHelp;
import com.dorletec.launcher.weather.WeatherUpdateReceiver;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Puts each test on a fresh device: no launcher data, no cached singletons, and the apps it
 * installs.
 */
public final class LauncherTestSupport {

    /**
     * The private constructor means the class holds only static helpers.
     */
    private LauncherTestSupport() {
    }

    public static Context context() {
        // Robolectric gives each test a new application, so this context belongs to the current
        // test.
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Deletes the launcher's data and, as a new process would, the static state an earlier test
     * left: singletons, registered receivers and the widgets' view maps.
     */
    public static void freshDevice() throws Exception {
        // The directory two levels above the database file is deleted with everything beneath it.
        deleteTree(new File(LauncherProvider.DATABASE_PATH).getParentFile().getParentFile());
        // Deleting files alone would leave open database helpers and cached objects holding the
        // old data; restartProcess drops them.
        restartProcess();
    }

    /** What a new process starts without: open databases, singletons, registered receivers. */
    public static void restartProcess() throws Exception {
        // Under Robolectric each provider object lives in this process, so its private mOpenHelper
        // can be closed and set to null by reflection; no handle to the deleted files then stays
        // open.
        for (String authority : new String[] { "com.dorletec.launcher.xiaohuo.settings",
                "com.dorletec.launcher.xiaohuo.weather" }) {
            android.content.ContentProviderClient client =
                    context().getContentResolver().acquireContentProviderClient(authority);
            // Only the provider reference is needed, so the client is closed at once.
            Object provider = client.getLocalContentProvider();
            client.close();
            Field helper = provider.getClass().getDeclaredField("mOpenHelper");
            helper.setAccessible(true);
            // A helper that was never created is null, and there is nothing to close.
            if (helper.get(provider) != null) {
                ((android.database.sqlite.SQLiteOpenHelper) helper.get(provider)).close();
                helper.set(provider, null);
            }
        }
        // Singletons are cleared by field name. If a field is renamed, getDeclaredField throws
        // NoSuchFieldException and setup fails.
        clearStatic(CommonAppManager.class, "commonAppManager");
        clearStatic(HotAppManager.class, "sHotAppManager");
        clearStatic(ThemeHelp.class, "themeContainers");
        clearStatic(RecentUtil.class, "util");
        clearStatic(com.dorletec.launcher.theme.ThemeModel.class, "model");
        clearStatic(RecentAppsShortcut.class, "mPackageInfo");
        // For each receiver, static non-final fields are reset: booleans to false, Strings re-set
        // to their own current value (so they stay unchanged), and anything else to null. Final
        // fields are skipped.
        for (Class<?> receiver : new Class<?>[] { CleanerReceiver.class, SwitcherReceiver.class,
                WeatherUpdateReceiver.class }) {
            for (Field f : receiver.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == boolean.class ? (Object) false
                            : f.getType() == String.class ? f.get(null) : null);
                }
            }
        }
        // The widget view maps and the cleaner list are static collections, so they are cleared in
        // place rather than replaced.
        RuiWidget.sIdToWeatherViewMap.clear();
        RuiWidget.sIdToSwitchViewMap.clear();
        RuiWidget.sIdToCleanerMap.clear();
        ((java.util.List<?>) staticField(CleanerUtilise.class, "writeCleanerList")).clear();
        // The first-time flag is set back to true, as at a first start.
        CleanerUtilise.isInitFirst = true;
    }

    /**
     * Reads a private static field by name; the null argument works because the field is static.
     */
    private static Object staticField(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Sets up the grid and theme as the launcher does when it starts. */
    public static void startLauncherState() {
        // The application context is set before getInstance, and the grid is built from the
        // display size, which is passed for all three width and height pairs; the theme is
        // initialised last.
        LauncherAppState.setApplicationContext(context());
        android.util.DisplayMetrics dm = context().getResources().getDisplayMetrics();
        LauncherAppState.getInstance().initDynamicGrid(context(), dm.widthPixels, dm.heightPixels,
                dm.widthPixels, dm.heightPixels, dm.widthPixels, dm.heightPixels);
        ThemeHelp.init(context());
    }

    public static void clearStatic(Class<?> type, String field) throws Exception {
        // Sets a static field, private or not, to null; a primitive field type makes set throw.
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Deletion is depth first because File.delete can't remove a non-empty directory. listFiles
     * returns null for a plain file or a missing path, which ends the recursion, and a failed
     * delete is ignored.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /** Apps installed by a test seem installed a day ago, a minute apart. */
    private static long sInstallTime = new java.util.Date().getTime() - 24 * 3600 * 1000L;

    /** Installs a launchable app; system apps carry FLAG_SYSTEM. Each is newer than the last. */
    public static ComponentName installApp(String flattened, String label, boolean system) {
        // The string must be package/class; without a slash unflattenFromString returns null and
        // the next line throws.
        ComponentName cn = ComponentName.unflattenFromString(flattened);
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = cn.getPackageName();
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = cn.getPackageName();
        pkg.applicationInfo.name = label;
        pkg.applicationInfo.nonLocalizedLabel = label;
        pkg.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        try {
            // The temp file's last-modified time is set to the install time and its path becomes
            // publicSourceDir, so the app's source file carries that time. An IOException is
            // rethrown unchecked.
            File apk = File.createTempFile(cn.getPackageName(), ".apk");
            apk.deleteOnExit();
            // The time is incremented before use, so every app is exactly one minute newer than
            // the one before.
            sInstallTime += 60000;
            apk.setLastModified(sInstallTime);
            pkg.applicationInfo.publicSourceDir = apk.getPath();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(context().getPackageManager()).installPackage(pkg);
        // The activity plus a MAIN/LAUNCHER filter makes the app answer launcher-intent queries.
        // The activity is added only if it is not already present.
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(cn, filter);
        // The label is set on the activity as well as the application; activities[0] is assumed to
        // be the activity just added.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(cn.getPackageName())
                .activities[0].nonLocalizedLabel = label;
        return cn;
    }

    /** The first item of the launcher's first page that is of the type, or null. */
    public static <T extends android.view.View> T find(Launcher launcher, Class<T> type) {
        // Only page 0 is searched, and the first match in child order is returned.
        ShortcutAndWidgetContainer items = ((Workspace) launcher.findViewById(
                com.dorletec.launcher.xiaohuo.R.id.workspace)).getScreen(0).getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (type.isInstance(items.getChildAt(i))) {
                return type.cast(items.getChildAt(i));
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, letting background work finish. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, and each round sleeps 50 ms and then idles,
        // for up to 200 rounds, about 10 s. It returns quietly when time runs out, so callers
        // assert afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /** Each favorites row as "container/screen/cellX/cellY/itemType/shortcutType/title/component/hide". */
    public static ArrayList<String> favorites(String selection) {
        ArrayList<String> rows = new ArrayList<String>();
        // The selection is raw SQL, and null returns every row; rows come ordered by _ID.
        Cursor c = context().getContentResolver().query(Favorites.CONTENT_URI_NO_NOTIFICATION,
                null, selection, null, Favorites._ID);
        try {
            while (c.moveToNext()) {
                String intent = c.getString(c.getColumnIndexOrThrow(Favorites.INTENT));
                String component = "";
                // A row without an intent gets an empty component. An intent that won't parse, or
                // one with no component (which throws a NullPointerException that is caught), gets
                // "?".
                if (intent != null) {
                    try {
                        // flattenToShortString shortens a class in the same package, as in
                        // com.example.notes/.Main.
                        component = Intent.parseUri(intent, 0).getComponent().flattenToShortString();
                    } catch (Exception e) {
                        component = "?";
                    }
                }
                rows.add(c.getLong(c.getColumnIndexOrThrow(Favorites.CONTAINER)) + "/"
                        + c.getInt(c.getColumnIndexOrThrow(Favorites.SCREEN)) + "/"
                        + c.getInt(c.getColumnIndexOrThrow(Favorites.CELLX)) + "/"
                        + c.getInt(c.getColumnIndexOrThrow(Favorites.CELLY)) + "/"
                        + c.getInt(c.getColumnIndexOrThrow(Favorites.ITEM_TYPE)) + "/"
                        + c.getInt(c.getColumnIndexOrThrow(Favorites.SHORTCUT_TYPE)) + "/"
                        + c.getString(c.getColumnIndexOrThrow(Favorites.TITLE)) + "/"
                        + component + "/"
                        + c.getInt(c.getColumnIndexOrThrow(Favorites.HIDE)));
            }
        } finally {
            // The cursor is closed even when getColumnIndexOrThrow throws for a missing column.
            c.close();
        }
        return rows;
    }
}

/*
 * End-to-end Robolectric tests that drive SettingsActivity next to a running Launcher: lock rows,
 * classify and restore-default, the cleaner white list, showing hidden apps, backup and restore,
 * and rows that open other screens. setUp resets the device through LauncherTestSupport, empties
 * the recording ActivityManager shadow's shared killed list, and installs three apps whose titles
 * the tests later move, hide, delete and white-list. Helpers read workspace titles page by page,
 * follow an activity that another one started as the system would, and idle the main looper after
 * dialogs and button presses so posted work runs before assertions. Several flows end in
 * background work, so tests poll with waitFor on a toast or a state instead of asserting at once.
 */
package com.android.launcher3.setting;

import static com.android.launcher3.LauncherTestSupport.context;
import static com.android.launcher3.LauncherTestSupport.find;
import static com.android.launcher3.LauncherTestSupport.favorites;
import static com.android.launcher3.LauncherTestSupport.installApp;
import static com.android.launcher3.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher3.Hotseat;
import com.android.launcher3.IosFolderIcon;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.LauncherTestSupport;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.TilesTest;
import com.android.launcher3.WallpaperPickerActivity;
import com.android.launcher3.Workspace;
import com.android.launcher3.widget.cleaner.CleanerShortcut;
import com.dorletec.launcher.theme.ThemeChooseActivity;
import com.dorletec.launcher.xiaohuo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The shadow records every package the launcher kills; whiteListKeepsATickedAppFromBeingKilled
 * compares that list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TilesTest.RecordingActivityManager.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        LauncherTestSupport.freshDevice();
        // killed is static and outlives a test, so it is emptied before each one.
        TilesTest.RecordingActivityManager.killed.clear();
        installApp("com.android.calculator2/com.android.calculator2.Calculator", "Calculator", true);
        installApp("com.example.notes/com.example.notes.Main", "Notes", false);
        installApp("com.example.maps/com.example.maps.Main", "Maps", false);
    }

    private static Launcher startLauncher() {
        // setup() runs create, start and resume, so the launcher is resumed and its views and
        // listeners exist when the test goes on.
        return Robolectric.buildActivity(Launcher.class).setup().get();
    }

    private static SettingsActivity startSettings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Collects item titles from every workspace page, in page order and then child order; hotseat
     * items are not walked, and String.valueOf turns a null title into "null" rather than
     * throwing.
     */
    private static List<String> onScreen(Launcher launcher) {
        ArrayList<String> titles = new ArrayList<String>();
        Workspace workspace = (Workspace) launcher.findViewById(R.id.workspace);
        for (int page = 0; page < workspace.getPageCount(); page++) {
            ShortcutAndWidgetContainer items = ((com.android.launcher3.CellLayout) workspace.getPageAt(page)).getShortcutsAndWidgets();
            for (int i = 0; i < items.getChildCount(); i++) {
                titles.add(String.valueOf(((ItemInfo) items.getChildAt(i).getTag()).title));
            }
        }
        return titles;
    }

    /** Runs the activity the last one started, as the system would. */
    private static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a later call sees the
        // next one; the class is asserted, then the new activity is built from that intent so its
        // extras reach it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static AlertDialog latestDialog() {
        // Idles first because the dialog may be shown from a posted task; without it the previous
        // dialog, or null, could be returned.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        // Idling after the click lets the button's handler and anything it posts finish before the
        // caller asserts.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CheckBox rowCheckBox(SettingsActivity settings, int row) {
        return (CheckBox) settings.findViewById(row).findViewById(R.id.setting_item_checkbox);
    }

    @Test
    public void lockRowsReachTheRunningLauncher() {
        // The shake setting can only register the launcher as a sensor listener if an
        // accelerometer exists; without it hasListener would stay false.
        SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Launcher launcher = startLauncher();
        Workspace workspace = (Workspace) launcher.findViewById(R.id.workspace);
        Hotseat hotseat = (Hotseat) launcher.findViewById(R.id.hotseat);
        SettingsActivity settings = startSettings();

        // Each change is checked against the launcher straight away, with no looper idle, so the
        // row must reach the running launcher synchronously.
        rowCheckBox(settings, R.id.setting_lock_launcher).setChecked(true);
        assertTrue(workspace.isScreenLocked());
        assertTrue(hotseat.isDockLocked());
        rowCheckBox(settings, R.id.setting_sharke).setChecked(true);
        assertTrue(shadowOf(sensors).hasListener(launcher));
        // Unticking must unregister the launcher again, so shake is checked in both directions.
        rowCheckBox(settings, R.id.setting_sharke).setChecked(false);
        assertFalse(shadowOf(sensors).hasListener(launcher));
        rowCheckBox(settings, R.id.setting_lock_launcher).setChecked(false);
        assertFalse(workspace.isScreenLocked());
        // A tap on the row, off its check box, flips it too.
        settings.findViewById(R.id.setting_lock_launcher).performClick();
        assertTrue(workspace.isScreenLocked());
    }

    /** A file that an earlier backup held in the folder and the current set lacks. */
    private static File staleBackup(String folder) throws Exception {
        // Created empty in the given folder under the app's data directory; a later assertion that
        // it is gone shows a new backup clears files it does not write itself.
        File stale = new File("/data/data/com.dorletec.launcher.xiaohuo/" + folder, "appstore.xml");
        stale.getParentFile().mkdirs();
        // createNewFile returns false when the file already exists, so this also proves no earlier
        // test left it behind.
        assertTrue(stale.createNewFile());
        return stale;
    }

    @Test
    public void classifyMakesCategoryFoldersAndRestoreDefaultBringsBackTheLayout() throws Exception {
        Launcher launcher = startLauncher();
        File stale = staleBackup("xiaoHuoBackup");
        ContentValues moved = new ContentValues();
        moved.put(Favorites.SCREEN, 2);
        // The update goes through the no-notification URI, so the running launcher keeps its view
        // while the database now holds Notes on screen 2, the layout restore-default must bring
        // back.
        context().getContentResolver().update(Favorites.CONTENT_URI_NO_NOTIFICATION, moved,
                "title=?", new String[] { "Notes" });
        // Opening settings from the launcher's own tile gives toSettings, the intent later used to
        // hand the result back to the launcher.
        View settingsTile = find(launcher, com.android.launcher3.RuiSettingView.class);
        settingsTile.performClick();
        Intent toSettings = shadowOf(launcher).getNextStartedActivity();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
        settings.findViewById(R.id.setting_classify).performClick();
        // Classify ends settings with RESULT_CODE_FINISH and starts IntelligentLayout.
        assertEquals(SettingsTitleFragment.RESULT_CODE_FINISH, shadowOf(settings).getResultCode());
        // Only create() runs; the activity is already finishing after it, so classification and
        // its backup are done inside onCreate.
        IntelligentLayout classify = Robolectric.buildActivity(IntelligentLayout.class,
                shadowOf(settings).getNextStartedActivity()).create().get();
        assertTrue(classify.isFinishing());
        // The stale file is gone, so classifying first backed up the layout into that folder.
        assertFalse(stale.exists());
        // The launcher regroups only once this result arrives; then the category folders are on
        // screen and Notes is no longer loose on a page.
        shadowOf(launcher).receiveResult(toSettings, SettingsTitleFragment.RESULT_CODE_FINISH, null);
        assertTrue(onScreen(launcher).containsAll(Arrays.asList("User apps", "System apps")));
        assertFalse(onScreen(launcher).contains("Notes"));

        SettingsActivity again = startSettings();
        again.findViewById(R.id.setting_restoreDefault).performClick();
        IntelligentLayout restore = Robolectric.buildActivity(IntelligentLayout.class,
                shadowOf(again).getNextStartedActivity()).create().get();
        // Restore runs off the main thread and ends with the restore_default toast, so the test
        // polls for it.
        waitFor(() -> context().getString(R.string.restore_default).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(restore).getResultCode());

        // restartProcess drops in-memory launcher state, so the next launcher loads from the
        // restored database; Notes on screen 2 proves the layout from before classification came
        // back, including the test's move.
        LauncherTestSupport.restartProcess();
        Launcher restarted = startLauncher();
        assertFalse(onScreen(restarted).contains("User apps"));
        assertEquals(1, favorites("title='Notes' and screen=2").size());
        assertTrue(onScreen(restarted).contains("Notes"));
    }


    @Test
    public void whiteListKeepsATickedAppFromBeingKilled() throws Exception {
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        for (String pkg : new String[] { "com.example.notes", "com.example.maps" }) {
            ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(pkg, 1, null);
            p.pkgList = new String[] { pkg };
            running.add(p);
        }
        // Two running processes, each listing only its own package, give the cleaner exactly Notes
        // and Maps to consider.
        shadowOf(am).setProcesses(running);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // availMem is in bytes and the total is scaled by 1024 * 1024, so obtainTotalMemory is
        // taken as megabytes; 97 percent of it is reported free.
        memory.availMem = (long) (com.android.launcher3.widget.cleaner.CleanerUtilise.obtainTotalMemory() * 0.97) * 1024 * 1024;
        shadowOf(am).setMemoryInfo(memory);
        Launcher launcher = startLauncher();
        SettingsActivity settings = startSettings();

        settings.findViewById(R.id.setting_clean).performClick();
        AlertDialog cancelled = latestDialog();
        // A tick followed by the negative button must not be kept: the reopened dialog shows Notes
        // unticked.
        whiteListBox(cancelled, "Notes").setChecked(true);
        press(cancelled, AlertDialog.BUTTON_NEGATIVE);

        settings.findViewById(R.id.setting_clean).performClick();
        AlertDialog dialog = latestDialog();
        assertFalse(whiteListBox(dialog, "Notes").isChecked());
        // Only Maps is white-listed and confirmed, so the cleaner may kill Notes alone.
        whiteListBox(dialog, "Maps").setChecked(true);
        press(dialog, AlertDialog.BUTTON_POSITIVE);

        find(launcher, CleanerShortcut.class).performClick();
        // The list holds exactly the Notes package, so Maps was spared.
        assertEquals(Arrays.asList("com.example.notes"), TilesTest.RecordingActivityManager.killed);
        // The cleaner's count-down runs on; it ends with its toast.
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    /**
     * Rows come from getView with a null convertView rather than from the list's children, so this
     * works before the list is laid out; no match throws an AssertionError naming the title.
     */
    private static CheckBox whiteListBox(AlertDialog dialog, String title) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return (CheckBox) row.findViewById(R.id.hide_check);
            }
        }
        throw new AssertionError(title + " is not listed");
    }

    @Test
    public void showHiddenPutsAnUnhiddenAppBackOnTheWorkspace() throws Exception {
        Launcher launcher = startLauncher();
        SettingsActivity settings = startSettings();
        settings.findViewById(R.id.setting_show_hide).performClick();
        // With nothing hidden, the row shows only the no-hide toast and opens no dialog.
        assertEquals(context().getString(R.string.setting_no_hide), ShadowToast.getTextOfLatestToast());

        ContentValues hide = new ContentValues();
        // HIDE is written straight to the database without notification; a newly started launcher
        // loads from it and leaves Maps out.
        hide.put(Favorites.HIDE, 1);
        context().getContentResolver().update(Favorites.CONTENT_URI_NO_NOTIFICATION, hide,
                "title=?", new String[] { "Maps" });
        Launcher reloaded = startLauncher();
        assertFalse(onScreen(reloaded).contains("Maps"));

        settings.findViewById(R.id.setting_show_hide).performClick();
        AlertDialog dialog = latestDialog();
        ListView list = dialog.getListView();
        // Maps is the only hidden app, so it must be the first row.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Maps", ((TextView) row.findViewById(R.id.title)).getText().toString());
        ((CheckBox) row.findViewById(R.id.hide_check)).setChecked(true);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // The earlier reloaded launcher is watched; it updates asynchronously, so the test polls
        // until Maps appears, and the count of hide=1 rows then shows the flag was also cleared in
        // the database.
        waitFor(() -> onScreen(reloaded).contains("Maps"));
        assertTrue(onScreen(reloaded).contains("Maps"));
        assertEquals(0, favorites("hide=1").size());
    }

    private static BackupAndRestore openBackup(SettingsActivity settings) {
        settings.findViewById(R.id.setting_restore).performClick();
        // The restore row starts BackupAndRestore, which is then built from the intent settings
        // sent.
        return follow(settings, BackupAndRestore.class);
    }

    private static void runRow(BackupAndRestore screen, int row) {
        ((android.view.ViewGroup) screen.findViewById(R.id.settingContainer)).getChildAt(row).performClick();
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void backupThenRestoreBringsBackALayoutChangedInBetween() throws Exception {
        startLauncher();
        BackupAndRestore screen = openBackup(startSettings());
        TextView summary = (TextView) screen.findViewById(R.id.settingContainer).findViewById(R.id.summary);
        // Until a backup exists, the summary shows the default text; after one it reads "Last
        // backup:" and a date and time.
        assertEquals(context().getString(R.string.backup_time_default), summary.getText().toString());
        File stale = staleBackup("ruiBackup");
        runRow(screen, 0);
        waitFor(() -> context().getString(R.string.backup_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(summary.getText().toString(), summary.getText().toString()
                .matches("Last backup: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The launcher database is copied into the backup folder, and the stale file is removed
        // with it.
        assertTrue(new File("/data/data/com.dorletec.launcher.xiaohuo/ruiBackup/launcher.db").exists());
        assertFalse(stale.exists());

        // Notes is deleted after the backup, so only a restore can bring it back.
        context().getContentResolver().delete(Favorites.CONTENT_URI_NO_NOTIFICATION, "title=?",
                new String[] { "Notes" });
        assertEquals(0, favorites("title='Notes'").size());

        BackupAndRestore again = openBackup(startSettings());
        runRow(again, 1);
        // A finished restore closes the screen with RESULT_OK; the restart then loads the restored
        // database.
        waitFor(again::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(again).getResultCode());
        LauncherTestSupport.restartProcess();
        assertTrue(onScreen(startLauncher()).contains("Notes"));
    }

    @Test
    public void restoreWithNoBackupSaysSo() throws Exception {
        startLauncher();
        BackupAndRestore screen = openBackup(startSettings());
        // With no backup file, restore shows restore_failed_nofile and the screen stays open.
        runRow(screen, 1);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context().getString(R.string.restore_failed_nofile), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void rowsOpenTheirScreens() {
        startLauncher();
        SettingsActivity settings = startSettings();

        settings.findViewById(R.id.setting_check_update).performClick();
        // The update check answers on the main looper, so it is idled before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context().getString(R.string.update_no_new), ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.setting_theme).performClick();
        // Only the started intent is checked; the theme screen itself is not run.
        assertEquals(ThemeChooseActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.setting_wallpaper).performClick();
        WallpaperPickerActivity picker = follow(settings, WallpaperPickerActivity.class);
        ((android.view.ViewGroup) picker.findViewById(R.id.wallpaper_list)).getChildAt(1).performClick();
        assertTrue(picker.isFinishing());

        settings.findViewById(R.id.setting_default).performClick();
        // The default-launcher row sends a HOME intent so the user can pick a home app.
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        settings.findViewById(R.id.setting_version).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String version = ((TextView) settings.findViewById(R.id.version)).getText().toString();
        // After the click the version text holds setting_version_info filled with "1.0".
        assertEquals(context().getString(R.string.setting_version_info, "1.0"), version);

        SettingsActivity other = startSettings();
        // The back row finishes its activity; a separate instance is used for it.
        other.findViewById(R.id.settiing_back).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void defaultLauncherRowIsHiddenWhenThisLauncherIsTheHome() {
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        ComponentName launcher = new ComponentName(context(), Launcher.class);
        // Registering Launcher as the preferred HOME activity makes this app the home, so settings
        // hides the default-launcher row.
        context().getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY,
                new ComponentName[] { launcher }, launcher);
        SettingsActivity settings = startSettings();
        assertEquals(View.GONE, settings.findViewById(R.id.setting_default).getVisibility());
    }
}

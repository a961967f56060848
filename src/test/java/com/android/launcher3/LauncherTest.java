/*
 * Robolectric tests that drive the launcher activity from start to finish. Each test starts on a
 * wiped device with browser and calculator installed as system apps, starts the activity, and
 * checks the result through the view at a page and cell, the saved favorites rows, the started
 * intents, toasts and the recorded wallpaper offset. Gestures are built from MotionEvents sent
 * either to the workspace or to the drag layer, and a second start() reloads the saved layout to
 * show that a change was stored.
 */
package com.android.launcher3;

import static com.android.launcher3.LauncherTestSupport.context;
import static com.android.launcher3.LauncherTestSupport.favorites;
import static com.android.launcher3.LauncherTestSupport.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.setting.SettingManager;
import com.android.launcher3.widget.cleaner.CleanerShortcut;
import com.android.launcher3.widget.recentInstallApp.RecentAppsShortcut;
import com.android.launcher3.widget.switcher.SwitcherView;
import com.dorletec.launcher.weather.WeatherView;
import com.dorletec.launcher.xiaohuo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.util.Arrays;

/**
 * The config installs RecordingWallpaperManager as the shadow for every test in this class, so
 * wallpaper offset calls can be read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherTest.RecordingWallpaperManager.class)
public class LauncherTest {

    /** Keeps the wallpaper offset the launcher last set. */
    @Implements(WallpaperManager.class)
    public static class RecordingWallpaperManager extends ShadowWallpaperManager {
        /**
         * The field is static so tests can read it without reaching the shadow instance; setUp
         * resets it, so null means no offset has been set since the test began.
         */
        static Float lastOffset;

        @Implementation
        protected void setWallpaperOffsets(IBinder windowToken, float xOffset, float yOffset) {
            // Only the x offset is kept; the window token and the y offset are ignored, and
            // nothing of the real method runs.
            lastOffset = xOffset;
        }
    }

    private ComponentName browser;
    private ComponentName calculator;

    @Before
    public void setUp() throws Exception {
        // The device is wiped before anything is installed, so the apps below are present when the
        // launcher first loads and no data from an earlier test remains.
        LauncherTestSupport.freshDevice();
        RecordingWallpaperManager.lastOffset = null;
        browser = installApp("com.android.browser/com.android.browser.BrowserActivity", "Browser", true);
        calculator = installApp("com.android.calculator2/com.android.calculator2.Calculator", "Calculator", true);
    }

    private static Launcher start() {
        // setup() drives the activity through create, start, resume and visible, so the returned
        // launcher's views are laid out. A second call builds a new activity that reads the same
        // saved data.
        return Robolectric.buildActivity(Launcher.class).setup().get();
    }

    private static Workspace workspace(Launcher launcher) {
        return (Workspace) launcher.findViewById(R.id.workspace);
    }

    /** The view at the cell of the page, or null. */
    private static View itemAt(Launcher launcher, int page, int cellX, int cellY) {
        // Only page children are scanned. If two views share a cell, the first in child order
        // wins.
        ShortcutAndWidgetContainer items = workspace(launcher).getScreen(page).getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) items.getChildAt(i).getLayoutParams();
            if (lp.cellX == cellX && lp.cellY == cellY) {
                return items.getChildAt(i);
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // The down time and the event time are the same instant and the meta state is 0. The event
        // is recycled right after dispatch, so the view must not keep a reference to it.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void swipeLeft(View view) {
        // Down at x 250, moves to x 200 and then x 50, and up at x 50: a 200 px drag to the left,
        // all at y 200.
        touch(view, MotionEvent.ACTION_DOWN, 250, 200);
        touch(view, MotionEvent.ACTION_MOVE, 200, 200);
        touch(view, MotionEvent.ACTION_MOVE, 50, 200);
        touch(view, MotionEvent.ACTION_UP, 50, 200);
    }

    @Test
    public void launcherStartsAndShowsTheDefaultLayout() {
        installApp("com.example.notes/com.example.notes.Main", "Notes", false);
        Launcher launcher = start();

        // Entry i of expected belongs at cells[i] on page 0; for example, IosFolderIcon belongs at
        // column 2, row 4. The failure message is the cell, such as [0, 2].
        Class<?>[] expected = { WeatherView.class, SwitcherView.class, CleanerShortcut.class,
                RecentAppsShortcut.class, RuiShareView.class, RuiSettingView.class,
                RuiThemeView.class, RuiRecommendView.class, IosFolderIcon.class, BubbleTextView.class };
        int[][] cells = { { 0, 0 }, { 0, 2 }, { 0, 3 }, { 1, 3 }, { 2, 3 }, { 3, 3 }, { 0, 4 }, { 1, 4 },
                { 2, 4 }, { 3, 4 } };
        for (int i = 0; i < expected.length; i++) {
            View view = itemAt(launcher, 0, cells[i][0], cells[i][1]);
            assertEquals(Arrays.toString(cells[i]), expected[i], view.getClass());
        }
        // Notes is the one non-system app installed here, and it lands in the last listed cell,
        // 3,4.
        assertEquals("Notes", ((BubbleTextView) itemAt(launcher, 0, 3, 4)).getText().toString());
        // The first hotseat child must be the browser shortcut, placed at column 3.
        View dock = ((Hotseat) launcher.findViewById(R.id.hotseat)).getLayout().getShortcutsAndWidgets().getChildAt(0);
        assertEquals(browser, ((ShortcutInfo) dock.getTag()).intent.getComponent());
        assertEquals(3, ((CellLayout.LayoutParams) dock.getLayoutParams()).cellX);
    }

    @Test
    public void tappingAnAppStartsItAndAMissingAppToasts() {
        Launcher launcher = start();
        View dock = ((Hotseat) launcher.findViewById(R.id.hotseat)).getLayout().getShortcutsAndWidgets().getChildAt(0);
        // performClick runs the listener synchronously, so the started intent is already recorded
        // when the next line reads it.
        dock.performClick();
        assertEquals(browser, shadowOf(launcher).getNextStartedActivity().getComponent());

        // With the package removed and checkActivities on, startActivity throws for an intent that
        // no longer resolves, and the launcher reports this with the activity_not_found toast.
        shadowOf(context().getPackageManager()).removePackage(browser.getPackageName());
        shadowOf(launcher.getApplication()).checkActivities(true);
        dock.performClick();
        assertEquals(context().getString(R.string.activity_not_found),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAppInstalledWhileRunningGetsAnIconAndARemovedOneLosesItsIcons() {
        Launcher launcher = start();
        // Cell 3,4 is still empty because Notes is not installed until the next line.
        assertNull(itemAt(launcher, 0, 3, 4));
        ComponentName notes = installApp("com.example.notes/com.example.notes.Main", "Notes", false);
        // Installing in the package manager alone isn't enough; the ACTION_PACKAGE_ADDED broadcast
        // with a package: URI reaches the launcher, and idling the main looper lets the queued
        // work run.
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Notes", ((BubbleTextView) itemAt(launcher, 0, 3, 4)).getText().toString());
        // Exactly one favorites row for Notes shows that the add saved a single item and did not
        // duplicate it.
        assertEquals(1, favorites("title='Notes'").size());

        // An update is neither a removal nor a new app.
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        shadowOf(Looper.getMainLooper()).idle();
        // Still one row after the replacing removal, so the update neither deleted nor re-added
        // the shortcut.
        assertEquals(1, favorites("title='Notes'").size());

        // The folder at 2,4 starts with Calculator as its first item; after removal the folder
        // must stay but be empty.
        assertEquals("Calculator", String.valueOf(((FolderInfo) itemAt(launcher, 0, 2, 4).getTag()).contents.get(0).title));
        for (ComponentName app : new ComponentName[] { notes, calculator }) {
            // Both the activity and the package go before each broadcast, so the launcher finds
            // nothing left of the app when it handles the removal.
            shadowOf(context().getPackageManager()).removeActivity(app);
            shadowOf(context().getPackageManager()).removePackage(app.getPackageName());
            launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
                    Uri.parse("package:" + app.getPackageName())));
        }
        // One idle processes both queued removal broadcasts in order.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(itemAt(launcher, 0, 3, 4));
        assertEquals(0, favorites("title in ('Notes', 'Calculator')").size());
        assertEquals(0, ((FolderInfo) itemAt(launcher, 0, 2, 4).getTag()).contents.size());
    }

    private static void drag(Launcher launcher, View item, View toCell) {
        // The target point is read before the long click starts the drag. Down, move and up are
        // then sent to the drag layer at 5 px inside the target view's top-left corner, in drag
        // layer coordinates.
        int[] target = new int[2];
        launcher.getDragLayer().getDescendantCoordRelativeToSelf(toCell, target);
        item.performLongClick();
        DragLayer dragLayer = launcher.getDragLayer();
        touch(dragLayer, MotionEvent.ACTION_DOWN, 5, 5);
        touch(dragLayer, MotionEvent.ACTION_MOVE, target[0] + 5, target[1] + 5);
        touch(dragLayer, MotionEvent.ACTION_UP, target[0] + 5, target[1] + 5);
    }

    @Test
    public void longPressMovesAnItemToAFreeCellAndTheMoveSurvivesAReload() {
        Launcher launcher = start();
        View folder = itemAt(launcher, 0, 2, 4);
        assertNull(itemAt(launcher, 0, 3, 4));
        // The free cell lies right of the folder: drop where the folder's right neighbour is.
        int[] folderAt = new int[2];
        launcher.getDragLayer().getDescendantCoordRelativeToSelf(folder, folderAt);
        // The long click starts the drag. The down lands on the folder and the up lands one folder
        // width to the right, which is column 3 of the same row.
        folder.performLongClick();
        touch(launcher.getDragLayer(), MotionEvent.ACTION_DOWN, folderAt[0] + 5, folderAt[1] + 5);
        touch(launcher.getDragLayer(), MotionEvent.ACTION_UP, folderAt[0] + folder.getWidth() + 5, folderAt[1] + 5);

        // The same view object now reports cell 3,4, so the item was moved rather than recreated.
        assertEquals(folder, itemAt(launcher, 0, 3, 4));
        // A second activity loads from the saved data, so finding the folder at 3,4 shows the move
        // was written, not just displayed.
        Launcher again = start();
        assertTrue(itemAt(again, 0, 3, 4) instanceof IosFolderIcon);
        assertNull(itemAt(again, 0, 2, 4));

        // Onto a taken cell it goes back where it was.
        drag(again, itemAt(again, 0, 3, 4), itemAt(again, 0, 0, 4));
        assertTrue(itemAt(again, 0, 3, 4) instanceof IosFolderIcon);
    }

    @Test
    public void nothingMovesWhileTheLayoutIsLocked() {
        // commit writes synchronously, so the lock is already stored when the launcher starts on
        // the next line.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean(SettingManager.SCREEN_LOCK, true).commit();
        Launcher launcher = start();
        View folder = itemAt(launcher, 0, 2, 4);
        int[] folderAt = new int[2];
        launcher.getDragLayer().getDescendantCoordRelativeToSelf(folder, folderAt);
        folder.performLongClick();
        touch(launcher.getDragLayer(), MotionEvent.ACTION_DOWN, folderAt[0] + 5, folderAt[1] + 5);
        touch(launcher.getDragLayer(), MotionEvent.ACTION_UP, folderAt[0] + folder.getWidth() + 5, folderAt[1] + 5);
        // The same gesture that moves the folder when unlocked leaves it at 2,4.
        assertEquals(folder, itemAt(launcher, 0, 2, 4));

        View dock = ((Hotseat) launcher.findViewById(R.id.hotseat)).getLayout().getShortcutsAndWidgets().getChildAt(0);
        int[] dockAt = new int[2];
        launcher.getDragLayer().getDescendantCoordRelativeToSelf(dock, dockAt);
        dock.performLongClick();
        touch(launcher.getDragLayer(), MotionEvent.ACTION_DOWN, dockAt[0] + 5, dockAt[1] + 5);
        // The dock item is dragged to x 5 on its own row, yet its cellX stays 3.
        touch(launcher.getDragLayer(), MotionEvent.ACTION_UP, 5, dockAt[1] + 5);
        assertEquals(3, ((CellLayout.LayoutParams) dock.getLayoutParams()).cellX);
    }

    @Test
    public void swipeChangesThePageButNotUnderTheMoveLock() {
        installApp("com.example.notes/com.example.notes.Main", "Notes", false);
        installApp("com.example.maps/com.example.maps.Main", "Maps", false);
        Launcher launcher = start();
        Workspace workspace = workspace(launcher);
        // With the two extra apps the workspace has two pages, which is checked before any swipe
        // so that page 1 exists as a target.
        assertEquals(2, workspace.getPageCount());

        // With the move lock on, the same left swipe keeps page 0; switching the lock off lets the
        // same gesture reach page 1.
        workspace.setScreenMoveLock(true);
        swipeLeft(workspace);
        assertEquals(0, workspace.getCurrentPage());

        workspace.setScreenMoveLock(false);
        swipeLeft(workspace);
        assertEquals(1, workspace.getCurrentPage());
    }

    @Test
    public void wallpaperFollowsThePageOnlyWhileUnlocked() {
        installApp("com.example.notes/com.example.notes.Main", "Notes", false);
        installApp("com.example.maps/com.example.maps.Main", "Maps", false);
        // The wallpaper lock is stored before start, so the swipe below changes page without any
        // offset being recorded.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean(SettingManager.WALLPAPER_LOCK, true).commit();
        Launcher launcher = start();
        Workspace workspace = workspace(launcher);
        swipeLeft(workspace);
        assertEquals(1, workspace.getCurrentPage());
        assertNull(RecordingWallpaperManager.lastOffset);

        // Unlocking sets the offset for the current page straight away. With two pages, page 1
        // gives 1.0; snapping to page 0 then gives 0.0.
        workspace.setWallpaperLock(false);
        assertEquals(1.0f, RecordingWallpaperManager.lastOffset, 0.001f);
        workspace.snapToPage(0);
        assertEquals(0.0f, RecordingWallpaperManager.lastOffset, 0.001f);
    }

    @Test
    public void shakeSharesOnlyWhileShakeShareIsOn() {
        SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        // The shadow sensor manager has no accelerometer of its own, so one is added before the
        // launcher starts.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Launcher launcher = start();
        // The x value of 30 is far above the 9.8 of gravity on z, strong enough for the launcher
        // to treat as a shake.
        android.hardware.SensorEvent shake = SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] { 30f, 5f, 9.8f }).build();

        // Shake share is off by default, so this first shake starts no activity.
        shadowOf(sensors).sendSensorEventToListeners(shake);
        assertNull(shadowOf(launcher).getNextStartedActivity());

        launcher.setShareShakeLocked(true);
        shadowOf(sensors).sendSensorEventToListeners(shake);
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the share intent in EXTRA_INTENT, and its text must be one of the
        // share_info lines.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(Arrays.asList(context().getResources().getStringArray(R.array.share_info)).contains(text));

        launcher.setShareShakeLocked(false);
        // Advancing the clock by 2000 ms means that only the lock, not the short time since the
        // last shake, can keep the next shake from sharing.
        SystemClock.sleep(2000);
        shadowOf(sensors).sendSensorEventToListeners(shake);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // Turning shake share off also unregisters the launcher as a sensor listener.
        assertFalse(shadowOf(sensors).hasListener(launcher));
    }
}

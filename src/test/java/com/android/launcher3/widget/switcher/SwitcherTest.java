/*
 * Robolectric tests for the quick-switch widget on the workspace and for its editor,
 * SwitcherActivity, whose DragGrid reorders switches. setUp resets the device, starts a launcher
 * and takes the first SwitcherView from RuiWidget.sIdToSwitchViewMap, a static map the launcher
 * fills when it binds its widgets. Switch order is stored through SwitchUtil as a comma-separated
 * list of ids; the editor writes it and the widget reads it. Icons are checked by the resource a
 * bitmap was decoded from, and because the widget posts updates after a delay, relayoutAfterUpdate
 * idles past it and lays the window out again before children are read.
 */
package com.android.launcher3.widget.switcher;

import static com.android.launcher3.LauncherTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherTestSupport;
import com.android.launcher3.RuiWidget;
import com.dorletec.launcher.xiaohuo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SwitcherTest {

    private Launcher launcher;
    private SwitcherView widget;

    @Before
    public void setUp() throws Exception {
        LauncherTestSupport.freshDevice();
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // The map is static, so the first value is taken as this launcher's switch widget.
        widget = RuiWidget.sIdToSwitchViewMap.values().iterator().next();
    }

    private GridView grid() {
        return (GridView) widget.findViewById(R.id.switcher_gridview);
    }

    private static int imageResource(View item) {
        ImageView icon = (ImageView) item.findViewById(R.id.switch_desktop_icon);
        // getCreatedFromResId names the drawable resource the bitmap came from, so icons are
        // compared without comparing pixels.
        return shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    @Test
    public void tappingWifiOnTheWidgetTurnsItOffAndItsIconFollows() {
        WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        GridView grid = grid();
        // Item 0 of the default order is Wi-Fi; the click toggles it off at once.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertFalse(wifi.isWifiEnabled());

        relayoutAfterUpdate();
        assertEquals(R.drawable.switch_item_wifi_off_nor, imageResource(grid.getChildAt(0)));
    }

    /** Lets the widget's 500 ms update run, then lays the launcher out again. */
    private void relayoutAfterUpdate() {
        // 600 ms covers the widget's 500 ms delay; measuring and laying out again makes the grid
        // rebind its children, since getChildAt would otherwise still return the old views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View root = launcher.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    @Test
    public void rotationChangedInTheSystemSettingsUpdatesTheResumedLaunchersWidget() {
        // Putting 5 first makes the rotation switch item 0, and a new launcher is built so its
        // widget loads that order.
        SwitchUtil.saveSwitchList(context(), "5,0,1,2,3,4,6,7,8,9,10");
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        widget = RuiWidget.sIdToSwitchViewMap.values().iterator().next();
        assertEquals(R.drawable.switch_item_gravity_off_nor, imageResource(grid().getChildAt(0)));

        // Only the system setting changes; the resumed launcher's widget must notice it through
        // its observer.
        Settings.System.putInt(context().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        relayoutAfterUpdate();
        assertEquals(R.drawable.switch_item_gravity_on_nor, imageResource(grid().getChildAt(0)));
    }

    @Test
    public void longPressInTheEditorOpensThatSwitchsSettings() {
        SwitcherActivity editor = Robolectric.buildActivity(SwitcherActivity.class).setup().get();
        DragGrid grid = (DragGrid) editor.findViewById(R.id.gridview);
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 10, 10, 0);
        // The down event is fed first so the grid holds a touch position before the long click
        // arrives.
        grid.onInterceptTouchEvent(down);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        // Outside edit mode, a long press on item 1 opens Bluetooth settings instead of dragging.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(editor).getNextStartedActivity().getAction());
    }

    private static MotionEvent touch(int action) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
    }

    @Test
    public void dragInTheEditorStartsWithAFullOrASingleItemLastRowAndACancelEndsIt() {
        ShadowWindowManagerImpl windows = Shadow.extract(context().getSystemService(Context.WINDOW_SERVICE));
        // Eight switches fill the last row of four; nine leave one alone in it.
        for (String order : new String[] { "0,1,2,3,4,5,6,7", "0,1,2,3,4,5,6,7,8" }) {
            SwitchUtil.saveSwitchList(context(), order);
            SwitcherActivity editor = Robolectric.buildActivity(SwitcherActivity.class).setup().get();
            // The image view switches the editor into edit mode, where a long press starts a drag.
            editor.findViewById(R.id.imageview).performClick();
            DragGrid grid = (DragGrid) editor.findViewById(R.id.gridview);
            int before = windows.getViews().size();
            grid.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN));
            grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
            // Starting the drag hides the pressed item and adds one window for the dragged image;
            // a cancel must remove that window again.
            assertEquals(View.INVISIBLE, grid.getChildAt(1).getVisibility());
            assertEquals(before + 1, windows.getViews().size());
            grid.onTouchEvent(touch(MotionEvent.ACTION_CANCEL));
            assertEquals(before, windows.getViews().size());
        }
    }

    @Test
    public void draggingTheItemAboveTheEmptyCellDownIntoItShiftsTheLastRow() {
        SwitcherActivity editor = Robolectric.buildActivity(SwitcherActivity.class).setup().get();
        editor.findViewById(R.id.imageview).performClick();
        DragGrid grid = (DragGrid) editor.findViewById(R.id.gridview);
        // Eleven switches in rows of four: the cell under the eighth is empty. The grid sits 500
        // px down the screen, so a touch's raw Y is its Y in the grid plus 500.
        View above = grid.getChildAt(7);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, above.getLeft() + 5, above.getTop() + 505, 0);
        // offsetLocation lowers only the local Y, so getY is relative to the grid while getRawY
        // stays 505 px below the item's top.
        down.offsetLocation(0, -500);
        grid.onInterceptTouchEvent(down);
        grid.getOnItemLongClickListener().onItemLongClick(grid, above, 7, 7);
        // The move lands half a row below item 7's bottom, inside the empty cell beneath it.
        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, above.getLeft() + 5,
                above.getBottom() + above.getHeight() / 2 + 500, 0);
        move.offsetLocation(0, -500);
        grid.onTouchEvent(move);
        // Item 8, the first of the last row, gets an animation, showing that row shifting to make
        // room.
        assertNotNull(grid.getChildAt(8).getAnimation());
    }

    @Test
    public void aPausedLauncherStopsItsWidgetObservingTheSettings() {
        android.net.Uri rotation = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
        // The first launcher's observers are already counted; a second launcher is paused, resumed
        // and paused, and the count must return to this value, so each pause removes what resume
        // added.
        int before = shadowOf(context().getContentResolver()).getContentObservers(rotation).size();
        ActivityController<Launcher> second = Robolectric.buildActivity(Launcher.class).setup();
        second.pause().resume().pause();
        assertEquals(before, shadowOf(context().getContentResolver()).getContentObservers(rotation).size());
    }

    @Test
    public void movingASwitchInTheEditorAndLeavingReordersTheWidget() {
        // Passing the widget's id as EXTRA_SWITCH_ID tells the editor which widget to reorder.
        long widgetId = ((ItemInfo) widget.getTag()).id;
        ActivityController<SwitcherActivity> controller = Robolectric.buildActivity(SwitcherActivity.class,
                new Intent().putExtra(SwitcherReceiver.EXTRA_SWITCH_ID, widgetId)).setup();
        DragGrid grid = (DragGrid) controller.get().findViewById(R.id.gridview);
        ((SwitcherItemAdapter) grid.getAdapter()).exchange(0, 5);
        // Taking the editor through pause, stop and destroy is what saves the order; idling then
        // lets the widget update.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // Switch 0 now sits at index 5 and the others moved up, so exchange moves an item rather
        // than swapping two, and the widget's first item becomes "1".
        assertEquals("1,2,3,4,5,0,6,7,8,9,10", SwitchUtil.getSwitchList(context()));
        assertEquals("1", grid().getAdapter().getItem(0));
    }
}

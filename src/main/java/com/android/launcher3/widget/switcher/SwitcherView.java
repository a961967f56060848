/*
 * Shows a grid of quick switch tiles whose order is read as comma-separated ids when the view is
 * built. Tapping a tile toggles that switch, except the fifth tile, which opens the settings
 * screen with this widget's id. Both taps and watched system settings schedule a SWITCH_ACTION
 * broadcast after 500 ms. SwitcherReceiver answers that broadcast by redrawing every switcher's
 * tiles. onResume starts observing rotation and brightness settings, and paused or detaching from
 * the window stops it.
 */
package com.android.launcher3.widget.switcher;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.info.CustomWidgetInfo;
import com.dorletec.launcher.xiaohuo.R;

import java.util.ArrayList;
import java.util.List;

public class SwitcherView extends LinearLayout implements View.OnLongClickListener {

    private SurfaceView surfaceView;
    private GridView gridview;
    private Drawable mImageDrawable = null;
    /**
     * Static and bound to the main looper, so all instances share one queue; removeCallbacks with
     * this instance's task leaves other instances' tasks untouched.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private Adapter adapter;
    private SwitcherObserver mRotationObserver;
    private SharedPreferences pre;

    private Context mContext;
    private List<String> list = new ArrayList<String>();

    /**
     * The intent carries no switch id, so the receiver only redraws tile states and does not
     * reorder any view.
     */
    private Runnable updateTask = new Runnable() {

        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setAction(SwitcherReceiver.SWITCH_ACTION);
            mContext.sendBroadcast(intent);
        }
    };

    public SwitcherView(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        initData();
    }

    public SwitcherView(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        this.mContext = mContext;
        initData();
    }

    public SwitcherView(Context mContext, AttributeSet attrs, int defStyle) {
        super(mContext, attrs, defStyle);
        this.mContext = mContext;
        initData();
    }

    private void initData() {
        String result = SwitchUtil.getSwitchList(mContext);
        // The stored string is split on commas, so "1,3,5" yields the entries "1", "3" and "5";
        // each must parse as an integer when its tile is tapped.
        String[] indexs = result.split(",");
        list.clear();
        for (int k = 0; k < indexs.length; k++) {
            list.add(indexs[k]);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile mProfile = app.getDynamicGrid().getDeviceProfile();
        int cellWidth = mProfile.folderCellWidthPx;
        int cellNumber = (int) mProfile.numColumns;

        // The grid spans the launcher's column count times the folder cell width, with 2% side
        // margins: 4 columns of 200 px give 800 px and 16 px margins.
        int viewWidth = cellNumber * cellWidth;
        int marginLeft = (int) (viewWidth * 0.02);
        int marginRight = (int) (viewWidth * 0.02);

        // new Handler() binds to the looper of the inflating thread, which is where onChange will
        // run.
        mRotationObserver = new SwitcherObserver(new Handler());
        surfaceView = (SurfaceView) findViewById(R.id.surface);

        gridview = (GridView) findViewById(R.id.switcher_gridview);

        LinearLayout.LayoutParams gridParams = (LinearLayout.LayoutParams) gridview.getLayoutParams();
        gridParams.width = viewWidth;

        gridParams.leftMargin = marginLeft;
        gridParams.rightMargin = marginRight;
        gridview.setLayoutParams(gridParams);

        // The adapter gets this view's list object, which initData filled in the constructor
        // before inflation finished.
        adapter = new SwitcherDeskItemAdapter(mContext, list);
        gridview.setAdapter((ListAdapter) adapter);
        // A transparent selector hides the grid's default press highlight.
        gridview.setSelector(new ColorDrawable(0));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The fifth cell opens the switcher settings screen
                if (position == 4) {
                    CustomWidgetInfo info = (CustomWidgetInfo) getTag();
                    Activity activity = (Activity) getContext();
                    Intent intent = new Intent();
                    intent.setClass(activity, SwitcherActivity.class);
                    intent.putExtra(SwitcherReceiver.EXTRA_SWITCH_ID, info.id);
                    activity.startActivity(intent);
                } else {
                    // Other positions toggle the switch whose id is stored at that slot, passing
                    // the surface view to the helper.
                    int id_ = Integer.parseInt(list.get(position));
                    SwitcherHelper.toggleSwitcher(mContext, id_, surfaceView);

                    // Cancelling the pending task first means rapid taps within 500 ms send a
                    // single broadcast after the last tap.
                    mHandler.removeCallbacks(updateTask);
                    mHandler.postDelayed(updateTask, 500);
                }
            }
        });
        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long presses on a tile are handed to this view, so its own long-click listeners
                // treat them as a press on the whole widget.
                return performLongClick();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending broadcast so none is sent after the view leaves the window, and stops
        // observing the settings.
        mHandler.removeCallbacks(updateTask);
        getContext().getContentResolver().unregisterContentObserver(mRotationObserver);
    }

    @Override
    public boolean onLongClick(View v) {
        return this.performLongClick();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final Drawable d = mImageDrawable;
        if (d != null && d.isStateful()) {
            d.setState(getDrawableState());
        }
    }

    /**
     * Makes the grid ask the adapter for its tiles again, picking up changed switch states; before
     * onFinishInflate the adapter is null and nothing happens.
     */
    public void updateStatusViews() {
        if (adapter != null) {
            ((BaseAdapter) adapter).notifyDataSetChanged();

        }
    }

    public void updateListOrder() {
        // Needs onFinishInflate to have run, since the grid and its adapter are set there.
        SwitcherDeskItemAdapter adapter = (SwitcherDeskItemAdapter) gridview.getAdapter();
        adapter.updateDesktopAdapter();
    }

    public void paused() {

        if (surfaceView != null) {

            surfaceView.setVisibility(View.GONE);
        }
        // onResume registers it again.
        getContext().getContentResolver().unregisterContentObserver(mRotationObserver);

    }

    public void onResume() {

        if (surfaceView != null) {

            surfaceView.setVisibility(View.VISIBLE);
        }
        // Pairs with the unregister calls in paused and onDetachedFromWindow.
        mRotationObserver.startObserver();

    }

    private class SwitcherObserver extends ContentObserver {

        ContentResolver mResolver = getContext().getContentResolver();

        public SwitcherObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // A settings change takes the same debounced path as a tap, so several changes within
            // 500 ms send one broadcast.
            mHandler.removeCallbacks(updateTask);
            mHandler.postDelayed(updateTask, 500);
        }

        public void startObserver() {

            mResolver.registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
            mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), false, this);
            mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), false,
                    this);
        }

    }

}

/*
 * Runs the home screen activity. On creation it sizes the grid from the display, wires the model,
 * icon cache and widget host, and builds a view for every item on a workspace page or in the
 * hotseat. bindWorkspace is the one full rebuild, run again when a package is removed, the theme
 * changes or settings finish with a rebuilt database. Added apps go through bindItemsAdded
 * instead. Long presses hand item views to the drag layer, clicks launch intents or open settings,
 * and an optional accelerometer listener turns a strong shake into a share with a sound.
 */
package com.android.launcher3;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.info.CustomWidgetInfo;
import com.android.launcher3.info.ShortcutWidgetInfo;
import com.android.launcher3.setting.BackupAndRestoreTools;
import com.android.launcher3.setting.IntelligentLayoutTools;
import com.android.launcher3.setting.RuiSettingListener;
import com.android.launcher3.setting.SettingsActivity;
import com.android.launcher3.setting.SettingsTitleFragment;
import com.android.launcher3.widget.cleaner.CleanerShortcut;
import com.android.launcher3.widget.recentInstallApp.RecentAppsShortcut;
import com.android.launcher3.widget.switcher.SwitcherView;
import com.dorletec.launcher.theme.ThemeHelp;
import com.dorletec.launcher.userguide.UserGuide;
import com.dorletec.launcher.weather.WeatherView;
import com.dorletec.launcher.xiaohuo.R;

import java.util.ArrayList;

/**
 * The home screen: the workspace's pages and the hotseat, with every item of the model on them.
 */
public class Launcher extends Activity implements View.OnClickListener, View.OnLongClickListener,
        LauncherModel.Callbacks, SensorEventListener {
    private static final int APPWIDGET_HOST_ID = 1024;
    /**
     * Request code for the settings screen; onActivityResult rebinds only for this code together
     * with the finish result.
     */
    private static final int REQUEST_SETTINGS = 1;
    /** A shake is an acceleration this many times gravity. */
    private static final float SHAKE_THRESHOLD = 2.2f;
    /**
     * Minimum gap between two shake shares, so one shaking motion shares only once.
     */
    private static final long SHAKE_INTERVAL_MS = 1500;

    private LauncherModel mModel;
    private IconCache mIconCache;
    private AppWidgetHost mAppWidgetHost;
    private LayoutInflater mInflater;

    private DragLayer mDragLayer;
    private Workspace mWorkspace;
    private Hotseat mHotseat;
    private RuiFolder mIosFolder;

    /**
     * An installed app makes the recent apps list read the packages again. A new app gets its
     * icons and is listed by the recent apps tile; a removed one leaves the home screen. An update
     * changes neither.
     */
    private final BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs before the replacing check, so an update also drops the cached list even though
            // nothing on screen changes.
            RecentAppsShortcut.mPackageInfo = null;
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            // The data is a package: URI, whose scheme-specific part is the bare package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                mModel.addPackage(context, packageName);
                // Only RecentAppsShortcut views are refreshed here. The new app's own shortcut
                // arrives separately, through addPackage and a bindItemsAdded call posted to the
                // main thread.
                for (int i = 0; i < mWorkspace.getPageCount(); i++) {
                    ShortcutAndWidgetContainer items = mWorkspace.getScreen(i).getShortcutsAndWidgets();
                    for (int j = 0; j < items.getChildCount(); j++) {
                        if (items.getChildAt(j) instanceof RecentAppsShortcut) {
                            RecentAppsShortcut recent = (RecentAppsShortcut) items.getChildAt(j);
                            recent.applyRecentInfo((ItemInfo) recent.getTag());
                        }
                    }
                }
            } else {
                mModel.removePackage(context, packageName);
                // Removal only deletes database rows, so the whole home screen is rebuilt from
                // them to drop the app's views, including those inside folders.
                bindWorkspace();
            }
        }
    };

    /** A new theme: the icons and tiles are drawn again from it. */
    private final BroadcastReceiver mThemeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Flushed before rebinding so every icon is built again from the new theme instead of
            // coming back from the cache.
            mIconCache.flush();
            bindWorkspace();
        }
    };

    private SensorManager mSensorManager;
    private SoundPool mSoundPool;
    private int mShakeSound;
    private boolean mShakeShareOn;
    /**
     * Starts one interval in the past so the first shake passes the interval test at once. For
     * example, at uptime 1 ms the gap is 1 - (-1500) = 1501, which is more than 1500.
     */
    private long mLastShake = -SHAKE_INTERVAL_MS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before getInstance, whose constructor throws while no context is set. Passing
        // the same application's context again keeps the existing state.
        LauncherAppState.setApplicationContext(getApplicationContext());
        LauncherAppState app = LauncherAppState.getInstance();
        Point smallestSize = new Point();
        Point largestSize = new Point();
        Point realSize = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getCurrentSizeRange(smallestSize, largestSize);
        display.getRealSize(realSize);
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // The shorter side of the smallest and of the largest window size does not change with
        // rotation, so the grid comes out the same in either orientation.
        app.initDynamicGrid(this, Math.min(smallestSize.x, smallestSize.y),
                Math.min(largestSize.x, largestSize.y), realSize.x, realSize.y,
                dm.widthPixels, dm.heightPixels);
        ThemeHelp.init(this);

        mModel = app.getModel();
        mIconCache = app.getIconCache();
        // The model holds this activity only weakly, so it can reach bindItemsAdded without
        // keeping the activity alive.
        mModel.initialize(this);
        mInflater = getLayoutInflater();
        mAppWidgetHost = new AppWidgetHost(this, APPWIDGET_HOST_ID);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSoundPool = new SoundPool.Builder().setMaxStreams(1).build();
        mShakeSound = mSoundPool.load(this, R.raw.shake_sound, 1);

        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.launcher);
        mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
        mWorkspace = (Workspace) findViewById(R.id.workspace);
        mHotseat = (Hotseat) findViewById(R.id.hotseat);
        mIosFolder = (RuiFolder) findViewById(R.id.iosfolder);
        mIosFolder.setDragLayer(mDragLayer);
        mWorkspace.setup(this);
        mHotseat.setup(this);

        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        packages.addDataScheme("package");
        registerReceiver(mPackageReceiver, packages);
        registerReceiver(mThemeReceiver, new IntentFilter(ThemeHelp.THEME_CHANGED_ACTION));
        RuiWidget.init(this);
        // Runs only after the workspace and hotseat are set up, since bindItem adds views into
        // them.
        bindWorkspace();
        RuiWidget.startTimeAndWeatherServices(this);
        RuiWidget.startCleanerStateServices(this);
        new RuiSettingListener(this, mWorkspace, mHotseat).startListener(this);
        mAppWidgetHost.startListening();
        UserGuide.showOnce(this, mDragLayer);
        IntelligentLayoutTools.firstBackUp(this);
        BackupAndRestoreTools.firstBackUp(this);
    }

    /** The switchers follow the system settings while the launcher is shown. */
    @Override
    protected void onResume() {
        super.onResume();
        for (SwitcherView switcher : RuiWidget.sIdToSwitchViewMap.values()) {
            switcher.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (SwitcherView switcher : RuiWidget.sIdToSwitchViewMap.values()) {
            switcher.paused();
        }
    }

    /** Settings that rebuilt the database (classify) make the launcher load it again. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTINGS && resultCode == SettingsTitleFragment.RESULT_CODE_FINISH) {
            bindWorkspace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what onCreate set up: both receivers, the widget registrations, the sensor
        // listener, the sound pool and the widget host.
        unregisterReceiver(mPackageReceiver);
        unregisterReceiver(mThemeReceiver);
        RuiWidget.unregisterReceiver(this);
        // Forgets this activity's weather, switcher and cleaner views while the pages still hold
        // them.
        unbindWidgets();
        setShareShakeLocked(false);
        mSoundPool.release();
        mAppWidgetHost.stopListening();
    }

    DragLayer getDragLayer() {
        return mDragLayer;
    }

    public RuiFolder getIosFolder() {
        return mIosFolder;
    }

    public AppWidgetHost getAppWidgetHost() {
        return mAppWidgetHost;
    }

    /**
     * Loads the apps and the items from the database and shows them, the weather with its stored
     * forecast.
     */
    void bindWorkspace() {
        // An open folder is closed first because the rebuild discards every view.
        if (mIosFolder.isFolderOpen()) {
            mIosFolder.closeFolderCurrent();
        }
        // Apps are listed again before items are read, so mBgAllAppsList matches the package
        // manager at bind time.
        mModel.loadAllApps(this);
        ArrayList<ItemInfo> items = mModel.loadWorkspace(this);
        // Must run before the pages are emptied, because it finds the views to forget by walking
        // the current pages.
        unbindWidgets();
        mWorkspace.removeAllScreens();
        mHotseat.getLayout().removeAllViews();
        // The result is unused; the call runs for its effect on the first page before any item is
        // bound.
        mWorkspace.getScreen(0);
        for (ItemInfo item : items) {
            bindItem(item);
        }
        // Runs after every item is bound, so each weather view registered during binding gets the
        // stored forecast.
        RuiWidget.updateAllWeatherView(this);
    }

    /** Forgets the widget and cleaner views of the pages. */
    private void unbindWidgets() {
        for (int i = 0; i < mWorkspace.getPageCount(); i++) {
            ShortcutAndWidgetContainer items = mWorkspace.getScreen(i).getShortcutsAndWidgets();
            for (int j = 0; j < items.getChildCount(); j++) {
                View view = items.getChildAt(j);
                // Every child is expected to carry an ItemInfo tag, which bindItem gives each view
                // it adds.
                long id = ((ItemInfo) view.getTag()).id;
                if (view instanceof WeatherView) {
                    RuiWidget.removeWeather(id);
                } else if (view instanceof SwitcherView) {
                    RuiWidget.removeSwitcher(id);
                } else if (view instanceof CleanerShortcut) {
                    RuiWidget.removeCleaner((int) id);
                }
            }
        }
    }

    @Override
    public void bindItemsAdded(ArrayList<ItemInfo> items) {
        // Adds to the pages as they are, without clearing them.
        for (ItemInfo item : items) {
            bindItem(item);
        }
    }

    private void bindItem(ItemInfo item) {
        boolean inHotseat = item.container == Favorites.CONTAINER_HOTSEAT;
        CellLayout layout = inHotseat ? mHotseat.getLayout() : mWorkspace.getScreen((int) item.screenId);
        View view = createItemView(item, layout.getShortcutsAndWidgets());
        if (view == null) {
            return;
        }
        // A tag set while the view was built is kept. Otherwise the item becomes the tag that
        // onClick, onLongClick and unbindWidgets read.
        if (view.getTag() == null) {
            view.setTag(item);
        }
        view.setOnLongClickListener(this);
        // The hotseat is one row and keeps the slot in screenId, so the slot becomes the column.
        // An item with screenId 3 goes to cell (3, 0) at 1 by 1, whatever spans it stores.
        CellLayout.LayoutParams lp = inHotseat
                ? new CellLayout.LayoutParams((int) item.screenId, 0, 1, 1)
                : new CellLayout.LayoutParams(item.cellX, item.cellY, item.spanX, item.spanY);
        layout.addViewToCellLayout(view, -1, (int) item.id, lp, true);
    }

    private View createItemView(ItemInfo item, ViewGroup parent) {
        // Tiles inflate the layout their info names, and the view's class decides how the info is
        // applied.
        if (item instanceof ShortcutWidgetInfo) {
            ShortcutWidgetInfo info = (ShortcutWidgetInfo) item;
            View view = mInflater.inflate(info.layoutResId, parent, false);
            if (view instanceof RuiShareView) {
                ((RuiShareView) view).applyFromShareInfo(info);
            } else if (view instanceof RuiSettingView) {
                ((RuiSettingView) view).applyFromSettingInfo(info);
                // The settings tile is the only tile that takes clicks here; onClick opens the
                // settings screen for it.
                view.setOnClickListener(this);
            } else if (view instanceof RuiRecommendView) {
                ((RuiRecommendView) view).applyFromRecommendInfo(info);
            } else if (view instanceof RuiThemeView) {
                ((RuiThemeView) view).applyFromThemeInfo(info);
            } else if (view instanceof RecentAppsShortcut) {
                ((RecentAppsShortcut) view).applyRecentInfo(info);
            } else if (view instanceof CleanerShortcut) {
                // The cleaner tile is not handed the info; it is only registered under its id.
                RuiWidget.addCleaner(String.valueOf(info.id), (CleanerShortcut) view);
            } else {
                // A tile layout of any other view class gets no view, and bindItem skips it.
                return null;
            }
            return view;
        } else if (item instanceof ShortcutInfo) {
            BubbleTextView view = (BubbleTextView) mInflater.inflate(R.layout.application, parent, false);
            view.applyFromShortcutInfo((ShortcutInfo) item, mIconCache);
            view.setOnClickListener(this);
            return view;
        } else if (item instanceof FolderInfo) {
            return FolderFactory.createFolderIconFromXml(this, parent, (FolderInfo) item, mIconCache);
        } else if (item instanceof CustomWidgetInfo) {
            View view = mInflater.inflate(((CustomWidgetInfo) item).layoutResource, parent, false);
            // Only weather and switcher views are registered by id; the switcher also gets its tag
            // here.
            if (view instanceof WeatherView) {
                RuiWidget.addWeather(item.id, (WeatherView) view);
            } else if (view instanceof SwitcherView) {
                view.setTag(item);
                RuiWidget.addSwitcher(item.id, (SwitcherView) view);
            }
            return view;
        }
        // Any other item class gets no view and is skipped by bindItem.
        return null;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // The result comes back through onActivityResult under REQUEST_SETTINGS.
        if (v instanceof RuiSettingView) {
            startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_SETTINGS);
        } else if (tag instanceof ShortcutInfo && ((ShortcutInfo) tag).intent != null) {
            startActivitySafely(((ShortcutInfo) tag).intent);
        }
    }

    private void startActivitySafely(Intent intent) {
        // A component that is gone, or that the launcher may not start, ends with a short toast
        // instead of an uncaught exception.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /** Lifts the item to be dragged to another cell, unless its place is locked. */
    @Override
    public boolean onLongClick(View v) {
        // Declines the press while a folder is open or when the view has no item.
        if (!(v.getTag() instanceof ItemInfo) || mIosFolder.isFolderOpen()) {
            return false;
        }
        ItemInfo item = (ItemInfo) v.getTag();
        if (item.container == Favorites.CONTAINER_HOTSEAT) {
            if (!mHotseat.isDockLocked()) {
                mDragLayer.startDrag(v, mHotseat);
            }
        } else if (!mWorkspace.isScreenLocked()) {
            mDragLayer.startDrag(v, mWorkspace);
        }
        // Returns true even when the place is locked, so the press is used up and does nothing.
        return true;
    }

    @Override
    public void onBackPressed() {
        // The default handler is never called, so back never finishes the home activity; it only
        // closes an open folder.
        if (mIosFolder.isFolderOpen()) {
            mIosFolder.closeFolder();
        }
    }

    /** True turns on shake to share. */
    public void setShareShakeLocked(boolean on) {
        // Returning when nothing changes keeps the listener from being registered twice.
        if (on == mShakeShareOn) {
            return;
        }
        mShakeShareOn = on;
        if (on) {
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        } else {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Divides the acceleration's length by standard gravity. A phone at rest reads about 1,
        // and a shake needs more than 2.2, about 21.6 m/s².
        double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = SystemClock.uptimeMillis();
        // Uses uptime, which clock changes cannot shift. After a share at 1000 ms, a reading at
        // 2000 is dropped and one at 2600 is taken.
        if (g > SHAKE_THRESHOLD && now - mLastShake > SHAKE_INTERVAL_MS) {
            mLastShake = now;
            mSoundPool.play(mShakeSound, 1, 1, 0, 0, 1);
            // Runs the share tile's click on a new RuiShareView that is not attached, passing no
            // view.
            new RuiShareView(this, null).onClick(null);
        }
    }

    /**
     * Accuracy changes do not affect the threshold test.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

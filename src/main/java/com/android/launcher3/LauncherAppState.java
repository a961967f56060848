/*
 * Keeps one lazily built holder of the icon cache and the model, tied to the last application
 * context given. It also keeps the grid, sized once from the display, and a weak link to the
 * content provider. setApplicationContext must run before getInstance; a different context drops
 * the holder, so the next getInstance builds a new cache and model.
 */
package com.android.launcher3;

import android.content.Context;

import com.dorletec.launcher.theme.ThemeHelp;
import com.dorletec.launcher.theme.ThemeInfo;

import java.lang.ref.WeakReference;

/**
 * The launcher's state for the whole application: its model, icon cache, grid and provider.
 */
public class LauncherAppState {
    private static final String SHARED_PREFERENCES_KEY = "com.android.launcher3.prefs";

    private static Context sContext;
    private static LauncherAppState INSTANCE;
    private static WeakReference<LauncherProvider> sLauncherProvider;

    private final IconCache mIconCache;
    private final LauncherModel mModel;
    private DynamicGrid mDynamicGrid;

    public static LauncherAppState getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LauncherAppState();
        }
        return INSTANCE;
    }

    /** A new application context starts a new state. */
    public static void setApplicationContext(Context context) {
        Context appContext = context.getApplicationContext();
        // Compared by identity, so the application and the activity passing the same context keep
        // the state.
        if (sContext != appContext) {
            sContext = appContext;
            INSTANCE = null;
        }
    }

    private LauncherAppState() {
        if (sContext == null) {
            throw new IllegalStateException("LauncherAppState used before setApplicationContext");
        }
        // The cache is built first because the model is handed it.
        mIconCache = new IconCache(sContext);
        mModel = new LauncherModel(this, mIconCache);
    }

    public Context getContext() {
        return sContext;
    }

    public LauncherModel getModel() {
        return mModel;
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

    public DynamicGrid getDynamicGrid() {
        return mDynamicGrid;
    }

    /** Builds the grid from the display's sizes once; later calls keep it. */
    public DeviceProfile initDynamicGrid(Context context, int minWidthPx, int minHeightPx,
            int realWidthPx, int realHeightPx, int availableWidthPx, int availableHeightPx) {
        // Only the first caller's sizes count; later calls get the existing grid's profile.
        if (mDynamicGrid == null) {
            mDynamicGrid = new DynamicGrid(context, minWidthPx, realWidthPx, realHeightPx,
                    availableWidthPx, availableHeightPx);
        }
        return mDynamicGrid.getDeviceProfile();
    }

    /** The theme in use. */
    public ThemeInfo getThemeInfo() {
        return ThemeHelp.getThemeInfo(sContext);
    }

    static void setLauncherProvider(LauncherProvider provider) {
        // Held weakly, so getLauncherProvider returns null once the provider is collected. This
        // must run before any getLauncherProvider call.
        sLauncherProvider = new WeakReference<LauncherProvider>(provider);
    }

    public static LauncherProvider getLauncherProvider() {
        return sLauncherProvider.get();
    }

    /** The name of the launcher's own preference file. */
    public static String getSharedPreferencesKey() {
        return SHARED_PREFERENCES_KEY;
    }
}

/*
 * Sets up state shared across the process at startup. It keeps the resources, binds the launcher
 * state to this context, starts the theme model, and creates the location client with its listener
 * and options.
 */
package com.android.launcher3;

import android.app.Application;
import android.content.res.Resources;

import com.baidu.location.LocationClient;
import com.dorletec.launcher.theme.ThemeHelp;
import com.dorletec.launcher.theme.ThemeModel;
import com.dorletec.launcher.weather.LocationListener;

/**
 * The launcher's application: sets up the state its parts share.
 */
public class LauncherApplication extends Application {
    public static Resources resources;
    public static LocationClient locationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        resources = getResources();
        // Runs before any activity, so LauncherAppState.getInstance has its context.
        LauncherAppState.setApplicationContext(this);
        ThemeModel.init(this);
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new LocationListener());
        LocationListener.setLauncher(this);
        LocationListener.setLocationOption(locationClient);
        // Until a theme is chosen, the launcher's own theme is the one in use.
        if (ThemeHelp.getThemeInfo(this).name == null) {
            ThemeHelp.saveDefaultTheme(this);
        }
    }
}

package com.android.launcher3;

import android.app.Application;
import android.content.res.Resources;

import com.dorletec.launcher.theme.ThemeHelp;
import com.dorletec.launcher.theme.ThemeModel;

/**
 * The launcher's application: sets up the state its parts share.
 */
public class LauncherApplication extends Application {
    public static Resources resources;

    @Override
    public void onCreate() {
        super.onCreate();
        resources = getResources();
        LauncherAppState.setApplicationContext(this);
        ThemeModel.init(this);
        // Until a theme is chosen, the launcher's own theme is the one in use.
        if (ThemeHelp.getThemeInfo(this).name == null) {
            ThemeHelp.saveDefaultTheme(this);
        }
    }
}

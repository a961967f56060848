/*
 * Reads the folder mode from the launcher's shared preferences, where it is stored by its enum
 * name.
 */
package com.android.launcher3;

import android.content.Context;

/**
 * The launcher's own preferences.
 */
public class LauncherPreferenceSettings {
    public static final String KEY_FOLDER_MODE = "folder_mode";

    /** How folders look on the workspace. */
    public enum FolderMode {
        ANDROID, IOS
    }

    /** The folder mode the launcher's preferences keep; IOS when unset. */
    public static FolderMode getFolderMode(Context context) {
        String mode = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(),
                Context.MODE_PRIVATE).getString(KEY_FOLDER_MODE, FolderMode.IOS.name());
        // valueOf throws IllegalArgumentException if the stored string is not exactly "ANDROID" or
        // "IOS".
        return FolderMode.valueOf(mode);
    }
}

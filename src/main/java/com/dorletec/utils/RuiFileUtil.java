/*
 * Storage helpers: reporting whether external storage is mounted, setting a file's mode by running
 * chmod, and returning the launcher's cache folder.
 */
package com.dorletec.utils;

import android.os.Environment;
import android.util.Log;

import com.android.launcher3.LauncherAppState;

import java.io.File;
import java.io.IOException;

/**
 * Storage helpers.
 */
public class RuiFileUtil {
    private static final String TAG = "RuiFileUtil";

    public static boolean isSdcardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Sets the file's mode, as chmod does ("771"). */
    public static void changeFileMode(File file, String mode) {
        try {
            // The arguments go in as an array, so a path containing spaces reaches chmod as one
            // argument; waitFor blocks until chmod exits, and its exit code is not looked at.
            Runtime.getRuntime().exec(new String[] { "chmod", mode, file.getAbsolutePath() }).waitFor();
        } catch (IOException | InterruptedException e) {
            Log.w(TAG, "chmod " + mode + " " + file, e);
        }
    }

    /** The launcher's own cache folder. */
    public static File getCacheDir() {
        // LauncherAppState must already be set up, since its context supplies the folder.
        return LauncherAppState.getInstance().getContext().getCacheDir();
    }
}

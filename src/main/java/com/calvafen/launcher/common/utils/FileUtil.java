/*
 * Two file helpers: one hands an APK file to the system installer, the other deletes a file when
 * it exists.
 */
package com.calvafen.launcher.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {

    /** Asks the system to install the APK. */
    public static void installApkFromFile(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Android requires a new task when the context starting the activity is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            // The result of delete is ignored.
            file.delete();
        }
    }
}

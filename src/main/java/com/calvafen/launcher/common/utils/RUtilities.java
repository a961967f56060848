/*
 * Builds the license string sent to the servers from the app's channel meta-data and its version
 * name.
 */
package com.calvafen.launcher.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Helpers shared by the launcher's parts.
 */
public class RUtilities {

    /** The app's channel and version as one string ("channel_version"), sent to the servers. */
    public static String getLicense(Context context) {
        // Both defaults stay when the package lookup fails, giving "000000_0".
        String channel = "000000";
        String version = "0";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get("UMENG_CHANNEL") != null) {
                // toString lets a numeric meta-data value serve as the channel.
                channel = ai.metaData.get("UMENG_CHANNEL").toString();
            }
            // A null versionName would give "channel_null", because string concatenation prints
            // null that way.
            version = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Keeps the defaults.
        }
        return channel + "_" + version;
    }
}

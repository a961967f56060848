/*
 * Holds the one broadcast action the launcher uses to announce a download's state change, handed
 * out through a getter rather than the field itself.
 */
package com.calvafen.launcher.common;

/**
 * The actions the launcher's parts broadcast.
 */
public class RuiIntent {
    private static final String ACTION_DOWNLOAD_STATE_CHANGE =
            "com.calvafen.launcher.common.action.DOWNLOAD_STATE_CHANGE";

    /** Carries "downloadState" (a DownloadManager STAT_ value) and "downloadInfo". */
    public static String getAction4DownloadStateChange() {
        return ACTION_DOWNLOAD_STATE_CHANGE;
    }
}

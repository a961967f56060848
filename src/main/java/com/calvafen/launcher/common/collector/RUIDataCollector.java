/*
 * Appends one line per completed download to a single private preferences string, so the whole
 * history lives in one growing value.
 */
package com.calvafen.launcher.common.collector;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps a record of the launcher's events in its preferences; there is no collector service to
 * send them to.
 */
public class RUIDataCollector {
    private static final String PREFS = "rui_data_collector";
    private static final String KEY_DOWNLOADS = "downloads_completed";

    /** Adds the record of a completed download, one per line. */
    public static synchronized void onDownloadCompleted(Context context, String record) {
        // Read, append and commit form one step; the method is synchronized so two calls in this
        // process cannot both read the old string and drop a record, and commit writes before
        // returning.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String records = prefs.getString(KEY_DOWNLOADS, "");
        prefs.edit().putString(KEY_DOWNLOADS, records + record + "\n").commit();
    }
}

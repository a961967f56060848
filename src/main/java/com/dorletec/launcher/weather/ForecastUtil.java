/*
 * Small helpers for the weather code: copying a stream into a file, checking for a connected
 * network, and turning a day index into its localized name.
 */
package com.dorletec.launcher.weather;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dorletec.launcher.xiaohuo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers of the weather parts.
 */
public class ForecastUtil {
    /**
     * Indexed from 0 for Sunday through 6 for Saturday.
     */
    private static final int[] DAYS = { R.string.sunday, R.string.monday, R.string.tuesday,
            R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday };

    /** Copies the stream into the file and closes the stream. */
    public static void writeTo(InputStream in, File file) {
        // Try-with-resources closes both the caller's stream and the file, even when a read fails;
        // failures are logged, never thrown, so the caller gets no signal.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream; n is the count actually filled, so only those
            // bytes are written.
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.w("ForecastUtil", "Could not write " + file, e);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the result is null, which counts as unavailable.
        return info != null && info.isConnected();
    }

    /** The name of the day, 0 being Sunday. */
    public static String getDayofWeek(Context context, int day) {
        // Day 0 gives R.string.sunday and 6 gives R.string.saturday; any index outside 0..6 throws
        // ArrayIndexOutOfBoundsException.
        return context.getString(DAYS[day]);
    }
}

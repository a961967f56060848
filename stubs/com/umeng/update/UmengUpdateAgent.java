// Stand-in for the Umeng update SDK, which can't be had here: a check always answers
// "no update" (status 1), so the update dialog is never reached.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static final int STATUS_NO_UPDATE = 1;
    private static UmengUpdateListener listener;

    /**
     * Ignored here; the SDK checks only on Wi-Fi when this is true.
     */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateListener(UmengUpdateListener l) {
        listener = l;
    }

    /** Answers the listener, as the SDK does, after the call returns. */
    public static void forceUpdate(Context context) {
        final UmengUpdateListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            });
        }
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }
}

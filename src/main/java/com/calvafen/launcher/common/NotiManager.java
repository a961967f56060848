/*
 * Keeps one process-wide instance, built on the application context, that posts a notification for
 * each state of a download. The download id is the notification id, so each new state replaces the
 * last one for that download. Waiting, running, done and failed each get their own icon, ticker
 * and text; any other state removes the notification. It also shows short toasts from string
 * resources.
 */
package com.calvafen.launcher.common;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.calvafen.launcher.common.download.DownloadInfo;
import com.calvafen.launcher.common.download.DownloadManager;

/**
 * The downloads' notifications and toasts.
 */
public class NotiManager {
    private static NotiManager sInstance;
    private final Context mContext;
    private final NotificationManager mNotificationManager;

    /**
     * Synchronized so two first calls cannot build two instances. Later calls ignore the context
     * they pass.
     */
    public static synchronized NotiManager getInstance(Context context) {
        if (sInstance == null) {
            // Holding the application context keeps the singleton from keeping an activity alive.
            sInstance = new NotiManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private NotiManager(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Shows the download's notification for its state; a cancelled one has none. */
    public void showDownloadNotification(int state, DownloadInfo download) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setContentTitle(download.name)
                .setWhen(System.currentTimeMillis());
        switch (state) {
            case DownloadManager.STAT_DOWNLOAD_WAITING:
                builder.setSmallIcon(R.drawable.stat_waiting)
                        .setTicker(mContext.getString(R.string.rui_download_waiting_ticker, download.name))
                        .setContentText(mContext.getString(R.string.rui_download_waiting_content));
                break;
            case DownloadManager.STAT_DOWNLOAD_START:
            case DownloadManager.STAT_DOWNLOAD_ING:
                // Ongoing keeps a running download from being swiped away. The bar's maximum is
                // 100, so a progress of 42 fills 42 of 100.
                builder.setSmallIcon(R.drawable.stat_download).setOngoing(true)
                        .setTicker(mContext.getString(R.string.rui_download_start_ticker, download.name))
                        .setContentText(mContext.getString(R.string.rui_download_progress, download.progress))
                        .setProgress(100, download.progress, false);
                break;
            case DownloadManager.STAT_DOWNLOAD_DONE:
                // Tapping the finished notification opens the downloaded file with the Android
                // package type.
                Intent install = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(Uri.fromFile(download.getContent()), "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                builder.setSmallIcon(R.drawable.stat_download_complete).setAutoCancel(true)
                        .setTicker(mContext.getString(R.string.rui_download_done_ticker, download.name))
                        .setContentText(mContext.getString(R.string.rui_download_done_content))
                        .setContentIntent(PendingIntent.getActivity(mContext, download.id, install, 0));
                break;
            case DownloadManager.STAT_DOWNLOAD_FAIL:
                builder.setSmallIcon(R.drawable.stat_error).setAutoCancel(true)
                        .setTicker(mContext.getString(R.string.rui_download_fail_ticker, download.name))
                        .setContentText(mContext.getString(R.string.rui_download_fail_content));
                break;
            default:
                // For any other state, such as a cancelled download, no notification is built, and
                // any one shown for this id is removed.
                cancel(download.id);
                return;
        }
        mNotificationManager.notify(download.id, builder.build());
    }

    public void cancel(int id) {
        mNotificationManager.cancel(id);
    }

    public void showToast(int resId, Object... args) {
        // The resource string is formatted with the given arguments and shown through the
        // application context.
        Toast.makeText(mContext, mContext.getString(resId, args), Toast.LENGTH_SHORT).show();
    }
}

/*
 * Keeps one process-wide list of download observers and fans each download event out to all of
 * them, on the thread that calls notify, keyed by a download key string.
 */
package com.calvafen.launcher.common.download;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered observers how downloads go.
 */
public class DownLoadObserverable {
    private static DownLoadObserverable sInstance;
    /**
     * A copy-on-write list lets an observer register or unregister during a notification; each
     * loop walks a snapshot, so such a change only takes effect from the next event.
     */
    private final CopyOnWriteArrayList<DownloadObserver> observers =
            new CopyOnWriteArrayList<DownloadObserver>();

    public static synchronized DownLoadObserverable getInstance() {
        if (sInstance == null) {
            sInstance = new DownLoadObserverable();
        }
        return sInstance;
    }

    /**
     * addIfAbsent compares with equals, so registering the same observer twice still delivers each
     * event once.
     */
    public void registerObserver(DownloadObserver observer) {
        observers.addIfAbsent(observer);
    }

    public void unregisterObserver(DownloadObserver observer) {
        observers.remove(observer);
    }

    public void notifyDownLoadStart(String downloadKey) {
        for (DownloadObserver o : observers) {
            o.onLoadStart(downloadKey);
        }
    }

    public void notifyDownLoadPosition(String downloadKey, long val) {
        for (DownloadObserver o : observers) {
            o.onLoadPosition(downloadKey, val);
        }
    }

    public void notifyDownLoadEnd(String downloadKey) {
        for (DownloadObserver o : observers) {
            o.onLoadEnd(downloadKey);
        }
    }

    public void notifyDownLoadError(String downloadKey) {
        for (DownloadObserver o : observers) {
            o.onLoadError(downloadKey);
        }
    }

    public void notifyDownLoadCancel(String downloadKey) {
        for (DownloadObserver o : observers) {
            o.onLoadCancel(downloadKey);
        }
    }
}

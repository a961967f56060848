/*
 * Runs as a prioritised task whose priority comes from the download's type, streaming the HTTP
 * body into the download's file. The percentage is written into the DownloadInfo and reported as
 * the task's progress. The listener hears waiting before the task starts; success pins the info at
 * 100 and failure deletes the file.
 */
package com.calvafen.launcher.common.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Streams a download's url into its file, reporting the percentage and stopping when cancelled.
 */
public class DownloadTask extends CallableTask<File> {
    private static final int TIMEOUT_MS = 15000;
    private final DownloadInfo info;

    public DownloadTask(DownloadInfo info, ITaskListener listener) {
        super(DownloadManager.getPriority(info.type), listener);
        this.info = info;
    }

    @Override
    public DownloadInfo getTag() {
        return info;
    }

    @Override
    protected File get() throws Exception {
        File file = info.getContent();
        HttpURLConnection connection = (HttpURLConnection) new URL(info.downloadUrl).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            // A status outside 2xx throws before the file is opened, so no file is created for it.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + info.downloadUrl);
            }
            // This is -1 when the server sends no length, and then every percentage below stays 0.
            long total = connection.getContentLengthLong();
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                // A cancel is seen only between reads of up to 8192 bytes, not during a read.
                while (!isCanceled() && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Example: 500,000 of 2,000,000 bytes gives 500,000 * 100 / 2,000,000 = 25;
                    // long arithmetic keeps done * 100 from overflowing.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Reports only when the percentage differs from the task's progress, not on
                    // every buffer.
                    if (percent != progress) {
                        info.progress = percent;
                        setProgress(percent);
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
        return file;
    }

    @Override
    protected void onPreStart() {
        if (listener != null) {
            listener.waiting(this);
        }
    }

    @Override
    protected void onPreDone() {
        info.progress = 100;
    }

    @Override
    public void onPreFailed() {
        info.getContent().delete();
    }
}

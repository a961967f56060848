/*
 * Performs one GET or POST on a pool thread and reports each stage to its callbacks through
 * report, which posts to the callback handler or, when that handler is null, calls them directly.
 * The first callback also owns the body: it opens the output, turns it into the result, and
 * discards it on failure or cancel. onFinish is reported on every path, including a cancel before
 * the task starts.
 */
package com.dorletec.executor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One HTTP request run on the client's pool. Its callbacks run on the main thread, or, with no
 * callback handler, on the pool's thread.
 */
public class RuiHttpTask<T, S extends OutputStream> implements Runnable {
    private static final String TAG = "RuiHttpTask";
    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private final boolean post;
    private final RequestParams params;
    private final CopyOnWriteArrayList<RuiHttpCallback<T>> listeners =
            new CopyOnWriteArrayList<RuiHttpCallback<T>>();
    /**
     * Volatile because setCallbackHandler may run on the caller's thread while run reads it on the
     * pool thread.
     */
    private volatile Handler callbackHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so a cancel from another thread is seen between reads.
     */
    private volatile boolean cancelled;
    private boolean debug;

    RuiHttpTask(String url, boolean post, RequestParams params, RuiHttpCallback<T> callback) {
        this.url = url;
        this.post = post;
        this.params = params;
        listeners.add(callback);
    }

    public void cancel() {
        cancelled = true;
    }

    public void setTaskDebug(boolean debug) {
        this.debug = debug;
    }

    public void setCallbackHandler(Handler handler) {
        callbackHandler = handler;
    }

    public void removeHttpListener(RuiHttpCallback<T> callback) {
        listeners.remove(callback);
    }

    private interface Report<T> {
        void to(RuiHttpCallback<T> callback);
    }

    private void report(final Report<T> report) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Listeners are read when the runnable runs, so one removed before a posted report
                // no longer receives it.
                for (RuiHttpCallback<T> callback : listeners) {
                    report.to(callback);
                }
            }
        };
        Handler handler = callbackHandler;
        if (handler == null) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    void waiting() {
        report(c -> c.onWait(this));
    }

    @Override
    public void run() {
        // Cancelled before the pool ran it: cancel and finish are reported and no connection is
        // opened.
        if (cancelled) {
            report(c -> c.onCancel(this));
            report(c -> c.onFinish(this));
            return;
        }
        report(c -> c.onStart(this));
        RuiHttpCallback<T> callback = listeners.isEmpty() ? null : listeners.get(0);
        HttpURLConnection connection = null;
        try {
            String query = params != null ? params.encode() : "";
            String target = post || query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
            if (debug) {
                Log.d(TAG, (post ? "POST " : "GET ") + target);
            }
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The body is written and closed before getResponseCode, which sends the request.
                try (OutputStream body = connection.getOutputStream()) {
                    body.write(query.getBytes(StandardCharsets.UTF_8));
                }
            }
            final int code = connection.getResponseCode();
            // A non-2xx status reports onFail with "HTTP " and the code, and no output is opened.
            if (code < 200 || code >= 300) {
                report(c -> c.onFail(this, "HTTP " + code));
            } else {
                final long total = connection.getContentLengthLong();
                OutputStream out = callback.openOutput();
                long done = 0;
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while (!cancelled && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        final long progress = done;
                        // One report per buffer of up to 8192 bytes; with no known length, the
                        // total passed equals the bytes read so far.
                        report(c -> c.onProgress(this, total > 0 ? total : progress, progress));
                    }
                } finally {
                    // Closed before result or discard, so the file is complete or can be deleted.
                    out.close();
                }
                // A cancel during reading discards the partial output and reports cancel instead
                // of success.
                if (cancelled) {
                    callback.discard();
                    report(c -> c.onCancel(this));
                } else {
                    final T result = callback.result(out);
                    report(c -> c.onSuccess(this, result, false));
                }
            }
        } catch (IOException e) {
            // callback is null only when no listener remained; the failure text is the exception's
            // toString.
            if (callback != null) {
                callback.discard();
            }
            final String message = e.toString();
            report(c -> c.onFail(this, message));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached after success, an HTTP failure, an IO failure and a cancel mid-read, so onFinish
        // always ends the sequence.
        report(c -> c.onFinish(this));
    }
}

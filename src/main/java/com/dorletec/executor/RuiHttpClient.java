/*
 * Every client instance shares one static pool; postHttp and getHttp wrap a request in a
 * RuiHttpTask, report waiting, and queue it.
 */
package com.dorletec.executor;

import android.content.Context;

import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs work and HTTP requests on one shared thread pool.
 */
public class RuiHttpClient {
    private static final int POOL_SIZE = 3;
    private static ThreadPoolExecutor executor;

    public static synchronized ThreadPoolExecutor getThreadPoolExecutor() {
        if (executor == null) {
            // Three threads with an unbounded queue: extra work waits instead of being rejected,
            // and the pool never grows past three threads.
            executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
            // Lets even the core threads end after 60 idle seconds, so an idle process holds no
            // pool threads.
            executor.allowCoreThreadTimeOut(true);
        }
        return executor;
    }

    public void execute(Runnable runnable) {
        getThreadPoolExecutor().execute(runnable);
    }

    public RuiHttpTask<String, OutputStream> postHttp(Context context, String url,
            RequestParams params, RuiHttpStringCallback callback) {
        return submit(new RuiHttpTask<String, OutputStream>(url, true, params, callback));
    }

    public RuiHttpTask<File, OutputStream> getHttp(Context context, String url,
            RequestParams params, RuiHttpFileCallback callback) {
        return submit(new RuiHttpTask<File, OutputStream>(url, false, params, callback));
    }

    private <T> RuiHttpTask<T, OutputStream> submit(RuiHttpTask<T, OutputStream> task) {
        // onWait is reported before the task is queued, so on the callback handler it comes before
        // onStart.
        task.waiting();
        execute(task);
        return task;
    }
}

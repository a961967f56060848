/*
 * Lazily creates one shared holder whose executorService is the executor returned by
 * RuiHttpClient. getInstance is synchronized, so concurrent first calls still create only one
 * instance.
 */
package com.android.launcher3.setting;

import com.dorletec.executor.RuiHttpClient;

import java.util.concurrent.ThreadPoolExecutor;

public class ThreadPool {

    private int num = 3;
    private static ThreadPool mThreadPool;
    private ThreadPool() {
    }

    public ThreadPoolExecutor executorService = RuiHttpClient.getThreadPoolExecutor();

    public static synchronized ThreadPool getInstance () {
        if (mThreadPool == null) {
            mThreadPool = new ThreadPool();
        }
        
        return mThreadPool;
    }

}

/*
 * Singleton that pairs a bitmap memory cache with an HTTP client: local files are served from the
 * cache or decoded on the client's pool, and remote images are downloaded into a file without
 * touching the cache.
 */
package com.dorletec.launcher.cache;

import android.graphics.Bitmap;

import com.dorletec.executor.RequestParams;
import com.dorletec.executor.RuiHttpClient;
import com.dorletec.executor.RuiHttpFileCallback;
import com.dorletec.executor.RuiHttpTask;

import java.io.File;
import java.io.OutputStream;

/**
 * Loads images for the views: decoded files through a memory cache, and downloads into files.
 */
public class MemoryModel {
    /**
     * 8 * 1024 * 1024 = 8,388,608, passed to MemoryCache as its size.
     */
    private static final int CACHE_BYTES = 8 * 1024 * 1024;
    private static MemoryModel model;

    private final MemoryCache cache = new MemoryCache(CACHE_BYTES);
    private final RuiHttpClient client = new RuiHttpClient();

    public static synchronized MemoryModel getInstance() {
        if (model == null) {
            model = new MemoryModel();
        }
        return model;
    }

    /** The file's bitmap: from the cache at once, else decoded off the main thread. */
    public LocalBitmapTask loadLocalBitmap(File file, LocalBitmapTask.LocalBitmapCallback callback) {
        LocalBitmapTask task = new LocalBitmapTask(file, cache, callback);
        Bitmap cached = cache.getBitmap(file.getAbsolutePath());
        if (cached != null) {
            // A hit is delivered synchronously, so the callback has run before this method returns
            // the task.
            task.deliverCached(cached);
        } else {
            client.execute(task);
        }
        return task;
    }

    /** Downloads the image into the callback's file. */
    public RuiHttpTask<File, OutputStream> getLoadHttpBitmapInFile(String url, RequestParams params,
            RuiHttpFileCallback callback) {
        // The context is passed as null.
        return client.getHttp(null, url, params, callback);
    }
}

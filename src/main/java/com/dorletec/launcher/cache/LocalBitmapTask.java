/*
 * Decodes one image file, stores the bitmap in the MemoryCache under the file's absolute path, and
 * reports to its callbacks. MemoryModel either runs it on the pool or, on a cache hit, calls
 * deliverCached instead.
 */
package com.dorletec.launcher.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Decodes an image file off the main thread, through the memory cache.
 */
public class LocalBitmapTask implements Runnable {

    /** What the task reports: start, then success, error or cancel, then finish. */
    public interface LocalBitmapCallback {
        void onStart(LocalBitmapTask task);

        void onSuccess(LocalBitmapTask task, Bitmap icon, boolean inCache);

        void onFinish(LocalBitmapTask task);

        void onCancel(LocalBitmapTask task);

        void onError(LocalBitmapTask task, String errorDescription);

        void onProgress(LocalBitmapTask task, int progress);
    }

    private final File file;
    private final MemoryCache cache;
    /**
     * Copy-on-write, so removeCallback can run on another thread while run iterates; a loop
     * already started walks its snapshot.
     */
    private final CopyOnWriteArrayList<LocalBitmapCallback> callbacks =
            new CopyOnWriteArrayList<LocalBitmapCallback>();

    LocalBitmapTask(File file, MemoryCache cache, LocalBitmapCallback callback) {
        this.file = file;
        this.cache = cache;
        callbacks.add(callback);
    }

    public void removeCallback(LocalBitmapCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void run() {
        for (LocalBitmapCallback c : callbacks) {
            c.onStart(this);
        }
        String key = file.getAbsolutePath();
        // Runs on the pool thread, and every callback from run is called on that thread, not the
        // main one.
        Bitmap bitmap = BitmapFactory.decodeFile(key);
        // decodeFile gives null for a missing or undecodable file, which becomes onError.
        if (bitmap == null) {
            for (LocalBitmapCallback c : callbacks) {
                c.onError(this, "Could not decode " + key);
            }
        } else {
            // This is the key MemoryModel looks up, so the next load of the same file is a cache
            // hit.
            cache.putBitmap(key, bitmap);
            for (LocalBitmapCallback c : callbacks) {
                c.onSuccess(this, bitmap, false);
            }
        }
        for (LocalBitmapCallback c : callbacks) {
            c.onFinish(this);
        }
    }

    /** Hands a cached bitmap to the callback at once. */
    void deliverCached(Bitmap bitmap) {
        // Runs on the caller's thread with inCache true, and onStart is not reported on this path.
        for (LocalBitmapCallback c : callbacks) {
            c.onSuccess(this, bitmap, true);
            c.onFinish(this);
        }
    }
}

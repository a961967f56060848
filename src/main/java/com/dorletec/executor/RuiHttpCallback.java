/*
 * Base for request callbacks: the package-private openOutput, result and discard decide where a
 * body goes and what it yields, while the public hooks do nothing by default, so a subclass
 * overrides only the ones it needs.
 */
package com.dorletec.executor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * What a request reports, in this order: wait, start, progress, then success, fail or cancel, and
 * finish. A subclass says where the body goes and what it yields.
 */
public abstract class RuiHttpCallback<T> {

    /** The stream the body is written to. */
    abstract OutputStream openOutput() throws IOException;

    /** The result, once the body is written and the stream closed. */
    abstract T result(OutputStream out);

    /** Drops what a request that did not succeed has written. */
    void discard() {
    }

    public void onWait(RuiHttpTask<T, ? extends OutputStream> task) {
    }

    public void onStart(RuiHttpTask<T, ? extends OutputStream> task) {
    }

    /**
     * When the server gives no length, RuiHttpTask passes the bytes read so far as totalSize too.
     */
    public void onProgress(RuiHttpTask<T, ? extends OutputStream> task, long totalSize,
            long progressSize) {
    }

    /**
     * RuiHttpTask always passes inCache as false.
     */
    public void onSuccess(RuiHttpTask<T, ? extends OutputStream> task, T t, boolean inCache) {
    }

    public void onFail(RuiHttpTask<T, ? extends OutputStream> task, String description) {
    }

    public void onCancel(RuiHttpTask<T, ? extends OutputStream> task) {
    }

    public void onRetry(RuiHttpTask<T, ? extends OutputStream> task, Exception e, int retryCount) {
    }

    public void onFinish(RuiHttpTask<T, ? extends OutputStream> task) {
    }
}

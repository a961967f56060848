/*
 * The callbacks a CallableTask's listener receives as the task waits, starts, reports progress and
 * ends in completion, failure or cancellation, each given the task itself.
 */
package com.calvafen.launcher.common.download;

/**
 * What a task reports as it runs.
 */
public interface ITaskListener {
    void waiting(CallableTask<?> task);

    void started(CallableTask<?> task);

    void progress(CallableTask<?> task, long val);

    void completed(CallableTask<?> task, Object result);

    void failed(CallableTask<?> task, Throwable t);

    void cancel(CallableTask<?> task, Throwable t);
}

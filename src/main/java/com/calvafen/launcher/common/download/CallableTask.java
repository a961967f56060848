/*
 * Base for prioritized work units run on an executor: run wraps call, which reports started, runs
 * the subclass's get, then reports completed or canceled, while run turns any thrown exception
 * into a canceled or failed report. Cancellation is only a flag that get must poll itself.
 * progress stays -1 until run begins, which lets a caller tell queued tasks from started ones.
 */
package com.calvafen.launcher.common.download;

import com.calvafen.launcher.common.utils.LogUtil;

import java.util.concurrent.Callable;

/**
 * An abstract representation of TaskCallable task. <br>
 * @param <V> the result type of method {@code get}
 */
public abstract class CallableTask<V> implements Callable<V>, Runnable,
		Comparable<CallableTask<V>> {

	private static final String TAG = CallableTask.class.getSimpleName();

	/**
	 * Priority constants.
	 */
	public static final int PRIORITY_LOW = 1, PRIORITY_NORMAL = 5, PRIORITY_HIGH = 10;

	/**
	 * Priority of this task.
	 */
	protected int priority;

	/**
	 * Listener to this task.
	 */
	protected ITaskListener listener;

	/**
	 * Written and read only inside synchronized(this), so a flag set on one thread is seen by the
	 * worker thread.
	 */
	protected boolean canceled = false;

	/**
	 * Task percentage, the default task percentage is -1
	 */
	protected int progress = -1;

	/**
	 * Shared by all tasks; each constructor takes the next value, so ids run 0, 1, 2 in creation
	 * order.
	 */
	private static int counter = 0;

	/**
	 * task id is unique to each task
	 */
	protected int id = counter++;

	/**
	 * 
	 * @param priority
	 *            priority
	 * @param l
	 *            listener
	 */
	public CallableTask(int priority, ITaskListener l) {
		this.priority = priority;
		this.listener = l;
	}

	/**
	 * Method to perform pre-tasks, when the task is marked as failed
	 */
	protected abstract void onPreFailed();

	/**
	 * Method to perform pre-tasks, when the task is marked as done
	 */
	protected abstract void onPreDone();

	/**
	 * Method to perform pre-tasks, when the task starts.
	 */
	protected abstract void onPreStart();

	/**
	 * Method to perform the execution of task.
	 * 
	 * @return result
	 */
	protected abstract V get() throws Exception;

	/**
	 * Method to cancel the task.
	 * <p>
	 * This method does not perform the real task cancellation operation.
	 * <code>This task only mark to cancel status,<p/> 
	 * and it must be determine in your task, 
	 * if the task be mark to cancel status.
	 * </code>
	 */
	protected void cancel() {
		synchronized (this) {
			this.canceled = true;
		}
	}

	/**
	 * Method to check if the task has been mark to cancel status
	 * 
	 * @return true, marked to cancel status
	 */
	protected boolean isCanceled() {
		synchronized (this) {
			return this.canceled;
		}
	}

	/**
	 * Tells the listener about the cancel at once, without touching the flag; cancelTask uses it
	 * for tasks that have not started.
	 */
	protected void setCancel() {
		if (listener != null) {
			listener.cancel(this, null);
		}
	}

	/**
	 * Method to identify the task.
	 * 
	 * @return task identification
	 */
	protected abstract Object getTag();

	public void run() {
		// Leaving -1 marks the task as started, so cancelTask no longer reports the cancel itself.
		progress = 0;
		try {
			call();
		} catch (Exception e) {
			// An exception from a canceled task is reported as a cancel, not a failure, and is not
			// logged.
			if (isCanceled()) {
				if (listener != null) {
					listener.cancel(this, null);
				}
			} else {
				LogUtil.print(LogUtil.LOG_LEVEL.debug, TAG,
						e.getLocalizedMessage(), e);
				onPreFailed();
				if (listener != null) {
					listener.failed(this, e);
				}
			}
		}
	}

	@Override
	public V call() throws Exception {
		if (listener != null) {
			listener.started(this);
		}
		V result = get();

		// A result from a task canceled during get is still returned, but onPreDone is skipped and
		// listeners get cancel instead of completed.
		if (isCanceled()) {
			if (listener != null) {
				listener.cancel(this, null);
			}
		} else {
			onPreDone();
			if (listener != null) {
				listener.completed(this, result);
			}
		}
		return result;
	}

	/**
	 * Updates the progress of this task to the given.
	 * 
	 * @param percentage
	 */
	protected void setProgress(int percentage) {
		progress = percentage;
		if (listener != null) {
			listener.progress(this, percentage);
		}

	}

	/**
	 * Ascending by priority: 10 compares greater than 5, and equal priorities give 0.
	 */
	public int compareTo(CallableTask<V> o) {
		return priority > o.priority ? 1 : (priority < o.priority ? -1 : 0);
	}

	@Override
	public String toString() {
		return "" + "# [priority=" + priority + "]";

	}

}

/*
 * Runs app downloads on a two-thread pool whose waiting tasks sit in a priority queue. A map from
 * DownloadInfo to task lets duplicates, cancels and clean-up find a task. addDownloadTask checks
 * for repeats and an overloaded queue before newTask builds a DownloadTask with a
 * DownloadListener. That listener posts each state to MyHandler on the main thread, which drops
 * finished, failed or canceled tasks and updates notifications. While a task runs, its
 * notification id is kept in shared preferences under its component, so getIds can return ids of
 * tasks that started but never finished.
 */
package com.calvafen.launcher.common.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.calvafen.launcher.common.NotiManager;
import com.calvafen.launcher.common.R;
import com.calvafen.launcher.common.RuiIntent;
import com.calvafen.launcher.common.utils.FileUtil;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 对外提供各种下载操作
 */
public final class DownloadManager {
	static final String TAG = DownloadManager.class.getSimpleName();// 打印Log的标记
	static final boolean DEBUG = true;// 是否打印Debug

	/**
	 * 请求更新
	 */
	public static final int UPDATE_REQUEST = 0;
	/**
	 * rui应用 下载
	 */
	public static final int DOWNLOAD_TYPE_RUI = 1;
	/**
	 * apk 下载
	 */
	public static final int DOWNLOAD_TYPE_APK = 2;
	/**
	 * 图片 下载
	 */
	public static final int DOWNLOAD_TYPE_IMAGE = 3;
	/**
	 * 普通文件下载
	 */
	public static final int DOWNLOAD_TYPE_STREAM = 4;

	// /////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 更新界面下载量
	 */
	public static final int STAT_DOWNLOAD = 205;
	/**
	 * 现在重复下载了
	 */
	public static final int REPEAT_DOWNLOAD = 206;
	/**
	 * 网络改变
	 */
	public static final int CONNECTIVITY_CHANGE = 207;
	/**
	 * 下载状态：取消，失败，完成，下载中，开始，等待
	 */
	public static final int STAT_DOWNLOAD_CANCEL = 199;
	public static final int STAT_DOWNLOAD_FAIL = 200;
	public static final int STAT_DOWNLOAD_DONE = 201;
	public static final int STAT_DOWNLOAD_ING = 202;
	public static final int STAT_DOWNLOAD_START = 203;
	public static final int STAT_DOWNLOAD_WAITING = 204;
	/**
	 * sdcard unmouted
	 */
	public static final int MEDIA_UNMOUNTED = 208;
	/**
	 * cancel rui download
	 */
	public static final int CANCEL_DOWNLOAD = 209;
	/**
	 * 流水线过多
	 */
	public static final int BUSY = 210;

	// ////////////////////////////////////////////////////////////////////////////////////////////
	private static DownloadManager sInstance = null;// 管理单例

	/**
	 * Keyed by DownloadInfo, so repeat detection rests on DownloadInfo equality; entries leave
	 * only through removeTask.
	 */
	private ConcurrentHashMap<DownloadInfo, CallableTask<?>> tasks;// 任务组
	private Handler mHandler;
	private Context mContext;
	private ExecutorService exec = null;// 执行小工

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// 记录正在执行的下载任务的通知id
	private static final String DIRTY_NOTIFICATIONS = "dirty_notis";

	/**
	 * Returns null rather than an empty array when nothing is stored. The store is cleared after
	 * reading, so a second call returns null. Each value must be an Integer, as addId writes.
	 */
	public static int[] getIds(Context c) {
		SharedPreferences dirtyNotis = c.getSharedPreferences(
				DIRTY_NOTIFICATIONS, Context.MODE_PRIVATE);

		Map<String, ?> mNotiDirty = dirtyNotis.getAll();
		if ((mNotiDirty == null) || (mNotiDirty.size() == 0)) {
			return null;
		}
		int[] ids = new int[mNotiDirty.size()];

		int i = 0;
		for (String p : mNotiDirty.keySet()) {
			ids[i++] = (Integer) mNotiDirty.get(p);
		}
		dirtyNotis.edit().clear().commit();
		return ids;
	}

	private static void addId(Context c, String key, int id) {
		SharedPreferences dirtyNotis = c.getSharedPreferences(
				DIRTY_NOTIFICATIONS, Context.MODE_PRIVATE);
		// commit writes synchronously; a later addId with the same component key replaces the
		// earlier id.
		dirtyNotis.edit().putInt(key, id).commit();
	}

	private static void removeId(Context c, String key) {
		SharedPreferences dirtyNotis = c.getSharedPreferences(
				DIRTY_NOTIFICATIONS, Context.MODE_PRIVATE);
		dirtyNotis.edit().remove(key).commit();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	public static DownloadManager getInstance(Context context) {
		// Only the first caller's Context is kept; contexts passed later are ignored.
		if (sInstance == null) {
			sInstance = new DownloadManager(context);
		}
		return sInstance;
	}

	private DownloadManager(Context context) {
		this.mContext = context;
		this.mHandler = new MyHandler(context);
		this.exec = new DownloadThreadPool(context);
		this.tasks = new ConcurrentHashMap<DownloadInfo, CallableTask<?>>();
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * 返回下载任务
	 */
	public ConcurrentHashMap<?, ?> getTasks() {
		return this.tasks;
	}

	public CallableTask<?> isTaskExist(DownloadInfo key) {
		return ((tasks != null) && (key != null)) ? tasks.get(key) : null;
	}

	/**
	 * 添加下载任务
	 * 
	 * @param download
	 *            下载信息
	 */
	public void addDownloadTask(DownloadInfo download) {
		// Once shutDown has run, requests are dropped quietly.
		if (exec.isShutdown() || (download == null)) {
			return;
		}
		CallableTask<?> exist = isTaskExist(download);
		if (exist != null) {
			// flush on the DownloadInfo runs before each toast path, and in both cases nothing is
			// queued.
			download.flush();
			mHandler.obtainMessage(DownloadManager.REPEAT_DOWNLOAD, download)
					.sendToTarget();
		} else {
			// Busy means more than five waiting tasks. Example: with six queued, a type 2 APK
			// request gets a BUSY toast and is not queued. A type 1 RUI request instead takes the
			// queue head, drops that task's map entry, and then is queued.
			if (((DownloadThreadPool) exec).isBusy()) {
				if (1 != download.type) {
					download.flush();
					mHandler.obtainMessage(DownloadManager.BUSY)
							.sendToTarget();
					return;
				} else {
					Runnable remove = ((DownloadThreadPool) exec).removeHead();
					if (remove != null) {
						removeTask(((DownloadTask) remove).getTag());
					}
				}
			}
			addTask(download);
		}
	}
	
	/**
	 * 添加单任务线程
	 */
	public void addRunnable(Runnable runnable) {
		if (runnable != null) {
			exec.execute(runnable);
		}
	}

	/******
	 * 下载被终止
	 */
	public void cancelTask(DownloadInfo download) {
		if (exec.isShutdown() || (download == null)) {
			return;
		}
		CallableTask<?> exist = isTaskExist(download);
		if (exist != null) {
			exist.cancel();
			// progress is still -1 only while the task waits in the queue, where nothing else
			// would report the cancel. setCancel tells the listener now; a started task reports
			// its cancel once get returns.
			if (-1 == exist.progress) {
				exist.setCancel();
			}
		}
	}

	/**
	 * 添加下载任务 使用线程池自动管理
	 */
	private void addTask(DownloadInfo download) {
		if ((download == null) || (tasks == null)) {
			return;
		}
		CallableTask<?> task = newTask(download, mContext);
		addRunnable(task);
		// The task is handed to the pool before it enters the map.
		tasks.putIfAbsent(download, task);
		// Right after execute, a non-empty queue means tasks are waiting rather than holding a
		// free thread, and onPreStart then runs at once on the caller's thread.
		if (((DownloadThreadPool) exec).isWaiting()) {
			task.onPreStart();
		}
	}

	private void removeTask(DownloadInfo download) {
		if ((download == null) || (tasks == null)) {
			return;
		}
		((DownloadThreadPool) exec).removeInQueue(tasks.get(download));
		tasks.remove(download);
	}

	/**
	 * Method to cancel a single task.
	 * 
	 * @param id
	 *            task id
	 * @return true: canceled successfully , otherwise false;
	 */
	public boolean cancelTask(int id) {
		// Only waiting tasks can be found by id, so a running task gives false.
		return ((DownloadThreadPool) exec).cancelTask(id);
	}

	/**
	 * Method to get the specified task.
	 * 
	 * @param id
	 *            task id
	 * @return TaskRunnable
	 */
	public CallableTask<?> getTask(int id) {
		return ((DownloadThreadPool) exec).getTask(id);
	}

	/**
	 * 终止所有下载任务
	 */
	public void shutDown() {
		this.exec.shutdown();
		((DownloadThreadPool) exec).scheduler.shutdown();
	}

	/**
	 * Unknown types fall back to PRIORITY_LOW, 1. Example: DOWNLOAD_TYPE_RUI gives 8, ahead of APK
	 * at 5 and STREAM at 3.
	 */
	public static int getPriority(int type) {
		int priority = CallableTask.PRIORITY_LOW;
		switch (type) {
		case UPDATE_REQUEST:
			priority = 9;
			break;
		case DOWNLOAD_TYPE_RUI:
			priority = 8;
			break;
		case DOWNLOAD_TYPE_APK:
			priority = 5;
			break;
		case DOWNLOAD_TYPE_IMAGE:
			priority = 4;
			break;
		case DOWNLOAD_TYPE_STREAM:
			priority = 3;
			break;
		default:
			break;
		}
		return priority;
	}

	/**
	 * 根据 下载单元创建一个下载任务 工厂方法
	 * 
	 * @param info
	 * @param ctx
	 */
	public static CallableTask<?> newTask(DownloadInfo info, Context ctx) {
		if (info == null) {
			return null;
		}
		CallableTask<?> task = null;
		ITaskListener listener = null;
		// Only APK and RUI types produce a task; UPDATE_REQUEST, image, stream and unknown types
		// return null. Without a context the task has no listener, so no broadcasts or observer
		// calls happen.
		switch (info.type) {
		case UPDATE_REQUEST:
			break;
		case DOWNLOAD_TYPE_APK:
		case DOWNLOAD_TYPE_RUI:
			if (ctx != null) {
				listener = new DownloadListener(ctx);
			}
			task = new DownloadTask(info, listener);
			break;
		default:
			break;
		}
		return task;
	}

	/**
	 * 清空下载任务
	 */
	public void removeAllTasks() {
		if ((tasks == null) || tasks.isEmpty()) {
			return;
		}

		// ConcurrentHashMap iteration tolerates the removals removeTask makes inside the loop.
		// Each task is marked failed and broadcast as STAT_DOWNLOAD_FAIL, with no handler message
		// or notification.
		for (CallableTask<?> task : tasks.values()) {

			((DownloadTask) task).onPreFailed();

			downloadStateChange(DownloadManager.STAT_DOWNLOAD_FAIL,
					((DownloadTask) task).getTag());
			removeTask((DownloadInfo) task.getTag());
		}

	}

	private void downloadStateChange(int state, DownloadInfo obj) {
		Intent intent = new Intent(RuiIntent.getAction4DownloadStateChange());
		intent.putExtra("downloadState", state);
		intent.putExtra("downloadInfo", obj);
		mContext.sendOrderedBroadcast(intent, null);
	}

	private class MyHandler extends Handler {
		private Context mContext;
		private NotiManager nm;

		/**
		 * @param c
		 *            Context
		 */
		public MyHandler(Context c) {
			// Bound to the main looper, so all handling below, file deletion included, runs on the
			// UI thread.
			super(c.getMainLooper());
			this.mContext = c;
			nm = NotiManager.getInstance(this.mContext);

		}

		@Override
		public void handleMessage(final Message message) {
			final int what = message.what;
			DownloadInfo download = (DownloadInfo) message.obj;
			switch (what) {
			case STAT_DOWNLOAD:
				int stat = message.arg1;
				// Terminal states drop the task from the map and pool queue. A cancel also deletes
				// the partial file and removes its notification, and the state's notification is
				// still shown afterwards.
				if ((DownloadManager.STAT_DOWNLOAD_DONE == stat)
						|| (DownloadManager.STAT_DOWNLOAD_FAIL == stat)
						|| (DownloadManager.STAT_DOWNLOAD_CANCEL == stat)) {
					removeTask(download);
					if (DownloadManager.STAT_DOWNLOAD_CANCEL == stat) {
						File tmp = download.getContent();
						FileUtil.deleteFile(tmp);
						nm.cancel(download.id);
					}
				}
				nm.showDownloadNotification(stat, download);

				break;
			case REPEAT_DOWNLOAD:
				nm.showToast(R.string.rui_download_repeat,
						download.name);
				break;
			case CONNECTIVITY_CHANGE:
				removeAllTasks();
				break;
			// Unlike the STAT_DOWNLOAD path, this does not wait for the task to report: it sets
			// the flag, deletes the file and clears the notification at once.
			case CANCEL_DOWNLOAD: {
				cancelTask(download);
				FileUtil.deleteFile(download.getContent());
				nm.cancel(download.id);
			}
				break;
			case BUSY:
				nm.showToast(R.string.rui_download_busy);
				break;
			default:
				break;
			}
		}

		@Override
		public String toString() {
			return super.toString();
		}
	}

	/**
	 * 拓展的线程池 管理下载任务
	 */
	static class DownloadThreadPool extends ThreadPoolExecutor {
		private Context mContext;

		/**
		 * 核心线程数
		 */
		private static final int CORE_POOL_SIZE = 2;
		/**
		 * 最大线程数
		 */
		private static final int MAX_POOL_SIZE = 2;
		/**
		 * 线程等待时间 单位 S
		 */
		private static final int KEEP_ALIVE_TIME = 3 * 60;
		/**
		 * 等待队列初始容量
		 */
		private static final int WORK_QUEUE_CAPACITY = 10;

		/**
		 * 拒绝线程策略 将被拒绝的任务存入缓冲队列
		 */
		private static RejectedExecutionHandler handler = new RejectedExecutionHandler() {

			// Rejected runnables are kept in sTaskBufferQueue instead of being dropped.
			public void rejectedExecution(Runnable r,
					ThreadPoolExecutor executor) {
				sTaskBufferQueue.offer(r);// store up tasks

			}
		};

		/**
		 * 等待队列 按任务优先级排序
		 */
		private static PriorityBlockingQueue<Runnable> mWorkQueue = new PriorityBlockingQueue<Runnable>(
				WORK_QUEUE_CAPACITY);
		static Queue<Runnable> sTaskBufferQueue = new LinkedList<Runnable>();
		private static final int TASK_QOS_PERIOD = 10;
		// 定时将缓冲队列中的任务重新交给线程池
		final Runnable mAccessBufferThread = new Runnable() {

			@Override
			public void run() {
				// Every 10 ms, while fewer than two pool threads exist, one buffered runnable is
				// passed to execute again.
				if (CORE_POOL_SIZE > getPoolSize()) {
					if (hasMoreAcquire()) {
						execute(sTaskBufferQueue.poll());
					}
				}
			}

		};

		/**
		 * A single scheduling thread runs mAccessBufferThread from construction on; shutDown stops
		 * it along with the pool.
		 */
		final ScheduledExecutorService scheduler = Executors
				.newScheduledThreadPool(1);
		final ScheduledFuture<?> taskHandler = scheduler.scheduleAtFixedRate(
				mAccessBufferThread, 0, TASK_QOS_PERIOD, TimeUnit.MILLISECONDS);

		public DownloadThreadPool(Context c) {
			super(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
					TimeUnit.SECONDS, mWorkQueue, new PriorityThreadFactory(),
					handler);
			this.mContext = c;
		}

		/**
		 * 按任务优先级创建线程
		 *
		 */
		static class PriorityThreadFactory implements ThreadFactory {
			public Thread newThread(final Runnable r) {
				Thread thread = new Thread(r);
				if (r instanceof CallableTask) {
					thread.setPriority(((CallableTask<?>) r).priority);
				}
				return thread;
			}
		};

		final boolean hasMoreAcquire() {
			return (sTaskBufferQueue != null) && !(sTaskBufferQueue.isEmpty());
		}

		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			super.afterExecute(r, t);
			if (r instanceof DownloadTask) {
				// Removes the id beforeExecute stored under the same component key, so only tasks
				// that began but never got here stay recorded.
				removeId(mContext,
						((DownloadTask) r).getTag().component.flattenToString());
			}
		}

		@Override
		protected void beforeExecute(Thread t, Runnable r) {
			super.beforeExecute(t, r);
			if (r instanceof DownloadTask) {
				// Stored just before the task runs, keyed by component.flattenToString, holding
				// the DownloadInfo id that MyHandler also uses for the notification.
				addId(mContext,
						((DownloadTask) r).getTag().component.flattenToString(),
						((DownloadTask) r).getTag().id);
			}
		}

		/**
		 * Method to cancel a single task.
		 * 
		 * @param id
		 *            the task_id
		 * @return true: canceled successfully , otherwise false;
		 */
		public boolean cancelTask(int id) {
			boolean result = false;
			CallableTask<?> task = getTask(id);

			if (task != null) {
				task.cancel();
				// cancel always sets the flag, so the result is true whenever a waiting task with
				// that id exists.
				result = task.isCanceled();
			}

			return result;
		}

		public CallableTask<?> getTask(int id) {
			CallableTask<?> task = null;

			// Searches only the waiting queue, whose iterator is not in priority order; running
			// tasks are no longer in it.
			if (!mWorkQueue.isEmpty()) {
				Iterator<Runnable> iter = mWorkQueue.iterator();
				while (iter.hasNext()) {
					CallableTask<?> candidate = (CallableTask<?>) iter.next();
					if (id == candidate.id) {// take the task
						task = candidate;
						break;
					}
				}
			}

			return task;
		}

		public boolean isWaiting() {
			return !mWorkQueue.isEmpty();
		}

		public boolean isBusy() {
			// Six or more waiting tasks count as busy.
			return (mWorkQueue.size() > 5);
		}

		public boolean removeInQueue(Runnable r) {
			return mWorkQueue.remove(r);
		}

		public Runnable removeHead() {
			// poll returns the least task by compareTo, or null when the queue is empty.
			return mWorkQueue.poll();
		}

	}

}

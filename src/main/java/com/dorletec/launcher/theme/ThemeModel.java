/*
 * Keeps one shared cache of theme entries and reports loading progress to a single weakly held
 * ThemeCallback. A local load clears the cache and fills it from ThemeHelp and then from JSON rows
 * stored through the content resolver. It binds a copy of the cache to the callback and, while
 * FIRST_LOADED is false, starts an online request. The online reply is stripped of ids already
 * cached, appended to the cache, bound, stored in the database, and then sets FIRST_LOADED to true
 * so later local loads stay offline. init must run before any task, since every task reads the
 * static app.
 */
package com.dorletec.launcher.theme;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.android.launcher3.LauncherSettings;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calvafen.launcher.common.utils.RUtilities;
import com.dorletec.executor.RequestParams;
import com.dorletec.executor.RuiHttpClient;
import com.dorletec.executor.RuiHttpFileCallback;
import com.dorletec.executor.RuiHttpStringCallback;
import com.dorletec.executor.RuiHttpTask;
import com.dorletec.utils.DeCompressUtil;

import java.io.File;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThemeModel {
	private static final boolean DEBUG = false;
	private static final String TAG = "ThemeModel";
	private static final String ONLINE_URL = "http://theme-server.example/themes/newlist.html";

	/**
	 * 第一次加载联网获取数据,false表示第一次启动
	 */
	public static final String FIRST_LOADED = "theme_first_loaded";

	/**
	 * Lazily created singleton; getInstance is synchronized so concurrent first calls still share
	 * one instance.
	 */
	private static ThemeModel model;

	/**
	 * Set once by init and read by every task for the content resolver and preferences, so calling
	 * any loader before init fails on a null app.
	 */
	private static Application app;

	//用来加载网络资源的任务器
	private RuiHttpClient taskClient = new RuiHttpClient();

	//加载本地主题的任务
	private LocalThemeTask localThemeTask;

	//联网加载主题的任务
	private OnLineThemeTask onLineTask;

	//标记是否已经在联网加载数据
	private boolean onlineLoading;

	//主题数据缓存，本地任务在工作线程、联网结果在主线程改动它，复合操作需在它上面加锁
	private List<ThemeInfo> themeDatas = Collections.synchronizedList(new ArrayList<ThemeInfo>());

	/**
	 * Weak, so the model never keeps a screen alive; every notification dereferences it again and
	 * skips the call when the screen has been collected or detached.
	 */
	private WeakReference<ThemeCallback> themeCallback;

	private ThemeModel() {
	}

	public synchronized static ThemeModel getInstance() {
		if (model == null) {
			model = new ThemeModel();
		}
		return model;
	}

	public static void init(Application application) {
		app = application;
	}

	public void setThemeCallback(ThemeCallback callback) {
		if (callback == null) {
			themeCallback = null;
		}
		// The callback always replaces the previous one, so only the most recently registered
		// screen gets updates.
		themeCallback = new WeakReference<ThemeModel.ThemeCallback>(callback);
	}

	/**
	 * 加载本地主题资源，若之前的本地任务尚未结束将先取消它
	 */
	public boolean loadLocalTheme() {
		//防止对面没有将主题运行结束，就又开始新的任务，这里会进行取消操作，让整个系统运行更加流畅
		if (localThemeTask != null && !localThemeTask.isTermination()) {
			// Cancelling only sets flags, so an old task already past its checks keeps running,
			// but it skips the final bind if it has not reached it yet.
			localThemeTask.cancelTask();
		}
		localThemeTask = new LocalThemeTask();
		taskClient.execute(localThemeTask);
		// Always true; the return value exists only to mirror loadOnLineTheme.
		return true;
	}

	/**
	 * 加载网络主题资源，如果已经有联网任务在运行，将不会重复进行并返回false
	 */
	public boolean loadOnLineTheme(RequestParams params) {
		//如果已经在联网加载，将不会开启新的任务，这里只是一次安全处理
		if (onlineLoading) {
			// onlineLoading is cleared only in OnLineThemeTask.onFinish, so a second request is
			// refused until the first one has completed, failed or been cancelled.
			return false;
		}
		onlineLoading = true;
		onLineTask = new OnLineThemeTask(params);
		// run only posts the request through taskClient; the reply arrives later through the
		// task's own callbacks.
		onLineTask.run();

		return true;
	}

	/**
	 * 下载并解压指定的主题
	 */
	public void loadSpecifiedTheme(ThemeInfo themeInfo) {
		LoadSpecifiedThemeTask task = new LoadSpecifiedThemeTask(themeInfo);
		// Each call makes a new download, so calling twice for the same theme downloads it twice.
		task.run();
	}

	/**
	 * 取消主题，在界面退出时，或是其它情况下不再需要绑定数据时，将会调用这个方法，让界面不再更新主题
	 * 但是这并不意味着加载主题的任务会被取消
	 */
	public void cancelTheme(ThemeCallback callback) {
		// Clears the reference only when the given callback is the one registered, so a closing
		// screen cannot detach a newer screen.
		if (this.themeCallback != null && this.themeCallback.get() == callback) {
			this.themeCallback = null;
		}
	}

	/**
	 * 将主题资源的运行情况添加到数据库中，一般只有在网络资源需要这样处理
	 */
	private void addThemeToDatabase(List<ThemeInfo> infos) {
		int size = infos.size();
		Gson gson = new Gson();
		ContentValues values[] = new ContentValues[infos.size()];
		for (int i = 0; i < size; i++) {
			ThemeInfo info = infos.get(i);
			ContentValues value = new ContentValues();
			value.put("id", Integer.valueOf(info.id));
			value.put("themeInfo", gson.toJson(info));
			values[i] = value;
		}
		// Each row holds the theme id and the whole ThemeInfo as JSON in themeInfo, which is the
		// only column LocalThemeTask reads back.
		app.getContentResolver().bulkInsert(LauncherSettings.ThemeInfo.CONTENT_URI_NO_NOTIFICATION, values);
	}

	private void changeThemeInDatabase(ThemeInfo info) {
		Gson gson = new Gson();
		ContentValues values = new ContentValues();
		values.put("themeInfo", gson.toJson(info));
		// Rewrites the JSON of the row whose id column matches, keeping the row itself.
		app.getContentResolver().update(LauncherSettings.ThemeInfo.CONTENT_URI_NO_NOTIFICATION, values,
				"id=?", new String[] { "" + info.id });
	}

	/**
	 * 检查主题是否已经存在，如果存在，将跳过，不存在，将会添加到列表中
	 */
	private void checkAndAddTheme(ThemeInfo info) {
		int id = info.id;
		int size = themeDatas.size();
		for (int i = 0; i < size; i++) {
			// A theme is dropped if its id is already cached or if ThemeHelp already finds a file
			// for that id; because this test sits inside the loop, an empty cache always accepts
			// the theme.
			if (id == themeDatas.get(i).id || ThemeHelp.findThemeFileById(id) != null) {
				return;
			}
		}
		themeDatas.add(info);
	}

	/**
	 * 检查主题是否重复
	 */
	private void checkAndAddTheme(ArrayList<ThemeInfo> lists) {
		// Callers hold the themeDatas lock, because size and get on a synchronized list are
		// separate steps that another thread could interleave.
		int size = lists.size();
		for (int i = 0; i < size; i++) {
			checkAndAddTheme(lists.get(i));
		}
	}

	private void verifyAddThemes(List<ThemeInfo> infos) {
		if (infos == null || infos.size() == 0) {
			return;
		}
		int size = infos.size();
		// Walking backwards keeps the indices still to be visited valid after a removal; for three
		// entries where 2 and 0 are duplicates, removing index 2 leaves index 0 unchanged.
		for (int i = size - 1; i >= 0; i--) {
			if (isThemeExist(infos.get(i))) {
				infos.remove(i);
			}
		}
	}

	private boolean isThemeExist(ThemeInfo info) {
		// An id of -1 never counts as a duplicate, so every such entry is kept.
		if (info.id == -1) {
			return false;
		}
		int size = themeDatas.size();
		int id = info.id;
		for (int i = 0; i < size; i++) {
			if (themeDatas.get(i).id == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 刷新主题：清空数据库和缓存后重新加载本地主题
	 */
	public void refreshTheme() {
		//先取消主题任务，在清楚数据缓存
		if (localThemeTask != null) {
			localThemeTask.cancelTask();
		}
		if (onLineTask != null) {
			// Cancelling the HTTP task is expected to lead to onFinish, which clears onlineLoading
			// so the reload can go online again.
			onLineTask.cancle();
		}

		themeDatas.clear();

		// The delete, the preference reset and the reload run on taskClient rather than on the
		// caller's thread; loadLocalTheme then queues the local task behind it.
		taskClient.execute(new Runnable() {
			@Override
			public void run() {
				//先删除数据库中的所有内容
				app.getContentResolver().delete(LauncherSettings.ThemeInfo.CONTENT_URI_NO_NOTIFICATION, "_id>-1",
						null);
				//重置首次加载的标记
				PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(FIRST_LOADED, false)
						.commit();
				// FIRST_LOADED is now false, so this reload ends with a fresh online request.
				loadLocalTheme();
			}
		});
	}

	/**
	 * 切换主题
	 */
	public void changeTheme(final ThemeInfo info, final ThemeHelp.ThemeChangeCallback callback) {
		taskClient.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on taskClient; ThemeHelp reports the outcome through the given callback.
				ThemeHelp.changeTheme(app, info, callback);
			}
		});
	}

	//本地主题加载
	private class LocalThemeTask implements Runnable {
		/**
		 * Set only by cancelTask; checked before the first bind and before the final bind.
		 */
		private boolean isCancel;
		private boolean isFinished;

		@Override
		public void run() {
			//清空以前存贮过的所有数据
			themeDatas.clear();

			// Read before loading so that, if the screen is replaced during the load, the screen
			// that saw startBindLocalTheme can still be sent bindLocalThemeEnd.
			ThemeCallback oldCalls = themeCallback != null ? themeCallback.get() : null;

			//如果第一次任务就被取消了，这个任务将不会被运行
			if (oldCalls == null || isCancel) {
				return;
			}

			//开始绑定界面
			oldCalls.startBindLocalTheme();

			ArrayList<ThemeInfo> infos = ThemeHelp.getThemeInfos(app);

			// Read again after the slow ThemeHelp scan, because the registered screen may have
			// changed while it ran.
			ThemeCallback calls = themeCallback != null ? themeCallback.get() : null;

			themeDatas.addAll(infos);

			Gson gson = new Gson();
			ArrayList<ThemeInfo> databaseInfos = new ArrayList<ThemeInfo>();
			Cursor cursor = app.getContentResolver().query(
					LauncherSettings.ThemeInfo.CONTENT_URI_NO_NOTIFICATION, null, null, null, "id");
			try {
				if (cursor.moveToFirst()) {
					final int infoIndex = cursor.getColumnIndex("themeInfo");
					do {
						final String infoStrings = cursor.getString(infoIndex);
						ThemeInfo info = gson.fromJson(infoStrings, ThemeInfo.class);
						databaseInfos.add(info);
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}

			// The duplicate check spans many reads of the list, so the whole merge holds the
			// list's lock against concurrent changes from the online reply.
			synchronized (themeDatas) {
				checkAndAddTheme(databaseInfos);
			}

			// When the screen changed, the old screen still gets bindLocalThemeEnd, so every
			// startBindLocalTheme is matched by an end call.
			if (oldCalls != calls) {
				oldCalls.bindLocalThemeEnd();
			}

			if (calls != null && !isCancel) {
				//绑定数据
				calls.bindLocalTheme(new ArrayList<ThemeInfo>(themeDatas));

				//结束绑定界面
				calls.bindLocalThemeEnd();
			}

			isFinished = true;

			//加载完成立即进行第一次联网请求，根据第一次联网是否请求过进行向后的判断
			boolean firstLoaded = PreferenceManager.getDefaultSharedPreferences(app).getBoolean(FIRST_LOADED,
					false);
			// Only the first load after install or refreshTheme goes online; onlineLoading avoids
			// starting a request while one is still running.
			if (!firstLoaded && !onlineLoading) {
				//当前没有联网时候运行，如果已经有任务在运行了，主题也会在运行中添加，不用担心
				RequestParams params = new RequestParams();
				params.put("startid", "0");
				params.put("plat", "2");
				params.put("license", RUtilities.getLicense(app));
				params.put("direction", "+");

				// Runs on the local task's thread; loadOnLineTheme only posts the request, so this
				// thread does not wait for the reply.
				loadOnLineTheme(params);
			}
		}

		public void cancelTask() {
			isCancel = true;
			// Also marks the task finished, so isTermination is true at once and loadLocalTheme
			// will not try to cancel it again.
			isFinished = true;
		}

		public boolean isTermination() {
			return isCancel || isFinished;
		}

	}

	//联网加载主题
	class OnLineThemeTask extends RuiHttpStringCallback implements Runnable {
		private static final String TAG = "OnLineThemeTask";
		private RuiHttpTask<String, OutputStream> httpTask;
		private RequestParams params;

		public OnLineThemeTask(RequestParams params) {
			this.params = params;
		}

		@Override
		public void run() {
			// The returned task is kept so that cancle can stop the request; this object receives
			// the reply callbacks.
			httpTask = taskClient.postHttp(app, ONLINE_URL, params, this);
			httpTask.setTaskDebug(true);
		}

		public void cancle() {
			if (httpTask != null) {
				httpTask.cancel();
			}
		}

		@Override
		public void onWait(RuiHttpTask<String, ? extends OutputStream> task) {
			super.onWait(task);
		}

		@Override
		public void onStart(RuiHttpTask<String, ? extends OutputStream> task) {
			super.onStart(task);
		}

		@Override
		public void onProgress(RuiHttpTask<String, ? extends OutputStream> task, long totalSize,
				long progressSize) {
			super.onProgress(task, totalSize, progressSize);
		}

		@Override
		public void onSuccess(RuiHttpTask<String, ? extends OutputStream> task, String t, boolean inCache) {
			super.onSuccess(task, t, inCache);
			Gson gson = new Gson();
			ThemeNetworkJson result;
			try {
				// A reply that is not valid JSON becomes null here instead of throwing out of the
				// callback.
				result = gson.fromJson(t, ThemeNetworkJson.class);
			} catch (JsonParseException e) {
				result = null;
			}
			//空的、无法解析的或没有主题数组的回复不添加任何主题，onFinish照常结束联网加载
			if (result == null || result.xhthemes == null) {
				return;
			}

			List<ThemeInfo> addThemes = new ArrayList<ThemeInfo>();

			int size = result.xhthemes.length;
			for (int i = 0; i < size; i++) {
				addThemes.add(result.xhthemes[i]);
			}

			//数据验证，如果已经存在的禁止加入实例数组
			synchronized (themeDatas) {
				// Removes entries whose id is already cached, which drops themes the local load
				// already found or read from the database.
				verifyAddThemes(addThemes);
			}

			size = addThemes.size();

			for (int i = 0; i < size; i++) {
				//设置主题预览
				addThemes.get(i).previewLists = new ArrayList<>(3);
				// Each new entry gets its own preview list, with room for three entries, which
				// resolveThemePreviews then fills.
				addThemes.get(i).resolveThemePreviews(addThemes.get(i).previewLists);
			}

			themeDatas.addAll(addThemes);

			if (themeCallback != null) {
				ThemeCallback calls = themeCallback.get();
				if (calls != null) {
					// Only the new themes are passed, so the screen appends them to the list it
					// already holds.
					calls.bindOnlineThemeAdd(addThemes);
				}
			}

			//将这部分数据添加到数据库中
			addThemeToDatabase(addThemes);

			//完成联网处理操作后将FIRST_LOADED参数设置为true,使得下次切换不会进行网络加载
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(FIRST_LOADED, true).commit();
		}

		@Override
		public void onCancel(RuiHttpTask<String, ? extends OutputStream> task) {
			super.onCancel(task);
		}

		@Override
		public void onFail(RuiHttpTask<String, ? extends OutputStream> task, String description) {
			super.onFail(task, description);
		}

		@Override
		public void onRetry(RuiHttpTask<String, ? extends OutputStream> task, Exception e, int retryCount) {
			super.onRetry(task, e, retryCount);
		}

		@Override
		public void onFinish(RuiHttpTask<String, ? extends OutputStream> task) {
			super.onFinish(task);
			// Cleared whatever the outcome, so the next loadOnLineTheme call can start a request
			// again.
			onlineLoading = false;
			if (themeCallback != null) {
				ThemeCallback calls = themeCallback.get();
				if (calls != null) {
					calls.bindOnlineThemeFinish();
				}
			}
		}

	}

	//单独加载主题的任务
	class LoadSpecifiedThemeTask implements Runnable {
		private ThemeInfo info;
		private RuiHttpTask<File, OutputStream> task;

		public LoadSpecifiedThemeTask(ThemeInfo themeInfo) {
			info = themeInfo;
		}

		@Override
		public void run() {
			//查找主题压缩文件的保存位置
			File archiveFile = ThemeHelp.getThemeCompressionFile(info.downloadUrl, info.id);

			task = taskClient.getHttp(app, info.downloadUrl, null, new RuiHttpFileCallback(archiveFile) {
				@Override
				public void onWait(RuiHttpTask<File, ? extends OutputStream> task) {
					super.onWait(task);
				}

				@Override
				public void onStart(RuiHttpTask<File, ? extends OutputStream> task) {
					super.onStart(task);
					if (themeCallback != null) {
						ThemeCallback calls = themeCallback.get();
						if (calls != null) {
							calls.bindSpecifiedThemeStart(info);
						}
					}
				}

				@Override
				public void onProgress(RuiHttpTask<File, ? extends OutputStream> task, long totalSize,
						long progressSize) {
					super.onProgress(task, totalSize, progressSize);

					//下载进度百分比
					int progress = (int) (progressSize * 100 / totalSize);

					if (themeCallback != null) {
						ThemeCallback calls = themeCallback.get();
						if (calls != null) {
							calls.bindSpecifiedThemeProgress(info, progress);
						}
					}
				}

				@Override
				public void onSuccess(RuiHttpTask<File, ? extends OutputStream> task, File t, boolean inCache) {
					super.onSuccess(task, t, inCache);
					if (themeCallback != null) {
						ThemeCallback calls = themeCallback.get();
						if (calls != null) {
							calls.bindSpecifiedThemeZipFileDown(info, t);
						}
					}

					// The archive is unpacked into a folder named theme_ plus the id inside this
					// folder.
					File f = ThemeHelp.getThemeValidFolder();

					//经下载的文件解压
					try {
						DeCompressUtil.deCompressTheme(t.getAbsolutePath(), f.getAbsolutePath(), "theme_"
								+ info.id);

						// After unpacking, downloadUrl is reused to hold the path of the unpacked
						// folder rather than a web address, and ThemeInfo.loadFileTheme reads the
						// theme from there.
						info.loadState = 1;
						info.themeType = 0;
						//解处文件路径
						info.downloadUrl = f.getAbsolutePath() + File.separator + "theme_" + info.id;

						ThemeInfo.loadFileTheme(info);

						if (themeCallback != null) {
							ThemeCallback calls = themeCallback.get();
							if (calls != null) {
								calls.bindSpecifiedThemeResolveDown(info, t, f);
							}
						}

					} catch (Exception e) {
						//当文件解压失败，将会删除解压后的文件夹
						e.printStackTrace();
						// Removes a partly unpacked folder so a failed theme does not stay on
						// disk.
						DeCompressUtil.delete(new File(f, "theme_" + info.id));

						if (themeCallback != null) {
							ThemeCallback calls = themeCallback.get();
							if (calls != null) {
								calls.bindSpecifiedThemeResolveZipFileFail(info, t, e);
							}
						}
					} finally {
						//解压完成之后删除下载文件的压缩包
						t.delete();
					}
				}

				@Override
				public void onCancel(RuiHttpTask<File, ? extends OutputStream> task) {
					super.onCancel(task);

					if (themeCallback != null) {
						ThemeCallback calls = themeCallback.get();
						if (calls != null) {
							calls.bindSpecifiedThemeCancel(info);
						}
					}
				}

				@Override
				public void onFail(RuiHttpTask<File, ? extends OutputStream> task, String description) {
					super.onFail(task, description);
					if (themeCallback != null) {
						ThemeCallback calls = themeCallback.get();
						if (calls != null) {
							calls.bindSpecifiedThemeFail(info, description);
						}
					}
				}

				@Override
				public void onRetry(RuiHttpTask<File, ? extends OutputStream> task, Exception e,
						int retryCount) {
					super.onRetry(task, e, retryCount);
				}

				@Override
				public void onFinish(RuiHttpTask<File, ? extends OutputStream> task) {
					super.onFinish(task);
					if (themeCallback != null) {
						ThemeCallback calls = themeCallback.get();
						if (calls != null) {
							calls.bindSpecifiedThemeFinish(info);
						}
					}
				}

			});
			task.setCallbackHandler(null);
			task.setTaskDebug(true);

		}

	}

	//主题界面更新回调的接口
	public interface ThemeCallback {
		/**
		 * 开始加载本地主题的过程
		 */
		public void startBindLocalTheme();

		/**
		 * 更新列表数据
		 */
		public void bindLocalTheme(ArrayList<ThemeInfo> themeInfos);

		/**
		 * 加载本地主题完毕
		 */
		public void bindLocalThemeEnd();

		/**
		 * 增加的联网主题，完成将更新界面以方便主题的显示
		 */
		public void bindOnlineThemeAdd(List<ThemeInfo> themeInfos);

		/**
		 * 结束加载主题
		 */
		public void bindOnlineThemeFinish();

		/**
		 * 开始下载主题
		 */
		public void bindSpecifiedThemeStart(ThemeInfo themeInfo);

		/**
		 * 下载主题压缩文件中
		 */
		public void bindSpecifiedThemeProgress(ThemeInfo themeInfo, int progress);

		/**
		 * 下载主题完毕
		 */
		public void bindSpecifiedThemeZipFileDown(ThemeInfo info, File zipFile);

		/**
		 * 主题压缩文件解析失败
		 */
		public void bindSpecifiedThemeResolveZipFileFail(ThemeInfo info, File zipFile, Exception e);

		/**
		 * 解析后的主题文件通过
		 */
		public void bindSpecifiedThemeResolveDown(ThemeInfo info, File zipFile, File themeFolder);

		/**
		 * 取消下载
		 */
		public void bindSpecifiedThemeCancel(ThemeInfo info);

		/**
		 * 下载失败
		 */
		public void bindSpecifiedThemeFail(ThemeInfo info, String failString);

		/**
		 * 下载任务结束
		 */
		public void bindSpecifiedThemeFinish(ThemeInfo info);
	}

}

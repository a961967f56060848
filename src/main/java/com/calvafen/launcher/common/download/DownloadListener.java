/*
 * Turns task callbacks for download tasks into three outputs: a message to the DownloadManager
 * handler, an ordered broadcast carrying the state code and DownloadInfo, and a
 * DownLoadObserverable call keyed by the download URL. Every callback reads the task tag as a
 * DownloadInfo. On completion it also records a statistic and, for app downloads, starts
 * installing the file.
 */
package com.calvafen.launcher.common.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.format.DateFormat;

import com.calvafen.launcher.common.RuiIntent;
import com.calvafen.launcher.common.collector.RUIDataCollector;
import com.calvafen.launcher.common.utils.FileUtil;
import com.calvafen.launcher.common.utils.LogUtil;

import java.io.File;

public class  DownloadListener implements ITaskListener {

	private Context mContext;
	private Handler mHandler;

	/**
	 * @param c
	 *            Context
	 */
	public DownloadListener(Context c) {
		this.mContext = c;
		// Uses the singleton manager's main-thread handler, so every listener's messages are
		// handled in one place.
		this.mHandler = DownloadManager.getInstance(c).getHandler();
	}

	@Override
	public void waiting(CallableTask<?> task) {
		if (task instanceof DownloadTask) {
			sendBroadcast(
					DownloadManager.STAT_DOWNLOAD_WAITING,
					(DownloadInfo) task.getTag());
		}

	}

	@Override
	public void started(CallableTask<?> task) {
		if (task instanceof DownloadTask) {
			sendBroadcast(
					DownloadManager.STAT_DOWNLOAD_START,
					(DownloadInfo) task.getTag());
		}
		DownLoadObserverable.getInstance().notifyDownLoadStart(((DownloadInfo) task.getTag()).downloadUrl);

	}

	@Override
	public void progress(CallableTask<?> task, long val) {
		if (task instanceof DownloadTask) {
			sendBroadcast(
					DownloadManager.STAT_DOWNLOAD_ING,
					(DownloadInfo) task.getTag());

		}
		// When the call comes from setProgress, val is the percentage, passed on as the observer's
		// position.
		DownLoadObserverable.getInstance().notifyDownLoadPosition(((DownloadInfo) task.getTag()).downloadUrl, val);

	}

	@Override
	public void completed(CallableTask<?> task, Object result) {
		if (task instanceof DownloadTask) {
			sendBroadcast(
					DownloadManager.STAT_DOWNLOAD_DONE,
					(DownloadInfo) task.getTag());

			final DownloadInfo download = (DownloadInfo) task.getTag();
			// The same yyyy-MM-dd day string fills three slots of the collector record, laid out
			// as package/1/day/1/day/0/day.
			String day = (String) DateFormat.format("yyyy-MM-dd", System.currentTimeMillis());
			RUIDataCollector.onDownloadCompleted(mContext, download.component.getPackageName() + "/1/" + day + "/1/" + day + "/0/" + day);
			LogUtil.print(
					LogUtil.LOG_LEVEL.debug,
					"completed",
					"统计下载量："+download.component.getPackageName()+download.name+ " " + System.currentTimeMillis());
			// Only RUI and APK downloads are installed, and only when getContent still exists on
			// disk; other types fall through.
			switch (download.type) {
			case DownloadManager.DOWNLOAD_TYPE_RUI:
			case DownloadManager.DOWNLOAD_TYPE_APK:
				File apk = download.getContent();
				if (apk.exists()) {
					FileUtil.installApkFromFile(mContext, apk);
				}
				break;

			default:
				break;
			}
			// Observers hear of the end only after the install has been started.
			DownLoadObserverable.getInstance().notifyDownLoadEnd(((DownloadInfo) task.getTag()).downloadUrl);

		}

	}

	@Override
	public void failed(CallableTask<?> task, Throwable t) {
		if (task instanceof DownloadTask) {
			sendBroadcast(
					DownloadManager.STAT_DOWNLOAD_FAIL,
					(DownloadInfo) task.getTag());
			DownLoadObserverable.getInstance().notifyDownLoadError(((DownloadInfo) task.getTag()).downloadUrl);

		}

	}

	@Override
	public void cancel(CallableTask<?> task, Throwable t) {
		if (task instanceof DownloadTask) {
			sendBroadcast(
					DownloadManager.STAT_DOWNLOAD_CANCEL,
					(DownloadInfo) task.getTag());
			DownLoadObserverable.getInstance().notifyDownLoadCancel(((DownloadInfo) task.getTag()).downloadUrl);
		}
	}

	private void sendMessage(int key, Object obj) {
		// what is STAT_DOWNLOAD, arg1 carries the state code and arg2 is -1; MyHandler reads arg1
		// and the DownloadInfo in obj.
		mHandler.obtainMessage(DownloadManager.STAT_DOWNLOAD, key, -1, obj)
				.sendToTarget();
	}

	private void sendBroadcast(int state, DownloadInfo obj) {
		// The manager's handler ends the task and shows its notification.
		sendMessage(state, obj);
		Intent intent = new Intent(RuiIntent.getAction4DownloadStateChange());
		intent.putExtra("downloadState", state);
		intent.putExtra("downloadInfo", obj);
		// Ordered delivery hands the intent to receivers one after another, and no permission is
		// required of them.
		mContext.sendOrderedBroadcast(intent, null);
	}

}

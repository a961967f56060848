/*
 * Single shared broadcast receiver that fans memory-usage updates out to every cleaner shortcut in
 * RuiWidget.sIdToCleanerMap, putting the progress integer on each bar and the percent text on each
 * label. The updates come from CleanerShortcut after a clean and from the CleanerStateService
 * timer. Static register and unregister methods flip a flag, so the one instance is registered at
 * most once and unregistered only while registered.
 */
package com.android.launcher3.widget.cleaner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.android.launcher3.Launcher;
import com.android.launcher3.RuiWidget;

import java.util.Iterator;
import java.util.Map;

public class CleanerReceiver extends BroadcastReceiver {
	public static final String CLEANER_UPDATE_ACTION = "com.dorletec.xiaohuo.cleaner.update.action";
	public static final String KEY_EXTRA_PERCENT = "key_percent";
	public static final String KEY_EXTRA_PROGRESS = "key_progress";

	private Launcher launcher;
	private static CleanerReceiver mCleanerReceiver;
	private static boolean isRegister = false;

	private CleanerReceiver(Launcher launcher) {
		this.launcher = launcher;
		Log.v("DEV_cleaner", "==>CleanerReceiver()");
	}

	public void onReceive(Context context, Intent intent) {
		if (CLEANER_UPDATE_ACTION.equals(intent.getAction())) {
			Iterator<Map.Entry<String, CleanerShortcut>> iterator = RuiWidget.sIdToCleanerMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, CleanerShortcut> entry = iterator.next();
				CleanerShortcut cleanerShortcut = entry.getValue();
				// A missing progress extra yields -75, which ProgressBar clamps to 0; a missing
				// percent extra sets null text, which shows as empty.
				int progress = intent.getIntExtra(KEY_EXTRA_PROGRESS, -75);
				cleanerShortcut.mProgressBar.setProgress(progress);
				String percent = intent.getStringExtra(KEY_EXTRA_PERCENT);
				cleanerShortcut.mTextView.setText(percent);
			}
		}
		return;
	}

	/**
	 * Lazily created on the first call and kept in a static field; later calls return that
	 * instance, still bound to the first launcher passed in.
	 */
	public static CleanerReceiver getInstance(Launcher launcher) {
		if (mCleanerReceiver == null) {
			mCleanerReceiver = new CleanerReceiver(launcher);
		}
		return mCleanerReceiver;
	}

	public static void registerCleanerReceiver(Launcher launcher) {
		if (!isRegister) {
			CleanerReceiver reciver = CleanerReceiver.getInstance(launcher);
			IntentFilter cleanerFilter = new IntentFilter();
			cleanerFilter.addAction(CLEANER_UPDATE_ACTION);
			launcher.registerReceiver(reciver, cleanerFilter);
			isRegister = true;
		}
	}

	public static void unRegister(Launcher launcer) {
		if (isRegister) {
			launcer.unregisterReceiver(CleanerReceiver.getInstance(launcer));
			isRegister = false;
		}
	}
}

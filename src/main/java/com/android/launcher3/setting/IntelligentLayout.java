/*
 * Headless activity that turns an integer "key" intent extra into a layout action and then closes
 * itself. Key 1 backs up the launcher files synchronously, sets preference flags for a classify
 * pass and deletes the launcher database. Key 2 sets the restore flags and starts an asynchronous
 * restore through IntelligentLayoutTools, whose success path may end this activity or the whole
 * process. The caller extra is passed on so the tools know how to exit.
 */
package com.android.launcher3.setting;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.dorletec.launcher.xiaohuo.R;

public class IntelligentLayout extends Activity {
	
	/**
	 * Intent extra naming who started the activity; its value, CALLER_RUISETTINGS or
	 * CALLER_LAUNCHER, decides in IntelligentLayoutTools.exit whether a successful restore
	 * finishes this activity with RESULT_OK or exits the process.
	 */
	public static final String CALLER_EXTRA = "callerExtra";
	public static final String CALLER_RUISETTINGS = "callerRuiSettings";
	public static final String CALLER_LAUNCHER = "callerLauncher";

	/**
	 * Values stored under the "how" preference: "2" after choosing restore, "1" after choosing
	 * classify.
	 */
	public static String RESTORE_DEFAULT = "2";

	public static String ClASSIFY = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String caller = getIntent().getStringExtra(CALLER_EXTRA);
		String result = getIntent().getStringExtra("key");
		// A missing "key" extra gives null here and parseInt throws NumberFormatException; a
		// number other than 0, 1 or 2 matches no case, so this method does not finish the
		// activity.
		int key = Integer.parseInt(result);
		System.out.println("点击了智能整理，请稍等  "+result);
		SharedPreferences sp = getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
		boolean doRestore = sp.getBoolean("doRestore", false);
		switch (key) {
		case 0:
			finish();
			break;
		case 1: 
			// The backup runs here, before the database is deleted below, so restore default finds
			// the layout from before.
			IntelligentLayoutTools backup = new IntelligentLayoutTools(this, "backupDatabase",caller);
			backup.processBackUp();
			sp.edit().putBoolean("doClassified", true).commit();
			sp.edit().putBoolean("doProgress", true).commit();
			sp.edit().putBoolean("first", true).commit();
			sp.edit().putString("how", ClASSIFY).commit();
			String dbPath = "/data/data/com.dorletec.launcher.xiaohuo/databases/launcher.db";
			deleteDatabase(dbPath);
			finish();
			break;
		case 2: 
			sp.edit().putBoolean("doRestore", true).commit();
			sp.edit().putBoolean("doProgress", true).commit();
			sp.edit().putBoolean("first", false).commit();
			sp.edit().putBoolean("doClassified", false).commit();
			sp.edit().putString("how", RESTORE_DEFAULT).commit();
			IntelligentLayoutTools restore = new IntelligentLayoutTools(this, "restroeDatabase",caller);
			restore.doCommand();
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void showNotification() {
		Intent notifyIntent = new Intent(this, Launcher.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent notify_Intent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.simple_notification_icon)
				.setTicker("友情提示").setContentInfo("").setContentTitle("小火桌面提示").setContentText("正在智能分类...").setContentIntent(notify_Intent).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).build();
		notificationManager.notify(0, notification);
	}
}

/*
 * Stores the recent-apps settings in one private preferences file and builds the recently
 * installed apps list. getInstance hands out a single shared instance that keeps the context it
 * was first given. The list keeps launchable non-system packages whose APK file changed after the
 * last clear time, and returns the newest 12 first. saveClearTime, called when the user clears the
 * grid, moves that cutoff forward.
 */
package com.android.launcher3.widget.recentInstallApp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.launcher3.ShortcutInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RecentUtil {
	private Context context;
	private static RecentUtil util;
	private static final String TIME = "clean_time";
	private static final String SHOWDIALOG = "not_aks_again";
	private static final String RECORD = "clean_recentapps_record_time";
	
	public static RecentUtil getInstance(Context c){
		if (util == null) {
			util = new RecentUtil(c);
		}
		return util;
	}
	
	private RecentUtil(Context c){
		context = c;
	}
	
	public void saveAsk(boolean flag){
		SharedPreferences sp = context.getSharedPreferences(RECORD, Context.MODE_PRIVATE);
		sp.edit().putBoolean(SHOWDIALOG, flag).commit();
	}
	
	/**
	 * False until the user ticks the don't-ask-again box, so the dialog is shown by default.
	 */
	public boolean getAsk(){
		SharedPreferences sp = context.getSharedPreferences(RECORD, Context.MODE_PRIVATE);
		return sp.getBoolean(SHOWDIALOG, false);
	}
	
	public void saveClearTime(){
		SharedPreferences sp = context.getSharedPreferences(RECORD, Context.MODE_PRIVATE);
		sp.edit().putLong(TIME, System.currentTimeMillis()).commit();
	}
	
	public long getLastClearTime(){
		SharedPreferences sp = context.getSharedPreferences(RECORD, Context.MODE_PRIVATE);
		// Returns 0 if the grid was never cleared, so every install time passes the filter.
		return sp.getLong(TIME, 0);
	}
	
	public ArrayList<ShortcutInfo> getRecentAppsList(){
		PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfo = null;
        // Uses the cached list if it has already been fetched; otherwise it queries the package
        // manager once and stores the result for later calls.
        if (RecentAppsShortcut.mPackageInfo != null) {
        	packageInfo = RecentAppsShortcut.mPackageInfo;
		}else {
			packageInfo = pm.getInstalledPackages(0);
			RecentAppsShortcut.mPackageInfo = packageInfo;
		}
        ApplicationInfo sApplicationInfo;
        List<Long> list = new ArrayList<Long>();
        HashMap<Long, PackageInfo> map = new HashMap<Long, PackageInfo>();
        ArrayList<ShortcutInfo> recentAppsList = new ArrayList<ShortcutInfo>();
        long clean_time = getLastClearTime();
        for (PackageInfo pi : packageInfo) {
            sApplicationInfo = pi.applicationInfo ;
            // 第一个条件是非系统程序。第二个条件是这个程序有界面。  
            if ((sApplicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0 && pm.getLaunchIntentForPackage(pi.packageName) != null ){
            	String sapk = sApplicationInfo.publicSourceDir;
            	File f = new File(sapk);
				// The APK file's modified time stands in as the install time.
				long installTime = f.lastModified();
				 // Time is the map key, so a second package with the same time is dropped, and
				 // only installs after the last clear are kept.
				 if (!list.contains(installTime) && clean_time < installTime) {
					 list.add(installTime);
				     map.put(installTime, pi);
				 }
            } 
        }
        // Ascending order, so the newest times are at the end of the list.
        Collections.sort(list);
        int len = 0;
        if (list.size() >= 12) {
        	len = 12;
		}else {
			len = list.size();
		}
        // newest first
        for (int i = 0; i < len; i++) {
			// Reads from the end. E.g. with 15 times, i = 0 reads index 14 and i = 11 reads
			// index 3.
			PackageInfo p = map.get(list.get(list.size() - (i + 1)));
			recentAppsList.add(new ShortcutInfo(p.applicationInfo.loadLabel(pm).toString(), pm.getLaunchIntentForPackage(p.packageName)));
		}
		return recentAppsList;
	}
}

/*
 * Decides which running apps the cleaner widget may kill, and kills them. There is a built-in list
 * of protected packages, plus a list of packages the user chose to keep, saved in default shared
 * preferences as names joined by "&&". init loads both lists once into static state.
 * queryAllRunningAppInfo keeps only apps that have a launcher entry, are running, and are on
 * neither list. cleanProcess and cleanProcesses kill background processes and set the static
 * isEmptyInGridView flag; the memory helpers report megabytes.
 */
package com.android.launcher3.widget.cleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CleanerUtilise {

	private static String TAG = CleanerUtilise.class.getSimpleName();
    private static boolean DEBUG = false;

	public static String ACTION_CLEAR_HIDE = "com.edu.cn.Hideclean";
	public static String ACTION_OPEN = "com.edu.cn.open";
	public static String ACTION_CLEAR_SINGLE = "com.edu.cn.cleanSingle";
	
	public static String EXTRA_USED = "extra_used";
	public static String EXTRA_TOTAL = "extra_total";
	/**
	 * Starts true; cleanProcess sets it to false, and cleanProcesses sets it to true only when the
	 * list it was given is empty.
	 */
	public static boolean isEmptyInGridView = true;
	

	/**
	 * Packages that are never offered for cleaning; init copies them into unKillProcessList, which
	 * can then grow at runtime.
	 */
	public static String[] unKillProcessArray = {
		"android",
		"com.android.inputmethod.latin",
		"com.android.phone",
		"com.android.providers.settings",
		"com.android.providers.telephony",
		"com.android.smspush",
		"com.android.stk",
		"com.android.systemui",
		"com.google.android.gsf",
		"com.google.android.location",
		"com.google.android.syncadapters.contacts",
		"com.calvafen.mid.launcher",
		"com.calvafen.phone.launcher",
		"com.uc.browser.hd", 
		"com.android.inputmethod.pinyin", 
		"com.when.android.calendar365"
	};
	/**
	 * Grows through getUnKillProcess, which updates it while holding its own monitor;
	 * queryAllRunningAppInfo reads it to filter.
	 */
	public static ArrayList<String> unKillProcessList = new ArrayList<String>();
    
	// 保存用户选择的不清理的应用
	public final static String WRITE_CLEANER_LIST = "write_cleaner_list";
	/**
	 * In-memory copy of the saved keep-list; after init it matches the preference string.
	 */
	private static ArrayList<String> writeCleanerList = new ArrayList<String>();

	public static String EXTRA_PACKAGE = "extra_packageName";
	
    /**
     * One-shot guard for init; once it is false, later init calls do nothing for the life of the
     * process.
     */
    public static boolean isInitFirst=true;

	/**
	 * Every keep-list method below calls this before touching writeCleanerList, so the saved list
	 * is loaded exactly once before any change.
	 */
	public static void init(Context context) {
		if (isInitFirst) {
			for (String pkgName : unKillProcessArray) {
				unKillProcessList.add(pkgName);
			}
			initWriteList(context);
			isInitFirst = false;
		}
	}
	
	/**
	 * Returns the live static list, not a copy, so a caller that changes it also changes filtering
	 * without saving anything.
	 */
	public static ArrayList<String> getWriteCleanerList(Context context){
		init(context);
		return writeCleanerList;
	}
	
	/**
	 * Appends to writeCleanerList without clearing it first, so it depends on init calling it only
	 * once.
	 */
	public static void initWriteList(Context context){
		 String writeCleanerDataString=PreferenceManager.getDefaultSharedPreferences(context).
				 getString(WRITE_CLEANER_LIST, null);
		 if (writeCleanerDataString!=null) {
			 // For example, "a&&b&&" splits into ["a","b"], because String.split drops trailing
			 // empty strings.
			 String[] datas=writeCleanerDataString.split("&&");
			 int size=datas.length;
			 for (int i = 0; i < size; i++) {
				 writeCleanerList.add(datas[i]);
			 }
		 }
	} 
	
	
	/**
	 * Replaces both the saved string and the in-memory list; a null list is ignored. An empty list
	 * saves "", which initWriteList later reads back as one empty entry.
	 */
	public static void setWriteCleanerPackageName(Context context,ArrayList<String> packageNameList) {
		if (packageNameList!=null) {
			int size=packageNameList.size();
			// Loads the saved list before replacing it; otherwise a later first init would append
			// the saved names on top of the new list.
			init(context);
			SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
			StringBuilder sb=new StringBuilder();
			for (int i = 0; i < size; i++) {
				sb.append(packageNameList.get(i)).append("&&");
			}
			// commit writes synchronously, so the preference is on disk before the in-memory list
			// is updated.
			sp.edit().putString(WRITE_CLEANER_LIST,sb.toString()).commit();
			writeCleanerList.clear();
			writeCleanerList.addAll(packageNameList);
		}
	}
	
	/**
	 * Ignores duplicates; otherwise it extends the saved string, so a stored "a&&" plus "b"
	 * becomes "a&&b&&".
	 */
	public static void addWriteCleanerPackageName(Context context,String packageName) {
		init(context);
		if (!writeCleanerList.contains(packageName)) {
			SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
			String writeCleanerDataString=sp.getString(WRITE_CLEANER_LIST,"");
			writeCleanerDataString+=packageName+"&&";
			sp.edit().putString(WRITE_CLEANER_LIST,writeCleanerDataString).commit();
			writeCleanerList.add(packageName);
		}
	}
	

    /**
     * 查询当期所有正在运行的程序
     * 
     * @param context
     * @param allRunningAppInfos 用于存放结果的列表，会先被清空
     * @return allRunningAppInfos
     */
    public static ArrayList<RunningAppInfo> queryAllRunningAppInfo(Context context,ArrayList<RunningAppInfo> allRunningAppInfos) {
    	init(context);
    	// The caller's list is cleared and refilled, and the same object is returned.
    	allRunningAppInfos.clear();
    	PackageManager pm = context.getPackageManager();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ApplicationInfo> installedApplications = pm
                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        // 获取正在运行的进程列表
        List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();
        
        // Deduplicates across processes, because one package can run in several processes and one
        // process can host several packages.
        List<String> packageNameArray = new ArrayList<String>();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
        	String[] packageNameList = appProcess.pkgList;
        	 for (int i = 0; i < packageNameList.length; i++) {
        		String pkgName = packageNameList[i];
        		if (!packageNameArray.contains(pkgName)) {
					packageNameArray.add(pkgName);
        		}
        	}
        }
		ArrayList<String> installPkgNameList = new ArrayList<String>();
    	 // 收集带有启动器入口的应用包名
     	Intent mainIntent = new Intent(Intent.ACTION_MAIN);   
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // A package with several launcher activities is listed more than once here; that does no
        // harm, because the list is only used with contains.
        List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo info : list) {
        	String pkgStr = info.activityInfo.packageName;
        	installPkgNameList.add(pkgStr);
		}
		
		// An app is reported only if all four checks pass. Each check is a linear contains on an
		// ArrayList.
		for (ApplicationInfo app : installedApplications) {
			if (installPkgNameList.contains(app.packageName)
					&& packageNameArray.contains(app.packageName)
					&& !unKillProcessList.contains(app.packageName)
					&& !writeCleanerList.contains(app.packageName)) { // 只去找正在运行的程序包名
				allRunningAppInfos.add(new RunningAppInfo(context, app));
			}
		}
        return allRunningAppInfos;
	}

    /**
     * 获取需要过滤不结束的进程
     * 
     * @param killedApps
     * @param runningApps
     * @param pkgName
     */
    public static void getUnKillProcess(List<RunningAppInfo> killedApps,
			List<RunningAppInfo> runningApps, String pkgName) {
		synchronized (unKillProcessList) {
			// With a package name, that one package is protected, but only if it appears in
			// runningApps; killedApps is not read.
			if (pkgName != null) {
				for (RunningAppInfo info : runningApps) {
					if (info.getPkgName().equals(pkgName)) {
						if (!unKillProcessList.contains(pkgName)) {
							unKillProcessList.add(pkgName);
						}
						break;
					}
				}
			} else {
				// Without a package name, every killed app that still shows up in runningApps is
				// protected; killedApps must be non-null here.
				for (int i = 0; i < killedApps.size(); i++) {
					for (int j = 0; j < runningApps.size(); j++) {
						String packageName = killedApps.get(i).getPkgName();
						if (packageName.equals(runningApps.get(j).getPkgName())) {
							if (!unKillProcessList.contains(packageName)) {
								unKillProcessList.add(packageName);
							}
						}
					}
				}
			}
		}
		if (DEBUG) {
			Log.v(TAG, "systemProcessList size="+ unKillProcessList.size());
			for (String str : unKillProcessList) {
				Log.v(TAG, "杀不死的进程=" + str);
			}
		}
    }
	
    /**
     * Kills first, then queries again, so that getUnKillProcess protects the package only if it
     * still shows as running after the kill; this hides it from later queries. Returns available
     * memory in MB.
     */
    public static double cleanProcess(Context context, String packageName) {
    	if (DEBUG) {
        	Log.v(TAG, "==>cleanProcess,杀死单个进程");
		}
    	ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission.
	    manager.killBackgroundProcesses(packageName);
	    
    	ArrayList<RunningAppInfo> runningApps = new ArrayList<RunningAppInfo>();
	    queryAllRunningAppInfo(context, runningApps);
	    getUnKillProcess(null, runningApps, packageName);
	    double result = obtainAvailMemory(context);
	    isEmptyInGridView =false;
		return result;
    }
    
	public static double obtainAvailMemory(Context context) {
        // mem is bytes
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        // availMem is a long, so the division truncates to whole megabytes before widening. For
        // example, 1,572,864,000 bytes gives 1500.0.
        double availMem =(outInfo.availMem / (1024*1024));
        if (DEBUG) {
        	Log.v(TAG, "可用内存："+availMem+"MB");
		}
        return availMem;
    }
    /**
     * 返回的是MB为单位
     * 获取总的内存数
     * 
     * @return
     */
    public static double obtainTotalMemory() {

    	String meminfoPath = "/proc/meminfo";
    	// Stays 0.0 if the file can't be read or is empty.
    	double totalMemory = 0.0;
    	FileReader fr = null;
    	try {
			fr = new FileReader(meminfoPath);
			BufferedReader reader = new BufferedReader(fr, 8192);
			// Only the first line is read; on Linux it is the MemTotal line.
			final String line = reader.readLine();
			if (line != null) {
				String totalString = line.split(":")[1].toString().trim()
						.replace("kB", "").trim();
				// For example, "MemTotal:  2048000 kB" gives "2048000", and 2048000 / 1024 =
				// 2000.0 MB.
				totalMemory = Double.parseDouble(totalString)/1024;
				if (DEBUG) {
					Log.v(TAG, "==>getTotalMemory 总计内存:" + totalMemory + "MB");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if (fr!=null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    	return totalMemory;
    }
	/**
	 * Rounds to one decimal, half up. new BigDecimal(double) uses the exact binary value, so 2.25
	 * gives 2.3.
	 */
	public static double round(double f){
		return new BigDecimal(f).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	
    /**
     * Kills every listed package without querying again or updating unKillProcessList.
     */
    public static void cleanProcesses(Context context ,List<RunningAppInfo> apps) {
    	if (DEBUG) {
        	Log.v(TAG, "==>cleanProcessesTest,一键清理");
		}
    	ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	for (RunningAppInfo info : apps) {
    		 manager.killBackgroundProcesses(info.getPkgName());
		}
    	isEmptyInGridView = apps.size() == 0;
    }
}

/*
 * Picks a launchable component for a requested one, substituting another app when the requested
 * activity cannot be found. Construction parses the curated "package/class" strings into
 * components, seeds the claimed-package list with the built-in hidden packages, and splits every
 * launcher-category activity into system and third-party lists. getExistCn tries the exact
 * component, then the canonical package name, then a class-name keyword search, and finally the
 * first unclaimed, still-installed entry from the system list, or from the curated list and then
 * the third-party list. Every non-null component it returns has its package added to hiddenList,
 * and putInHiddenList lets callers claim packages directly. All of this state lives in one shared
 * instance built from the first Context passed in.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that hands out launcher components one at a time. Each package returned is recorded in
 * hiddenList, so later calls skip it and the same package is not handed out twice.
 */
public class HotAppManager {
	private String TAG = HotAppManager.class.getSimpleName();
	/**
	 * Gates every Log call in getExistCn; with false nothing is logged.
	 */
	private boolean DEBUG = false;
	private static HotAppManager sHotAppManager;
	/**
	 * Each entry is "package/class" and is parsed with ComponentName.unflattenFromString in the
	 * constructor; array order sets the search priority for non-system fallbacks in getExistCn.
	 */
	private String[] hotCnArray = { "com.eg.android.AlipayGphone/com.eg.android.AlipayGphone.AlipayLogin",// 支付宝钱包
	        "com.amazon.mShop.android/com.amazon.mShop.home.HomeActivity",// 亚马逊
	        "com.baidu.BaiduMap/com.baidu.BaiduMap.BaiduMap",// 百度地图
	        "com.evernote/com.evernote.ui.HomeActivity",// 印象笔记
	        "com.facebook.katana/com.facebook.katana.LoginActivity",// facebook
	        "flipboard.app/flipboard.activities.LaunchActivity",// flipboard
	        "com.instagram.android/com.instagram.android.activity.MainTabActivity",// instagram
	        "com.tencent.mobileqq/com.tencent.mobileqq.activity.SplashActivity",// QQ
	        "com.moji.mjweather/com.moji.mjweather.CSplashScreen",// moji weather
	        "com.pandora.android/com.pandora.android.Main",// pandora
	        "com.qzone/com.tencent.sc.activity.SplashActivity",// qq空间
	        "com.sina.weibo/com.sina.weibo.SplashActivity",// 微博
	        "com.skype.raider/com.skype.raider.Main",// skype
	        "com.taobao.taobao/com.taobao.tao.Welcome",// 淘宝
	        "com.sds.android.ttpod/com.sds.android.ttpod.EntryActivity",// 天天动听
	        "com.twitter.android/com.twitter.android.StartActivity",// twitter
	        "com.UCMobile/com.UCMobile.main.UCMobile",// uc浏览器
	        "com.tencent.mm/com.tencent.mm.ui.LauncherUI",// 微信
	        "com.whatsapp/com.whatsapp.Main",// whatsapp
	        "com.google.android.youtube/com.google.android.youtube.app.honeycomb.Shell$HomeActivity"// youtube

	};
	/**
	 * Packages claimed from the start, so the fallback list searches skip them.
	 */
	private String[] hiddenArray = { "com.tencent.mm",// 微信
	        "com.android.video",// 视频
	        "com.tencent.mobileqq",// qq
	        "com.android.app.camera",// 相机
	        "com.android.gallery3d",// 画廊
	        "com.android.calculator2",// 计算器
	        "com.android.deskclock",// 时钟
	        "com.android.settings",// 设置
	        "com.android.calendar",// 日历
	        "com.android.music"// 音乐
	};

	private Context context;
	/**
	 * The order of these lists is the order in which getExistCn offers substitutes.
	 */
	private ArrayList<ComponentName> hotCnList = new ArrayList<ComponentName>();// 热门应用的ComponentName的集合
	/**
	 * Filled in queryIntentActivities order with activities whose application lacks FLAG_SYSTEM;
	 * never refreshed after construction.
	 */
	private ArrayList<ComponentName> unSystemCnList = new ArrayList<ComponentName>();// 第三方应用的集合
	private ArrayList<ComponentName> systemCnList = new ArrayList<ComponentName>();// 系统应用的集合
	private ArrayList<String> hiddenList = new ArrayList<String>();// 已经被隐藏的包名的集合

	/**
	 * Only the first call's Context is used; later calls return the existing instance and ignore
	 * mContext.
	 */
	public static HotAppManager getInstance(Context mContext) {
		if (sHotAppManager == null) {
			sHotAppManager = new HotAppManager(mContext);
		}
		return sHotAppManager;
	}

	private HotAppManager(Context mContext) {
		// A freshly constructed object always has an empty hotCnList, so this block runs once per
		// instance.
		if (hotCnList.size() == 0) {
			context = mContext;
			for (int i = 0; i < hotCnArray.length; i++) {
				String cnString = hotCnArray[i];
				ComponentName cn = ComponentName.unflattenFromString(cnString);
				hotCnList.add(cn);
			}

			for (int m = 0; m < hiddenArray.length; m++) {
				String hiddenPackage = hiddenArray[m];
				hiddenList.add(hiddenPackage);
			}

			PackageManager pm = mContext.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

			for (int j = 0; j < list.size(); j++) {
				ResolveInfo resInfo = list.get(j);
				String pkgName = resInfo.activityInfo.applicationInfo.packageName;
				String className = resInfo.activityInfo.name;
				ComponentName cnName = new ComponentName(pkgName, className);

				// A clear FLAG_SYSTEM bit sends the activity to the third-party list and a set bit
				// to the system list.
				if ((resInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					unSystemCnList.add(cnName);
				} else {
					systemCnList.add(cnName);
				}
			}
		}
	}

	/*
	 * 判断cn是否存在
	 */
	public boolean isCnExist(PackageManager pm, ComponentName cn) {
		// Resolves cn through PackageManager.getActivityInfo; any exception, not only
		// NameNotFoundException, is printed and yields false.
		boolean isExist = false;
		try {
			pm.getActivityInfo(cn, 0);// 获取这个包是否真实存在
			isExist = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExist;
	}

	/*
	 * 寻找与cn的packagenName包名相同的，但是在手机中也存在的ComponentName
	 */
	public ComponentName getExistCn(ComponentName cn) {
		if (DEBUG) {
			Log.v(TAG, "==>getExistCn");
		}
		// Each call either returns null or claims the returned component's package in hiddenList,
		// so repeated calls hand out different packages.
		PackageManager pm = context.getPackageManager();
		boolean isSuccess = isCnExist(pm, cn);

		// A direct hit is returned even if its package is already in hiddenList. The add can then
		// store a duplicate, which contains() tolerates.
		if (isSuccess) {
			if (DEBUG) {
				Log.v(TAG, "该cn存在，直接返回 cn=" + cn);
			}
			hiddenList.add(cn.getPackageName());
			return cn;
		} else {
			// Retries the same package/class pair; if that lookup fails, the package name is
			// mapped through currentToCanonicalPackageNames and the class is tried under that
			// name.
			isSuccess = false;
			String packageName = cn.getPackageName();
			String className = cn.getClassName();

			try {
				cn = new ComponentName(packageName, className);
				pm.getActivityInfo(cn, 0);
				isSuccess = true;
			} catch (PackageManager.NameNotFoundException nnfe) {
				try {
					// One name in gives a one-element array, so packages[0] is the canonical form
					// of packageName.
					String[] packages = pm.currentToCanonicalPackageNames(new String[] { packageName });
					cn = new ComponentName(packages[0], className);
					pm.getActivityInfo(cn, 0);
					isSuccess = true;
				} catch (PackageManager.NameNotFoundException e) {
					if (DEBUG) {
						Log.w(TAG, "Unable to add favorite: " + packageName + "/" + className);
					}
					// 按包名对应的关键字在桌面应用中查找可替代的Activity
					ActivityInfo info = getActivityInfoByPackageName(pm, packageName);
					if (info != null) {
						cn = new ComponentName(info.packageName, info.name);
						isSuccess = true;
					}
				}
			}

			if (DEBUG) {
				Log.v(TAG, "isSuccess=" + isSuccess);
			}

			// A found component whose package is already claimed is rejected and handled like a
			// miss, falling through to the list searches.
			if (isSuccess && ! hiddenList.contains(cn.getPackageName())) {
				if (DEBUG) {
					Log.v(TAG, "==>从常用工具类别中查找正确 cn=" + cn);
				}
				hiddenList.add(cn.getPackageName());
				return cn;
			} else {// 如果从桌面软件列表中没找到有相同包名的应用的话，那么
				ComponentName targetCn = null;
				// Example: a missing "com.android.video/…" request searches only systemCnList; any
				// other package tries hotCnList first, then unSystemCnList, and never the system
				// list.
				if (isSystemMatch(cn.getPackageName())) {
					for (int j = 0; j < systemCnList.size(); j++) {
						ComponentName name = systemCnList.get(j);
						if (hiddenList.contains(name.getPackageName())) {
							continue;
						}
						// Installed apps can change after construction, so each candidate is
						// re-checked before it is returned.
						if (isCnExist(pm, name)) {
							hiddenList.add(name.getPackageName());
							targetCn = name;
							if (DEBUG) {
								Log.v(TAG, "从系统应用列表中找到 cn=" + cn);
							}
							break;
						}
					}
				} else {
					for (int i = 0; i < hotCnList.size(); i++) {
						ComponentName name = hotCnList.get(i);
						if (hiddenList.contains(name.getPackageName())) {
							continue;
						}
						if (isCnExist(pm, name)) {
							hiddenList.add(name.getPackageName());
							targetCn = name;
							if (DEBUG) {
								Log.v(TAG, "从热门应用列表中找到 cn=" + cn);
							}
							break;
						}
					}

					if (targetCn == null) {
						for (int j = 0; j < unSystemCnList.size(); j++) {
							ComponentName name = unSystemCnList.get(j);
							if (hiddenList.contains(name.getPackageName())) {
								continue;
							}
							if (isCnExist(pm, name)) {
								hiddenList.add(name.getPackageName());
								targetCn = name;
								if (DEBUG) {
									Log.v(TAG, "从所有应用列表中找到 cn=" + cn);
								}
								break;
							}
						}
					}
				}

				// Null when every candidate is already claimed or no longer resolves.
				return targetCn;
			}

		}

	}

	/**
	 * True only for the camera, gallery and video package names, the same three that have
	 * system-list fallbacks.
	 */
	private boolean isSystemMatch(String packageName) {
		boolean isMatch = false;
		if (packageName.equals("com.android.app.camera")) {
			isMatch = true;
		} else if (packageName.equals("com.android.gallery3d")) {
			isMatch = true;
		} else if (packageName.equals("com.android.video")) {
			isMatch = true;
		}
		return isMatch;
	}

	/**
	 * Runs its own launcher query on every call and matches on the activity class name, not the
	 * package, returning the first hit in query order. Example: "com.android.gallery3d" yields the
	 * first launcher activity whose class name ends with "Gallery".
	 */
	private ActivityInfo getActivityInfoByPackageName(PackageManager packageManager, String packageName) {
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);

		ActivityInfo activityInfo = null;

		if (packageName.equals("com.android.app.camera")) {
			for (ResolveInfo info : resolveInfoList) {
				if (info.activityInfo.name.contains("camera")) {
					activityInfo = info.activityInfo;
					break;
				}

			}
		} else if (packageName.equals("com.android.gallery3d")) {
			for (ResolveInfo info : resolveInfoList) {
				if (info.activityInfo.name.endsWith("Gallery")) {
					activityInfo = info.activityInfo;
					break;
				}

			}
		} else if (packageName.equals("com.android.video")) {
			for (ResolveInfo info : resolveInfoList) {
				if (info.activityInfo.name.contains("video")) {
					activityInfo = info.activityInfo;
					break;
				}

			}
		} else if (packageName.equals("com.tencent.mm")) {
			for (ResolveInfo info : resolveInfoList) {
				if (info.activityInfo.name.contains("tencent.mm")) {
					activityInfo = info.activityInfo;
					break;
				}

			}
		} else if (packageName.equals("com.tencent.mobileqq")) {
			for (ResolveInfo info : resolveInfoList) {
				if (info.activityInfo.name.contains("qq")) {
					activityInfo = info.activityInfo;
					break;
				}

			}
		}

		return activityInfo;
	}

	/**
	 * A null component is ignored.
	 */
	public void putInHiddenList(ComponentName cn) {
		if (cn != null) {
			String pkgName = cn.getPackageName();
			putInHiddenList(pkgName);
		}
	}

	public void putInHiddenList(String pkgName) {
		// The contains check keeps this path from storing duplicate package names.
		if (!hiddenList.contains(pkgName)) {
			hiddenList.add(pkgName);
		}
	}

}

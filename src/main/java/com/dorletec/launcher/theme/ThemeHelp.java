/*
 * Manages launcher themes. It saves the chosen theme in default shared preferences and lists the
 * themes found in an external-storage folder and an internal cache folder. Applying a theme
 * rewrites the icons of the launcher provider's itemType 0 rows and then sets the wallpaper. Icons
 * are found through a static map from flattened component name to theme resource name. They are
 * loaded from one of three sources chosen by themeType: mipmap resources of a theme package, PNG
 * files in an extracted folder, or app assets. init fills the static map and icon density, so it
 * must run before changeTheme, getThemeResourceName or getFullResIcon.
 */
package com.dorletec.launcher.theme;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.android.launcher3.LauncherProvider;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.Utilities;
import com.dorletec.launcher.xiaohuo.R;
import com.dorletec.utils.RuiFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

public class ThemeHelp {

	/**
	 * Preference keys shared by saveTheme and getThemeInfo; THEME_FILE_PATH holds
	 * ThemeInfo.downloadUrl, which for file themes is the extracted folder path.
	 */
	public static final String THEME_NAME = "themeName";
	public static final String THEME_FILE_PATH = "themeFilePath";
	public static final String THEME_PACKAGE = "themePackage";
	public static final String THEME_TYPE = "themeType";

	/**
	 * Action of the broadcast sent as the last step of changeTheme.
	 */
	public static final String THEME_CHANGED_ACTION = "xiaohuo_theme_changed";

	/**
	 * themeType values; each selects the source that the icon and wallpaper loaders read from.
	 */
	public static final int THEME_TYPE_FILE = 0;
	public static final int THEME_TYPE_APP = 1;
	public static final int THEME_TYPE_ASSET = 2;

	public static final String THEME_PREVIEW_NAME = "preview_theme";

	/**
	 * Resource name of the folder background, used by getThemeFolderBack and loadThemeFolderIcon.
	 */
	public static final String FOLDER_ICON = "folder_icon";

	/**
	 * Maps ComponentName.flattenToString() to a theme resource name; stays null until init runs.
	 */
	private static HashMap<String, String> themeContainers;
	private static PackageManager packageManager;
	/**
	 * Launcher large-icon density from ActivityManager, passed to getDrawableForDensity in
	 * getFullResIcon.
	 */
	private static int mIconDpi;

	/**
	 * Only the first call does any work, because the null check on the map guards it; later calls
	 * with another context change nothing.
	 */
	public static void init(Context context) {
		if (themeContainers == null) {
			packageManager = context.getPackageManager();
			themeContainers = LauncherProvider.queryThemeResource(context);
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			mIconDpi = am.getLauncherLargeIconDensity();
		}

	}

	/**
	 * The type is always written, while each null string field is removed so a value left by the
	 * previous theme cannot survive; commit writes synchronously before returning.
	 */
	public static void saveTheme(Context context, ThemeInfo info) {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(THEME_TYPE, info.themeType);
		if (info.downloadUrl != null) {
			edit.putString(THEME_FILE_PATH, info.downloadUrl);
		} else {
			edit.remove(THEME_FILE_PATH);
		}

		if (info.name != null) {
			edit.putString(THEME_NAME, info.name);
		} else {
			edit.remove(THEME_NAME);
		}

		if (info.packageName != null) {
			edit.putString(THEME_PACKAGE, info.packageName);
		} else {
			edit.remove(THEME_PACKAGE);
		}

		edit.commit();
	}

	/**
	 * With nothing saved this gives type APP and null name, package and path.
	 */
	public static ThemeInfo getThemeInfo(Context context) {
		ThemeInfo info = new ThemeInfo();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		info.themeType = sp.getInt(THEME_TYPE, THEME_TYPE_APP);
		info.name = sp.getString(THEME_NAME, null);
		info.packageName = sp.getString(THEME_PACKAGE, null);
		info.downloadUrl = sp.getString(THEME_FILE_PATH, null);
		return info;
	}

	/**
	 * The default theme is an APP theme whose package is this launcher's own package.
	 */
	public static void saveDefaultTheme(Context context) {
		ThemeInfo info = new ThemeInfo();
		info.themeType = ThemeHelp.THEME_TYPE_APP;
		info.packageName = context.getPackageName();
		info.name = context.getResources().getString(R.string.default_theme_name);
		saveTheme(context, info);
	}

	/**
	 * The built-in entry listed first by getThemeInfos; id -1 is also the value resolveThemePathId
	 * gives to unparseable folder names.
	 */
	public static ThemeInfo getDefaultTheme(Context context) {

		ThemeInfo info = new ThemeInfo();
		info.loadState = 1;
		info.themeType = ThemeHelp.THEME_TYPE_APP;
		info.packageName = context.getPackageName();
		info.name = context.getResources().getString(R.string.default_theme_name);
		info.previewLists = new ArrayList<String>();
		info.previewLists.add("preview_00");
		info.previewLists.add("preview_01");
		info.previewLists.add("preview_02");
		info.previewLists.add("preview_03");
		info.id = -1;
		info.author = "官方";
		return info;
	}

	/**
	 * Backgrounds use the variant without Utilities.createIconBitmap, so the bitmap comes back as
	 * stored in the theme.
	 */
	public static Bitmap getThemeIconBack(Context context, ThemeInfo info) {
		return loadThemeIconWithoutRuiType(context, info, "icon_background_theme");
	}

	public static Bitmap getThemeFolderBack(Context context, ThemeInfo info) {
		return loadThemeIconWithoutRuiType(context, info, ThemeHelp.FOLDER_ICON);
	}

	// 分享按钮
	public static Bitmap getThemeSharedBack(Context context, ThemeInfo info) {
		// Unlike the background getters, these pass the image through Utilities.createIconBitmap
		// like any app icon.
		return loadThemeIcon(context, info, "share_theme");
	}

	public static Bitmap getThemeRecentlyInstallBack(Context context, ThemeInfo info) {
		return loadThemeIcon(context, info, "recent_app_theme");
	}

	// 桌面设置
	public static Bitmap getThemeDesktopSettingBack(Context context, ThemeInfo info) {
		return loadThemeIcon(context, info, "desktop_settings_theme");
	}

	// 品质应用
	public static Bitmap getThemeQualityAppBack(Context context, ThemeInfo info) {
		return loadThemeIcon(context, info, "recommend_theme");
	}

	// 主题设置
	public static Bitmap getThemeSettingThemeBack(Context context, ThemeInfo info) {
		return loadThemeIcon(context, info, "theme_theme");
	}

	// 清理背景
	public static Bitmap getThemeClearBg(Context context, ThemeInfo info) {
		return loadThemeIcon(context, info, "clear_bg_theme");
	}

	// 清理进度
	public static Bitmap getThemeClearProgress(Context context, ThemeInfo info) {
		return loadThemeIconWithoutRuiType(context, info, "clear_progress_theme");
	}

	/**
	 * Builds the list: the default theme first, then the scanned file themes. It then flags only
	 * the first entry matching the saved theme, by path for FILE and by package for APP; for
	 * example a saved APP theme with this launcher's package marks index 0. An ASSET selection
	 * flags nothing.
	 */
	public static ArrayList<ThemeInfo> getThemeInfos(Context context) {
		ArrayList<ThemeInfo> datas = new ArrayList<ThemeInfo>();
		datas.add(getDefaultTheme(context));
		getThemeFileModeInfos(context, datas);
		ThemeInfo currentInfo = getThemeInfo(context);
		int type = currentInfo.themeType;
		String url = currentInfo.downloadUrl;
		String packageName = currentInfo.packageName;
		int size = datas.size();
		switch (type) {
		case THEME_TYPE_FILE:
			for (int i = 0; i < size; i++) {
				ThemeInfo info = datas.get(i);
				if (url.equals(info.downloadUrl)) {
					info.isUsed = true;
					break;
				}
			}
			break;
		case THEME_TYPE_APP:
			for (int i = 0; i < size; i++) {
				ThemeInfo info = datas.get(i);
				if (packageName.equals(info.packageName)) {
					info.isUsed = true;
					break;
				}
			}
			break;
		case THEME_TYPE_ASSET:

			break;
		}
		return datas;
	}

	/**
	 * Scans two roots. In the external theme root only directories count; in the internal cache
	 * folder every entry is tried. An entry is added only when ThemeInfo.loadFileTheme accepts it.
	 */
	public static void getThemeFileModeInfos(Context context, ArrayList<ThemeInfo> datas) {
		File rootFile = getThemeExternalCacheFolder();
		File[] files;
		int length;
		if (rootFile.exists()) {
			files = rootFile.listFiles();
			length = files.length;
			for (int i = 0; i < length; i++) {
				if (files[i].isDirectory()) {
					ThemeInfo info = new ThemeInfo();
					info.themeType = ThemeHelp.THEME_TYPE_FILE;
					info.loadState = 1;
					info.downloadUrl = files[i].getAbsolutePath();
					// The id comes from the folder name, so "theme_42" gives 42.
					info.id = resolveThemePathId(files[i].getName());
					if (ThemeInfo.loadFileTheme(info)) {
						datas.add(info);
					}
				}
			}
		}

		rootFile = ThemeHelp.getThemeCacheFolder();
		if (rootFile.exists()) {
			files = rootFile.listFiles();
			length = files.length;
			for (int i = 0; i < length; i++) {

				ThemeInfo info = new ThemeInfo();
				info.themeType = ThemeHelp.THEME_TYPE_FILE;
				info.loadState = 1;
				info.downloadUrl = files[i].getAbsolutePath();
				info.id = resolveThemePathId(files[i].getName());

				if (ThemeInfo.loadFileTheme(info)) {
					datas.add(info);
				}
			}
		}
	}

	/**
	 * substring(6) drops the six-character "theme_" prefix: "theme_42" gives 42, "theme_x" gives
	 * -1 through the swallowed parse exception, and any other name also gives -1.
	 */
	private static int resolveThemePathId(String themePath) {
		int id = -1;

		if (themePath != null) {
			if (themePath.startsWith("theme_")) {
				try {
					String idStr = themePath.substring(6);
					id = Integer.parseInt(idStr);
				} catch (Exception e) {
				}
			}
		}

		return id;
	}

	/**
	 * Order matters. Start callback, save the theme, reset previously themed rows, re-theme each
	 * itemType 0 row, set the wallpaper, finish callback, then broadcast so listeners reload only
	 * after every row is written.
	 */
	public static void changeTheme(Context context, ThemeInfo info, ThemeChangeCallback callback) {
		callback.onThemeChangeStart(info);
		saveTheme(context, info);

		HashMap<String, String> containers = ThemeHelp.themeContainers;

		ContentResolver provider = context.getContentResolver();
		ContentValues values = new ContentValues();
		// Rows holding a theme icon (iconType 3) go back to iconType 0 first; rows that get an
		// icon from the new theme are set to 3 again inside the loop.
		values.put("iconType", 0);
		provider.update(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, values, "itemType=? and iconType=?",
				new String[] { "0", "3" });

		Cursor cursor = provider.query(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, new String[] { "intent",
				"_id" }, "itemType=?", new String[] { "0" }, null);
		try {
			if (cursor.moveToFirst()) {
				int count = cursor.getCount();
				int index = 0;
				final int idxIntent = cursor.getColumnIndex("intent");
				final int idxId = cursor.getColumnIndex("_id");
				do {
					// values is reused for every row, so it is cleared to write only this row's
					// icon and iconType.
					values.clear();
					String intentDescription = cursor.getString(idxIntent);
					final int id = cursor.getInt(idxId);

					try {
						Intent intent = Intent.parseUri(intentDescription, 0);
						ComponentName name = intent.getComponent();
						// A component with no mapping gives a null name, loadThemeIcon then
						// returns null, and the row is left as reset above.
						String themeResourceName = containers.get(name.flattenToString());
						Bitmap bitmap = loadThemeIcon(context, info, themeResourceName);
						if (bitmap != null) {
							ShortcutInfo.writeBitmap(values, bitmap);
							values.put("iconType", 3);
							provider.update(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, values, "_id = ?",
									new String[] { id + "" });
						}
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					index++;
					// Integer percentage of rows handled; with 3 rows the callback gets 33, 66 and
					// 100. With no rows, moveToFirst fails and no progress is reported.
					int progress = index * 100 / count;
					callback.onThemeChangeProgress(info, progress);
				} while (cursor.moveToNext());

			}
		} finally {
			cursor.close();
		}

		ThemeHelp.changeThemeWallpaper(context, info);

		callback.onThemeChangeFinish(info);

		Intent intent = new Intent(ThemeHelp.THEME_CHANGED_ACTION);
		context.sendBroadcast(intent);

	}

	/**
	 * FILE themes read wallpaper.jpg from the theme folder; APP themes use the "wallpaper"
	 * drawable of the theme package. Failures are only printed, leaving the wallpaper unchanged,
	 * and ASSET themes have no case here.
	 */
	public static void changeThemeWallpaper(Context context, ThemeInfo info) {
		switch (info.themeType) {
		case ThemeHelp.THEME_TYPE_FILE:
			WallpaperManager wpm = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);
			try (FileInputStream in = new FileInputStream(new File(info.downloadUrl + File.separator + "wallpaper.jpg"))) {
				wpm.setStream(in);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case ThemeHelp.THEME_TYPE_APP:
			try {
				// The WallpaperManager comes from a context created for the theme package, and the
				// resource id is looked up in that package's resources.
				wpm = (WallpaperManager) context.createPackageContext(info.packageName,
						Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY)
						.getSystemService(Context.WALLPAPER_SERVICE);

				String packageName = info.packageName;
				PackageManager pm = context.getPackageManager();
				Resources res = pm.getResourcesForApplication(packageName);
				int id = res.getIdentifier("wallpaper", "drawable", packageName);
				wpm.setResource(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Returns null for components without a mapping; reads the map filled by init.
	 */
	public static String getThemeResourceName(ComponentName cn) {
		return themeContainers.get(cn.flattenToString());
	}

	public static Bitmap loadThemeIcon(Context context, ThemeInfo info, ComponentName componentName) {
		String themeResourceName = getThemeResourceName(componentName);
		return loadThemeIcon(context, info, themeResourceName);
	}

	/**
	 * Returns null for a null name or an unlisted type. APP looks up a mipmap in the theme
	 * package, FILE decodes <folder>/<name>.png, and ASSET opens that same relative path from this
	 * app's assets.
	 */
	public static Bitmap loadThemeIconWithoutRuiType(Context context, ThemeInfo info, String themeResourceName) {
		Bitmap ret = null;
		if (themeResourceName == null) {
			ret = null;
		} else {
			int themeType = info.themeType;
			switch (themeType) {
			case ThemeHelp.THEME_TYPE_APP:
				String packageName = info.packageName;
				PackageManager pm = context.getPackageManager();
				try {
					Resources res = pm.getResourcesForApplication(packageName);
					if (res != null) {
						int id = res.getIdentifier(themeResourceName, "mipmap", packageName);
						// getIdentifier returns 0 when no such resource exists, so no icon is
						// loaded then.
						if (id > 0) {
							// getFullResIcon falls back to the system default app icon when the
							// density load fails.
							ret = ((BitmapDrawable) getFullResIcon(res, id)).getBitmap();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ThemeHelp.THEME_TYPE_FILE:
				String filePath = info.downloadUrl;
				String iconPath = filePath + File.separator + themeResourceName + ".png";
				ret = BitmapFactory.decodeFile(iconPath);
				break;
			case ThemeHelp.THEME_TYPE_ASSET:
				filePath = info.downloadUrl;
				iconPath = filePath + File.separator + themeResourceName + ".png";
				InputStream is = null;
				try {
					is = context.getAssets().open(iconPath);
					ret = BitmapFactory.decodeStream(is);
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					// The stream is closed even when decoding throws; a failed open leaves it
					// null.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
		}
		return ret;
	}

	/**
	 * Same lookup as loadThemeIconWithoutRuiType, but the result goes through
	 * Utilities.createIconBitmap; a missing FILE png returns null before that call.
	 */
	public static Bitmap loadThemeIcon(Context context, ThemeInfo info, String themeResourceName) {
		Bitmap ret = null;
		if (themeResourceName == null) {
			ret = null;
		} else {
			int themeType = info.themeType;
			switch (themeType) {
			case ThemeHelp.THEME_TYPE_APP:
				String packageName = info.packageName;
				PackageManager pm = context.getPackageManager();
				try {
					Resources res = pm.getResourcesForApplication(packageName);
					if (res != null) {
						int id = res.getIdentifier(themeResourceName, "mipmap", packageName);
						// getIdentifier gives 0 for a missing resource, which leaves ret null.
						if (id != 0) {
							ret = Utilities.createIconBitmap(getFullResIcon(res, id), context);
						}
					}
				} catch (Exception e) {
					// Any failure, such as the theme package not being installed, only prints a
					// message and leaves the result null.
					System.out.println("未找到资源");
				}
				break;
			case ThemeHelp.THEME_TYPE_FILE:
				String filePath = info.downloadUrl;
				String iconPath = filePath + File.separator + themeResourceName + ".png";
				Bitmap iconBitmap = BitmapFactory.decodeFile(iconPath);
				if (iconBitmap != null) {
					ret = Utilities.createIconBitmap(iconBitmap, context);
				}
				break;
			case ThemeHelp.THEME_TYPE_ASSET:
				filePath = info.downloadUrl;
				iconPath = filePath + File.separator + themeResourceName + ".png";
				InputStream is = null;
				try {
					is = context.getAssets().open(iconPath);
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					ret = Utilities.createIconBitmap(bitmap, context);
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
		}

		return ret;
	}

	/**
	 * componentName is ignored: every caller gets the processed FOLDER_ICON image of the theme.
	 */
	public static Bitmap loadThemeFolderIcon(Context context, ThemeInfo info, ComponentName componentName) {
		return loadThemeIcon(context, info, FOLDER_ICON);
	}

	/**
	 * From API level 11 the default icon is read from mipmap, before that from drawable.
	 */
	public static Drawable getFullResDefaultActivityIcon() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return getFullResIcon(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
		} else {
			return getFullResIcon(Resources.getSystem(), android.R.drawable.sym_def_app_icon);
		}
	}

	/**
	 * Loads at the density init stored when the platform supports density selection. A missing
	 * resource is swallowed, so the result falls back to the system default icon instead of null.
	 */
	public static Drawable getFullResIcon(Resources resources, int iconId) {
		Drawable d = null;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				d = resources.getDrawableForDensity(iconId, mIconDpi);
			} else {
				d = resources.getDrawable(iconId);
			}
		} catch (Resources.NotFoundException e) {
		}

		return (d != null) ? d : getFullResDefaultActivityIcon();
	}

	/**
	 * Prefers the external archive folder whenever the sd card is mounted, otherwise uses the
	 * internal cache folder.
	 */
	public static File getThemeCompressionValidFolder() {
		File zipFolder;
		// 优先使用磁盘空间
		if (RuiFileUtil.isSdcardMounted()) {
			zipFolder = getThemeCompressionExternalCacheFolder();
		} else {
			zipFolder = getThemeCompressionCacheFolder();
			if (!zipFolder.exists()) {
				zipFolder.mkdirs();
				RuiFileUtil.changeFileMode(zipFolder, "771");
			}
		}
		return zipFolder;
	}

	/**
	 * Same external-first rule as for archives, but for extracted theme folders.
	 */
	public static File getThemeValidFolder() {
		File themeFolder;
		// 优先使用磁盘空间
		if (RuiFileUtil.isSdcardMounted()) {
			themeFolder = getThemeExternalCacheFolder();
		} else {
			themeFolder = getThemeCacheFolder();
			if (!themeFolder.exists()) {
				themeFolder.mkdirs();
				RuiFileUtil.changeFileMode(themeFolder, "771");
			}
		}
		return themeFolder;
	}

	/**
	 * Internal archive folder under RuiFileUtil.getCacheDir(), created on first use.
	 */
	public static File getThemeCompressionCacheFolder() {
		File cacheDir = RuiFileUtil.getCacheDir();
		File file = new File(cacheDir, "theme_compression");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * These paths are computed once at class load from the external storage directory.
	 */
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String THEME_FILE_ROOT_PATH = SDCARD_PATH + "/xiaohuo/theme";
	public static final String THEME_COMPRESSION_ROOT_PATH = SDCARD_PATH + "/xiaohuo/theme_compression";
	public static final String THEME_PREVIEW_PATH = SDCARD_PATH + "/xiaohuo/theme_preview";

	/**
	 * Each folder getter creates its folder if missing, so callers can list or write into it
	 * directly.
	 */
	public static File getThemeCompressionExternalCacheFolder() {

		File file = new File(THEME_COMPRESSION_ROOT_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public static File getThemeCacheFolder() {
		File cacheDir = RuiFileUtil.getCacheDir();
		File file = new File(cacheDir, "theme");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public static File getThemeExternalCacheFolder() {
		File file = new File(THEME_FILE_ROOT_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * 获取要缓存主题的路径
	 */
	public static File getThemeFile(int id) {
		File themeFolder = getThemeValidFolder();
		return new File(themeFolder, generateThemeFolderName(id));
	}

	/**
	 * Text after the last dot, so ".../t.rar" gives "rar"; with no dot, lastIndexOf returns -1 and
	 * the whole string comes back.
	 */
	private static final String getSuffixFromUrl(String url) {
		return url.substring(url.lastIndexOf(".") + 1);
	}

	/**
	 * 获取要缓存主題壓縮包的路徑
	 */
	public static File getThemeCompressionFile(String url, int id) {
		// For url ".../t.zip" and id 7 this names theme_7.zip in the archive folder chosen by
		// mount state.
		File themeZipFolder = getThemeCompressionValidFolder();
		String suffix = getSuffixFromUrl(url);
		return new File(themeZipFolder, generateThemeCompressionFolderName(id, suffix));
	}

	/**
	 * 生成主題的壓縮包名
	 */
	public static String generateThemeCompressionFolderName(int id, String suffix) {
		return "theme_" + id + "." + suffix;
	}

	/**
	 * 生成主題路徑
	 */
	public static String generateThemeFolderName(int id) {
		return "theme_" + id;
	}

	/**
	 * 从默认目录获取主题的压缩包
	 */
	public static File findThemeCompressionFileById(int id) {
		// Search order: external zip, external rar, internal zip, internal rar; null when none
		// exists.
		File cacheFolder = getThemeCompressionExternalCacheFolder();
		File file = new File(cacheFolder, generateThemeCompressionFolderName(id, "zip"));
		if (!file.exists()) {
			file = new File(cacheFolder, generateThemeCompressionFolderName(id, "rar"));
			if (!file.exists()) {
				cacheFolder = getThemeCompressionCacheFolder();
				file = new File(cacheFolder, generateThemeCompressionFolderName(id, "zip"));
				if (!file.exists()) {
					file = new File(cacheFolder, generateThemeCompressionFolderName(id, "rar"));
					if (!file.exists()) {
						file = null;
					}
				}
			}
		}
		return file;
	}

	/**
	 * 从默认目录获取主题
	 */
	public static File findThemeFileById(int id) {
		// External folder is checked before the internal cache; null when neither has theme_<id>.
		File themeCacheFolder = getThemeExternalCacheFolder();
		File themeFile = new File(themeCacheFolder, generateThemeFolderName(id));
		if (!themeFile.exists()) {
			themeCacheFolder = getThemeCacheFolder();
			themeFile = new File(themeCacheFolder, generateThemeFolderName(id));
			if (!themeFile.exists()) {
				themeFile = null;
			}
		}
		return themeFile;
	}

	/**
	 * 预览主题路径
	 */
	public static File getThemePreviewCacheFolder() {
		File folder = new File(RuiFileUtil.getCacheDir(), "theme_preview");
		if (!folder.exists()) {
			folder.mkdirs();
		}

		return folder;
	}

	/**
	 * 预览主题路径外部
	 */
	public static File getThemePreviewExternalCacheFolder() {

		File file = new File(THEME_PREVIEW_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * 期待写入的预览文件路径
	 */
	public static File getThemePreviewFile(ThemeInfo info, int previewIndex) {
		// The write target follows the mount state, while the file name comes from
		// ThemeInfo.getThemePreviewFileName.
		File file;
		if (RuiFileUtil.isSdcardMounted()) {
			file = new File(getThemePreviewExternalCacheFolder(), info.getThemePreviewFileName(previewIndex));
		} else {
			file = new File(getThemePreviewCacheFolder(), info.getThemePreviewFileName(previewIndex));
		}
		return file;
	}

	/**
	 * 寻找预览主题的文件
	 */
	public static File findThemePreviewFile(ThemeInfo info, int previewIndex) {
		File file;
		// Looks in the external folder first whatever the mount state, then the internal one; null
		// when neither holds the file.
		file = new File(getThemePreviewExternalCacheFolder(), info.getThemePreviewFileName(previewIndex));
		if (!file.exists()) {
			file = new File(getThemePreviewCacheFolder(), info.getThemePreviewFileName(previewIndex));
			if (!file.exists()) {
				file = null;
			}
		}
		return file;
	}

	/**
	 * changeTheme calls these on its own thread in order: start, progress once per itemType 0 row,
	 * then finish before the broadcast.
	 */
	public interface ThemeChangeCallback {
		public void onThemeChangeStart(ThemeInfo info);

		public void onThemeChangeProgress(ThemeInfo info, int progress);

		public void onThemeChangeFinish(ThemeInfo info);
	}
}

/*
 * Builds database rows that place a fixed set of common system apps into a launcher folder. A
 * lazily created singleton parses the hard-coded component strings once into ComponentNames.
 * getFolderContentValues then resolves each one against the PackageManager in three steps: the
 * exact component, then the canonical package name, then a keyword search over launcher
 * activities. Entries still unresolved are skipped. Each remaining app becomes a ContentValues row
 * carrying the folder id, an optional themed icon, a launch intent, a label, a 1x1 cell and a
 * fresh id from the launcher provider.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.util.Log;

import com.dorletec.launcher.theme.ThemeHelp;

import java.util.ArrayList;
import java.util.List;

public class CommonAppManager {
	private String TAG = CommonAppManager.class.getSimpleName();
	private boolean DEBUG = false;
	private Context context;
    private LauncherProvider sProvider;
    /**
     * Each entry is a flattened "package/class" ComponentName; the array order sets the order of
     * the rows returned for the folder.
     */
    private String[] commonCnArray = new String[]{
            "com.android.calculator2/com.android.calculator2.Calculator", //计算器
            "com.android.deskclock/com.android.deskclock.DeskClock", //时钟
            "com.android.settings/com.android.settings.Settings", //设置
            "com.android.calendar/com.android.calendar.LaunchActivity", //日历
            "com.android.music/com.android.music.MusicBrowserActivity", //音乐
    };
    /**
     * Parsed form of commonCnArray, filled once by the constructor and read by
     * getFolderContentValues.
     */
    private ArrayList<ComponentName> commonList = new ArrayList<ComponentName>();

    private static CommonAppManager commonAppManager;
    
    /**
     * Keeps the first caller's Context and the launcher provider for the singleton's lifetime, and
     * parses every component string into commonList.
     */
    private CommonAppManager(Context context){
        if (commonList.size() == 0) {
        	this.context = context;
            sProvider = LauncherAppState.getInstance().getLauncherProvider();

            for (int i = 0; i < commonCnArray.length; i++) {
                 ComponentName cnName = ComponentName.unflattenFromString(commonCnArray[i]);
                 commonList.add(cnName);
            }
        }
    }
    
    /**
     * Not synchronized. Later calls ignore their Context argument and return the instance built
     * with the first one.
     */
    public static CommonAppManager getInstance(Context c){
    	if (commonAppManager == null) {
    		commonAppManager = new CommonAppManager(c);
		}
    	return commonAppManager;
    }

    public ArrayList<ContentValues> getFolderContentValues(long folderId) {
        ArrayList<ContentValues> valueList = new ArrayList<ContentValues>();
        PackageManager pm = context.getPackageManager();
        // A single intent is reused for every row; its component is set again before each toUri
        // call, so each row's intent names its own app.
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        for (int k = 0; k < commonList.size(); k++) {
            ComponentName cn = commonList.get(k);
            String c = cn.getPackageName();
            String classz = cn.getClassName();
            ActivityInfo info = null;
            try {
                cn = new ComponentName(c, classz);
                info = pm.getActivityInfo(cn, 0);
                mainIntent.setComponent(cn);
            } catch (NameNotFoundException nnfe) {
                try {
                    // Second attempt: maps the current package name to its canonical name and
                    // retries with the same class name.
                    String[] packages = pm.currentToCanonicalPackageNames(new String[]{c});
                    cn = new ComponentName(packages[0], classz);
                    info = pm.getActivityInfo(cn, 0);
                    mainIntent.setComponent(cn);
                } catch (NameNotFoundException e) {
                    if (DEBUG) Log.w(TAG, "Unable to add favorite: " + c + "/" + classz, e);
                    // Last resort: a keyword match among launcher activities. Apps with no match
                    // are left out of the result.
                    info = getActivityInfoByPackageName(pm, c);
                    if (info == null) continue;
                    cn = new ComponentName(info.packageName, info.name);
                    mainIntent.setComponent(cn);
                }
            }
            if (DEBUG) Log.v(TAG, "cn=" + cn);
            ContentValues values = new ContentValues();

            values.put(LauncherSettings.Favorites.CONTAINER, folderId);
            Bitmap icon = ThemeHelp.loadThemeIcon(context, LauncherAppState.getInstance().getThemeInfo(), cn);
            // The value 3 is written to ICON_TYPE only when a themed bitmap loaded; otherwise the
            // row has no icon fields.
            if (icon != null) {
                values.put(LauncherSettings.Favorites.ICON_TYPE, 3);
                ShortcutInfo.writeBitmap(values, icon);
            }
            mainIntent.setComponent(cn);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            values.put(LauncherSettings.Favorites.INTENT, mainIntent.toUri(0));

            // Re-queries the final component. If that fails, the earlier info is kept, and in
            // every branch above it is the one that produced cn, so loadLabel still has a value.
            try {
                info = pm.getActivityInfo(cn, 0);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            values.put(LauncherSettings.Favorites.TITLE, info.loadLabel(pm).toString());
            values.put(LauncherSettings.Favorites.ITEM_TYPE, LauncherSettings.Favorites.ITEM_TYPE_APPLICATION);
            // Every row gets cell (1,1) with a 1x1 span; nothing here distinguishes positions
            // between items.
            values.put(LauncherSettings.Favorites.CELLX, 1);
            values.put(LauncherSettings.Favorites.CELLY, 1);
            values.put(LauncherSettings.Favorites.SPANX, 1);
            values.put(LauncherSettings.Favorites.SPANY, 1);
            // Each row takes a new id from the provider, so repeated calls allocate new ids each
            // time.
            values.put(LauncherSettings.Favorites._ID, sProvider.generateNewItemId());
            valueList.add(values);
        }
        return valueList;
    }

    /*
    *在系统启动器应用中按包名特征查找对应的activity
    */
    private ActivityInfo getActivityInfoByPackageName(PackageManager packageManager, String packageName) {
        // Handles only the package names tested below. For each one it returns the first launcher
        // activity, in queryIntentActivities order, whose package name contains the keyword; for
        // camera and gallery it tests the activity class name instead. Any other package, or no
        // match, returns null. Matching is case-sensitive, so a package containing "Calculator"
        // would not match "calculator".
        ActivityInfo resultInfo = null;
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
        //计算器
        if (packageName.equals("com.android.calculator2")) {
            for (ResolveInfo info : apps) {
                if (info.activityInfo.packageName.contains("calculator")) {
                    resultInfo = info.activityInfo;
                    break;
                }
            }
            //时钟
        } else if (packageName.equals("com.android.deskclock")) {
            for (ResolveInfo info : apps) {
                if (info.activityInfo.packageName.contains("clock")) {
                    resultInfo = info.activityInfo;
                    break;
                }
            }
            //设置
        } else if (packageName.equals("com.android.settings")) {
            for (ResolveInfo info : apps) {
                if (info.activityInfo.packageName.contains("settings")) {
                    resultInfo = info.activityInfo;
                    break;
                }
            }
            //日历
        } else if (packageName.equals("com.android.calendar")) {
            for (ResolveInfo info : apps) {
                if (info.activityInfo.packageName.contains("calendar")) {
                    resultInfo = info.activityInfo;
                    break;
                }
            }
            //相机
        } else if (packageName.equals("com.android.app.camera")) {
            for (ResolveInfo info : apps) {
                if (info.activityInfo.name.contains("camera")) {
                    resultInfo = info.activityInfo;
                    break;
                }
            }
            //相册
        } else if (packageName.equals("com.android.gallery3d")) {
            for (ResolveInfo info : apps) {
                if (info.activityInfo.name.endsWith("Gallery")) {
                    resultInfo = info.activityInfo;
                    break;
                }
            }
            //音乐
        }else if (packageName.equals("com.android.music")) {
            for (ResolveInfo info : apps) {
                if (info.activityInfo.packageName.contains("music")) {
                    resultInfo = info.activityInfo;
                    break;
                }
            }
        }

        return resultInfo;
    }
    
}

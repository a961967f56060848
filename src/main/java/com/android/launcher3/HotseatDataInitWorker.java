/*
 * Writes the default hotseat shortcuts into the launcher's favorites table while the database is
 * set up. On phones, init fills fixed slots 0 to 3 with dialer, contacts, messaging and browser:
 * each slot first tries a known stock component and otherwise an installed app whose label
 * contains a localized string. On other devices up to eight label searches fill consecutive slots.
 * Every row goes into "favorites" with container -101, the slot in the "screen" column and a new
 * id from the LauncherProvider. The caller's ContentValues and Intent are reused for every row,
 * each insert overwriting the Intent's component and flags before serializing it with toUri.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.dorletec.launcher.xiaohuo.R;

import java.util.List;

public class HotseatDataInitWorker {
    
    private static final String TAG = "Launcher.HotseatDataInitWorker";

    /**
     * Assigned in init; both insert helpers use it for new ids, so they only work after init has
     * started.
     */
    private LauncherProvider provider;
    
	@SuppressWarnings("deprecation")
    public void init(SQLiteDatabase db, ContentValues values, Intent mResManager) {
		
	    LauncherAppState app = LauncherAppState.getInstance();
	    DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
		provider = LauncherAppState.getLauncherProvider();
		PackageManager packageManager = app.getContext().getPackageManager();
		// The full installed-package list, scanned in order by every label search.
		List<PackageInfo> packages = packageManager.getInstalledPackages(0);
		
		Context context = app.getContext();

        // Phone slots are fixed, so a slot whose lookups all fail stays empty and the slots after
        // it keep their numbers.
        if (grid.isPhone()) {
            // On API 17 the dialer activity is looked for in the contacts package, and the label
            // fallback tries a second string if the first finds nothing.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1){                
                if(appExist(packageManager, "com.android.contacts", "com.android.contacts.activities.DialtactsActivity")){
                    addAppShortcut(db, values, 0, "com.android.contacts", "com.android.contacts.activities.DialtactsActivity", packageManager, mResManager);
                }
                else{
                    boolean find = searchSpecialApp(context.getString(R.string.hotseat_dial), 0, packages, packageManager, db, values, mResManager);
                    if(!find){
                        searchSpecialApp(context.getString(R.string.hotseat_dial2), 0, packages, packageManager, db, values, mResManager);
                    }
                }
            }
            else{
                if(appExist(packageManager, "com.android.dialer", "com.android.dialer.DialtactsActivity")){
                    addAppShortcut(db, values, 0, "com.android.dialer", "com.android.dialer.DialtactsActivity", packageManager, mResManager);
                }
                else{
                    searchSpecialApp(context.getString(R.string.hotseat_dial), 0, packages, packageManager, db, values, mResManager);
                }
            }
            
            if(appExist(packageManager, "com.android.contacts", "com.android.contacts.activities.PeopleActivity")){
                addAppShortcut(db, values, 1, "com.android.contacts", "com.android.contacts.activities.PeopleActivity", packageManager, mResManager);
            }
            else{
                searchSpecialApp(context.getString(R.string.hotseat_contact), 1, packages, packageManager, db, values, mResManager);
            }
            
            if(appExist(packageManager, "com.android.mms", "com.android.mms.ui.ConversationList")){
                addAppShortcut(db, values, 2, "com.android.mms", "com.android.mms.ui.ConversationList", packageManager, mResManager);
            }
            else{
                searchSpecialApp(context.getString(R.string.hotseat_message), 2, packages, packageManager, db, values, mResManager);
            }
            
            if(appExist(packageManager, "com.android.browser", "com.android.browser.BrowserActivity")){
                addAppShortcut(db, values, 3, "com.android.browser", "com.android.browser.BrowserActivity", packageManager, mResManager);
            }
            else{
                searchSpecialApp(context.getString(R.string.hotseat_browser), 3, packages, packageManager, db, values, mResManager);
            }
            
        } else {
            // Example: if no app label contains the settings string, the gallery match takes slot
            // 0 instead of 1, so the slots stay contiguous.
            int index = 0;
            if(searchSpecialApp(context.getString(R.string.hotseat_setting), index,packages, packageManager, db, values, mResManager)){
                index++;
            }
            
            if(searchSpecialApp(context.getString(R.string.hotseat_gallery), index,packages, packageManager, db, values, mResManager)){
                index++;
            }
            
            if(searchSpecialApp(context.getString(R.string.hotseat_camera), index,packages, packageManager, db, values, mResManager)){
                index++;
            }
            
            if(searchSpecialApp(context.getString(R.string.hotseat_browser), index,packages, packageManager, db, values, mResManager)){
                index++;
            }
            
            if(searchSpecialApp(context.getString(R.string.hotseat_music), index,packages, packageManager, db, values, mResManager)){
                index++;
            }
            
            if(searchSpecialApp(context.getString(R.string.hotseat_email), index, packages, packageManager, db, values, mResManager)){
                index++;
            }
            
            if(searchSpecialApp(context.getString(R.string.hotseat_contact), index, packages, packageManager, db, values, mResManager)){
                index++;
            }
            
            // This search matches a literal label rather than a string resource.
            if(searchSpecialApp("QQ", index, packages, packageManager, db, values, mResManager)){
                index++;
            }
        }
    }
	
	/**
	 * Only NameNotFoundException is caught; it is printed and the result is false.
	 */
	private boolean appExist(PackageManager packageManager, String packageName, String className){
	    boolean isExist = false;
	    ComponentName cn = new ComponentName(packageName, className);
	    ActivityInfo info = null;
	    try {
            info = packageManager.getActivityInfo(cn, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
	    if(info != null){
	        isExist = true;
	    }
	    return isExist;
	}
	
	/**
	 * Returns the inserted row id, or -1 when the component cannot be resolved under its own or
	 * canonical package name, or when the insert fails.
	 */
	@SuppressWarnings("deprecation")
    private long addAppShortcut(SQLiteDatabase db, final ContentValues values,
			int screen, String packageName, String className,
			PackageManager packageManager, Intent intent) {				
		ActivityInfo info = null;
		ComponentName cn;
		try {
			cn = new ComponentName(packageName, className);
			info = packageManager.getActivityInfo(cn, 0);
		} catch (PackageManager.NameNotFoundException nnfe) {
			// Maps a possibly renamed package to its canonical name and retries once with the same
			// class.
			String[] packages = packageManager
					.currentToCanonicalPackageNames(new String[] { packageName });
			cn = new ComponentName(packages[0], className);
			try {
				info = packageManager.getActivityInfo(cn, 0);
			} catch (PackageManager.NameNotFoundException e) {
				Log.w(TAG, "Unable to add favorite: " + packageName + "/"
						+ className, e);
				return -1;
			}
		}

		// Clears columns left over from the previous row, since the same ContentValues is shared
		// across calls.
		values.clear();
		// -101: hotseat container
		final int container = -101;
		final int mscreen = screen;

		// Changes the caller's Intent in place; its URI form, with this component and these flags,
		// is what gets stored.
		intent.setComponent(cn);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		values.put("container", container);
		values.put("screen", mscreen);
		values.put("intent", intent.toUri(0));
		// The title comes from the activity's label, which may differ from the application label
		// used in label searches.
		String title = info.loadLabel(packageManager).toString();
		values.put("title", title);
		values.put("itemType", 0);
		values.put("spanX", 1);
		values.put("spanY", 1);

		final long itemId = provider.generateNewItemId();
		values.put("_id", itemId);

        // A negative result from dbInsertAndCheck means no row was written, and -1 is returned in
        // place of the id.
        if (LauncherProvider.dbInsertAndCheck(db, "favorites", null, values) < 0) {
			return -1;
		}
		return itemId;
	}
	
	/**
	 * Finds the first installed package whose application label contains appName as a
	 * case-sensitive substring and inserts it at slot index. It returns true only if a row was
	 * inserted.
	 */
	@SuppressWarnings("deprecation")
    private boolean searchSpecialApp(String appName, int index, List<PackageInfo> packages, PackageManager packageManager, SQLiteDatabase db, ContentValues values, Intent intent) {
		for (int i = 0; i < packages.size(); i++) {			
			PackageInfo packageInfo = packages.get(i);
			String packageName = packageInfo.packageName;
			String name = packageInfo.applicationInfo.loadLabel(
					packageManager).toString();

			if (null != name && name.contains(appName)) {
				values.clear();
				// -101: hotseat container
				values.put("container", -101);
				values.put("screen", index);
				// Null when the package has no launchable activity; its component gives the class
				// name to store.
				Intent componentIntent = packageManager
						.getLaunchIntentForPackage(packageName);
				if (componentIntent != null) {
					ComponentName cn = componentIntent.getComponent();
					if (cn != null) {
						String className = cn.getClassName(); 
						return addHotseatAppShortcut(db, values, packageName, className, packageManager, intent);
					}
				}
				// The first label match ends the search even if it cannot be launched, so later
				// packages with a matching label are never tried.
				break;

			}
		}
		return false;
	}
	
	/**
	 * Unlike addAppShortcut, this does not clear values or set container and screen; it relies on
	 * searchSpecialApp having put them first. It returns false on a lookup or insert failure.
	 */
	@SuppressWarnings("deprecation")
    private boolean addHotseatAppShortcut(SQLiteDatabase db, ContentValues values, String packageName,
			String className, PackageManager packageManager, Intent mResManager) {
		ActivityInfo info = null;
		ComponentName cn;
		try {
			cn = new ComponentName(packageName, className);
			info = packageManager.getActivityInfo(cn, 0);
		} catch (PackageManager.NameNotFoundException nnfe) {
			String[] packages = packageManager
					.currentToCanonicalPackageNames(new String[] { packageName });
			cn = new ComponentName(packages[0], className);
			try {
				info = packageManager.getActivityInfo(cn, 0);
			} catch (PackageManager.NameNotFoundException e) {
				Log.w(TAG, "Unable to add favorite: " + packageName + "/"
						+ className, e);
				return false;
			}
		}		

		mResManager.setComponent(cn);
		mResManager.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		values.put("intent", mResManager.toUri(0));
		values.put("title", info.loadLabel(packageManager).toString());
		values.put("itemType", 0);
		values.put("spanX", 1);
		values.put("spanY", 1);

		final long itemId = provider.generateNewItemId();
		values.put("_id", itemId);
		
		if (LauncherProvider.dbInsertAndCheck(db, "favorites", null, values) < 0) {
			return false;
		}
		return true;
	}
}

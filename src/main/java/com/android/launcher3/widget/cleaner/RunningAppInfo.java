/*
 * Wraps an installed application as one entry in the cleaner's running-app list. The constructor
 * loads its display label through PackageManager and copies its package name. getPkgName supplies
 * the name CleanerUtilise uses for filtering and killing. The setters change fields one at a time,
 * so after setPkgName or setApp the stored name can differ from app.packageName.
 */
package com.android.launcher3.widget.cleaner;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class RunningAppInfo {

	private ApplicationInfo app;
	
	private String packageName;
	private String appLabel;
	
	private boolean DEBUG=false;
	private String TAG = "RunningAppInfo";
	
	private ComponentName mComponentName;
	
	public RunningAppInfo(Context context, ApplicationInfo app) {
		PackageManager pm = context.getPackageManager();
		// loadLabel returns the package name when the app has no label.
		this.appLabel = app.loadLabel(pm).toString();
		this.app = app;
		packageName = app.packageName;
		if (DEBUG) {
			Log.e(TAG, "packageName="+packageName+"className="+app.className);
			Log.v(TAG, "app.getClass().getName="+app.getClass().getName()+" app.getClass().getSimpleName="+app.getClass().getSimpleName());
		}
        // Built from the package name and the runtime class name of the ApplicationInfo object,
        // not from any activity of the app.
        mComponentName = new ComponentName(app.packageName,app.getClass().getName());
	}

	public ApplicationInfo getApp() {
		return app;
	}

	public void setApp(ApplicationInfo app) {
		this.app = app;
	}

	public String getAppLabel() {
		return appLabel;
	}

	public void setAppLabel(String appName) {
		this.appLabel = appName;
	}

	public String getPkgName() {
		return packageName;
	}

	public void setPkgName(String pkgName) {
		this.packageName = pkgName;
	}

	public void setComponentName(ComponentName cn) {
		mComponentName = cn;
	}
	
	public ComponentName getComponent(){
        return mComponentName;
    }
}

/*
 * Holds one launchable app's component, title, flags and icon, and marks itself as an application
 * item with a launch intent built for that component.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * A launchable app as the package manager lists it.
 */
public class AppInfo extends ItemInfo {
    public ComponentName componentName;
    public Intent intent;
    /** The app's ApplicationInfo flags. */
    public int flags;
    public Bitmap iconBitmap;
    /** Ticked in the cleaner's white list. */
    public boolean isWriteClearn;

    public AppInfo(ComponentName componentName, CharSequence title, int flags, Bitmap iconBitmap) {
        this.componentName = componentName;
        this.title = title;
        this.flags = flags;
        this.iconBitmap = iconBitmap;
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        // Built once from the component given here; assigning componentName later leaves this
        // intent unchanged.
        intent = LauncherModel.makeLaunchIntent(componentName);
    }
}

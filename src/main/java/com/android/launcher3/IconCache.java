/*
 * Caches one bitmap per component, loaded from the theme first, then from the package manager,
 * then the default activity icon. flush empties the cache so the next requests load again.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.dorletec.launcher.theme.ThemeHelp;

import java.util.HashMap;

/**
 * App icons by component: the theme's icon when it has one, else the app's own.
 */
public class IconCache {
    private final Context mContext;
    private final HashMap<ComponentName, Bitmap> mCache = new HashMap<ComponentName, Bitmap>();

    public IconCache(Context context) {
        mContext = context;
    }

    public Bitmap getIcon(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            // Without a component there is no key, so the default icon is built anew on each call
            // and never cached.
            return Utilities.createIconBitmap(ThemeHelp.getFullResDefaultActivityIcon(), mContext);
        }
        return getIcon(component);
    }

    /**
     * Synchronized with flush so a lookup and its insert are not interleaved with a clear.
     */
    public synchronized Bitmap getIcon(ComponentName component) {
        Bitmap icon = mCache.get(component);
        if (icon == null) {
            icon = ThemeHelp.loadThemeIcon(mContext,
                    LauncherAppState.getInstance().getThemeInfo(), component);
            if (icon == null) {
                Drawable d;
                try {
                    d = mContext.getPackageManager().getActivityIcon(component);
                } catch (PackageManager.NameNotFoundException e) {
                    // An app that cannot be found still gets the default icon, which is then
                    // cached under its component.
                    d = ThemeHelp.getFullResDefaultActivityIcon();
                }
                icon = Utilities.createIconBitmap(d, mContext);
            }
            mCache.put(component, icon);
        }
        return icon;
    }

    /** Forgets every icon, as when the theme changes. */
    public synchronized void flush() {
        mCache.clear();
    }
}

/*
 * Holds one favorites row as an object and writes its columns back through onAddToDatabase. The
 * intent is stored in URI form, which the provider parses back to find the app. The icon is not
 * written by onAddToDatabase; writeBitmap stores a bitmap separately.
 */
package com.android.launcher3;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An app on the workspace, in the hotseat or in a folder, or one of the launcher's own tiles.
 */
public class ShortcutInfo extends ItemInfo {
    public Intent intent;
    /** Which of the launcher's own tiles this is; 0 for an app. */
    public int shortcutType;
    private Bitmap mIcon;
    private boolean hide;

    public ShortcutInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }

    public ShortcutInfo(CharSequence title, Intent intent) {
        this();
        this.title = title;
        this.intent = intent;
    }

    public void setIcon(Bitmap icon) {
        mIcon = icon;
    }

    /** The icon set on the item, else the app's icon from the cache. */
    public Bitmap getIcon(IconCache iconCache) {
        if (mIcon == null && intent != null) {
            // The icon found in the cache is kept, so later calls return the same bitmap without
            // asking the cache. With no icon and no intent the result is null.
            mIcon = iconCache.getIcon(intent);
        }
        return mIcon;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put(LauncherSettings.Favorites.SHORTCUT_TYPE, shortcutType);
        values.put(LauncherSettings.Favorites.HIDE, hide ? 1 : 0);
        if (intent != null) {
            // A null intent leaves the INTENT column out of the values.
            values.put(LauncherSettings.Favorites.INTENT, intent.toUri(0));
        }
    }

    /** Stores the bitmap as PNG in the ICON column. */
    public static void writeBitmap(ContentValues values, Bitmap bitmap) {
        if (bitmap != null) {
            // The buffer starts at four bytes per pixel; the stream grows if the PNG is larger. A
            // null bitmap leaves the values unchanged.
            ByteArrayOutputStream out = new ByteArrayOutputStream(
                    bitmap.getWidth() * bitmap.getHeight() * 4);
            try {
                // PNG is lossless, so the quality argument has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                values.put(LauncherSettings.Favorites.ICON, out.toByteArray());
            } catch (IOException e) {
                Log.w("ShortcutInfo", "Could not write icon", e);
            }
        }
    }
}

/*
 * Turns icons into bitmaps or drawables at the pixel size of the app_icon_size dimension, so grid
 * icons all draw at one size. Both createIconBitmap overloads read that size again on each call.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dorletec.launcher.xiaohuo.R;

/**
 * Makes icons of the grid's icon size.
 */
public final class Utilities {

    private static int iconSize(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
    }

    /** A drawable of the icon, bounded to the bitmap's size. */
    public static Drawable createIconDrawable(Bitmap icon) {
        BitmapDrawable d = new BitmapDrawable(LauncherApplication.resources, icon);
        d.setBounds(0, 0, icon.getWidth(), icon.getHeight());
        return d;
    }

    /** Draws the drawable into an icon-sized bitmap. */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        int size = iconSize(context);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This overwrites the caller's drawable bounds, and the drawable keeps them afterwards.
        // With a size of 96 the drawable fills the whole 96x96 bitmap.
        icon.setBounds(0, 0, size, size);
        icon.draw(canvas);
        return bitmap;
    }

    /** The bitmap scaled to the icon size. */
    public static Bitmap createIconBitmap(Bitmap icon, Context context) {
        int size = iconSize(context);
        // An icon already at the icon size comes back as the same instance, not a copy. Any other
        // icon becomes a new filtered bitmap, stretched to a square if its sides differ.
        if (icon.getWidth() == size && icon.getHeight() == size) {
            return icon;
        }
        return Bitmap.createScaledBitmap(icon, size, size, true);
    }
}

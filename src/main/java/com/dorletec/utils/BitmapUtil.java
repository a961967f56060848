/*
 * Makes a rounded-corner copy of a bitmap by masking. An opaque rounded rectangle is drawn first,
 * then the source is drawn over it in SRC_IN mode, so only pixels inside that shape survive.
 */
package com.dorletec.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers.
 */
public class BitmapUtil {

    /** The bitmap with its corners rounded by the given radii. */
    public static Bitmap toRoundCorner(Bitmap bitmap, int radiusX, int radiusY) {
        // ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radiusX, radiusY, paint);
        // SRC_IN keeps source pixels only where the destination already has alpha, that is, inside
        // the rectangle drawn above; the two draws must stay in this order.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}

/*
 * Draws the preview as up to cols times rows apps in a grid, with sizes read from resources,
 * instead of the stacked preview.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.dorletec.launcher.xiaohuo.R;

/**
 * A folder in the IOS style: its first apps in a small grid on the folder image.
 */
public class IosFolderIcon extends FolderIcon {

    public IosFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static IosFolderIcon fromXml(int resId, Launcher launcher, ViewGroup group,
            FolderInfo folderInfo, IconCache iconCache) {
        // The layout resource must inflate an IosFolderIcon, or the cast throws
        // ClassCastException.
        return (IosFolderIcon) FolderIcon.fromXml(resId, launcher, group, folderInfo, iconCache);
    }

    /** Hides the name while the folder is open, keeping its room. */
    public void setTextVisible(boolean visible) {
        mFolderName.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void drawPreviews(Canvas canvas, int size) {
        int cols = getResources().getInteger(R.integer.iosfolder_cols);
        int rows = getResources().getInteger(R.integer.iosfolder_rows);
        int space = getResources().getDimensionPixelSize(R.dimen.iosfolder_item_space);
        int padding = getResources().getDimensionPixelSize(R.dimen.iosfolder_item_padding);
        // Example: size 96, padding 8, space 4 and 3 columns give cells (96 - 16 - 8) / 3 = 24 px
        // wide; app 4 then sits at (36, 36).
        int cell = (size - 2 * padding - (cols - 1) * space) / cols;
        // Apps beyond the grid's capacity are not drawn.
        int count = Math.min(cols * rows, mInfo.contents.size());
        for (int i = 0; i < count; i++) {
            int left = padding + (i % cols) * (cell + space);
            int top = padding + (i / cols) * (cell + space);
            canvas.drawBitmap(mInfo.contents.get(i).getIcon(mIconCache), null,
                    new Rect(left, top, left + cell, top + cell), null);
        }
    }
}

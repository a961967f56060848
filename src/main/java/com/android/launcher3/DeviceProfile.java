/*
 * Computes, from the display's pixel sizes and the app's dimension resources, the icon, text,
 * cell, folder and hotseat sizes the other views use, all fixed in the constructor. The grid
 * starts at 4 columns by 5 rows with 4 hotseat icons.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.dorletec.launcher.xiaohuo.R;

/**
 * The phone grid the launcher lays its items out on, with the sizes in pixels that follow from the
 * display.
 */
public class DeviceProfile {
    /** Below this smallest width (in dp) the device is a phone. */
    private static final int TABLET_MIN_DPS = 600;

    public float numColumns = 4;
    public float numRows = 5;
    public int numHotseatIcons = 4;

    public boolean isLandscape;
    public int widthPx;
    public int heightPx;
    public int availableWidthPx;
    public int availableHeightPx;
    private final int minWidthDps;

    public int edgeMarginPx;
    public int iconSizePx;
    public float iconTextSize;
    public int iconTextHeightPx;
    public int cellWidthPx;
    public int cellHeightPx;
    public int folderIconSizePx;
    public int folderCellWidthPx;
    public int folderCellHeightPx;
    public int hotseatBarHeightPx;

    DeviceProfile(Context context, int minWidthPx, int widthPx, int heightPx,
            int availableWidthPx, int availableHeightPx) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.availableWidthPx = availableWidthPx;
        this.availableHeightPx = availableHeightPx;
        isLandscape = widthPx > heightPx;
        // Example: a smallest width of 1080 px at density 3 gives 360 dp, below 600, so isPhone is
        // true.
        minWidthDps = (int) (minWidthPx / dm.density);

        edgeMarginPx = res.getDimensionPixelSize(R.dimen.dynamic_grid_edge_margin);
        iconSizePx = res.getDimensionPixelSize(R.dimen.app_icon_size);
        // Dividing by the scaled density turns the pixel size back into sp units.
        iconTextSize = res.getDimension(R.dimen.titleSize) / dm.scaledDensity;
        // Room for one line of title at 1.4 times the text size, rounded up: a 12 px title needs
        // 17 px.
        iconTextHeightPx = (int) Math.ceil(res.getDimension(R.dimen.titleSize) * 1.4f);
        folderIconSizePx = iconSizePx + 2 * res.getDimensionPixelSize(R.dimen.folder_preview_padding);
        // Never narrower than an icon, even when the available width split across the columns is
        // smaller.
        cellWidthPx = Math.max(iconSizePx, calculateCellWidth(availableWidthPx, (int) numColumns));
        cellHeightPx = iconSizePx + edgeMarginPx + iconTextHeightPx;
        // A page cell less the page's edge margin, so that four fit in an item four cells wide.
        folderCellWidthPx = cellWidthPx - edgeMarginPx;
        folderCellHeightPx = cellHeightPx;
        // Example: 48 px icons and an 8 px margin give a 64 px hotseat bar.
        hotseatBarHeightPx = iconSizePx + 2 * edgeMarginPx;
    }

    public boolean isPhone() {
        return minWidthDps < TABLET_MIN_DPS;
    }

    /** The width of one of countX equal cells across width. */
    public int calculateCellWidth(int width, int countX) {
        // countX must not be zero, or the integer division throws ArithmeticException; any
        // leftover width is dropped.
        return width / countX;
    }

    /** The room kept free around the workspace's pages: the edges, and the hotseat below. */
    public Rect getWorkspacePadding(int orientation) {
        // Example: with the 64 px bar and 8 px margin above, the bottom padding is 72 px.
        return new Rect(edgeMarginPx, edgeMarginPx, edgeMarginPx,
                hotseatBarHeightPx + edgeMarginPx);
    }
}

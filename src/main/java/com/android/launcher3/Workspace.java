/*
 * Holds the home screen pages as child CellLayouts, which are created on demand at the device
 * grid's size. It keeps the system wallpaper offset in step with the current page on every scroll
 * and snap. mScreenMoveLock blocks paging through isPagingAllowed, and mWallpaperLock freezes the
 * wallpaper offset. mScreenLock is only stored and reported. setup must run before any drop, since
 * onDrop reaches the drag layer through mLauncher.
 */
package com.android.launcher3;

import android.app.WallpaperManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.dorletec.launcher.xiaohuo.R;

/**
 * The home screen's pages, each a CellLayout of the grid. Its locks keep items in place, the
 * pages still, or the wallpaper still.
 */
public class Workspace extends SmoothPagedView implements DropTarget {
    private final WallpaperManager mWallpaperManager;
    private Launcher mLauncher;
    private boolean mScreenLock;
    private boolean mScreenMoveLock;
    private boolean mWallpaperLock;

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContentIsRefreshable = false;
        mWallpaperManager = WallpaperManager.getInstance(context);
    }

    void setup(Launcher launcher) {
        mLauncher = launcher;
    }

    /**
     * Both sync overrides are empty; pages come only from getScreen.
     */
    @Override
    public void syncPages() {
    }

    @Override
    public void syncPageItems(int page, boolean immediate) {
    }

    /** The page, adding empty pages up to it. */
    CellLayout getScreen(int screen) {
        DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
        // Adds pages until the index exists. Asking for page 3 while one page exists inflates
        // three empty pages of numColumns by numRows.
        while (getChildCount() <= screen) {
            CellLayout page = (CellLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.workspace_screen, this, false);
            page.setGridSize((int) grid.numColumns, (int) grid.numRows);
            addView(page);
        }
        return (CellLayout) getChildAt(screen);
    }

    void removeAllScreens() {
        removeAllViews();
        setCurrentPage(0);
    }

    /** While locked, items can't be moved. */
    public void setScreenLock(boolean lock) {
        mScreenLock = lock;
    }

    public boolean isScreenLocked() {
        return mScreenLock;
    }

    /** While locked, a swipe doesn't change the page. */
    public void setScreenMoveLock(boolean lock) {
        mScreenMoveLock = lock;
    }

    /** While locked, the wallpaper stays still as the pages scroll. */
    public void setWallpaperLock(boolean lock) {
        mWallpaperLock = lock;
        // Reapplies the offset at once, so unlocking moves the wallpaper to the current page
        // without waiting for a scroll.
        updateWallpaperOffset();
    }

    @Override
    protected boolean isPagingAllowed() {
        return !mScreenMoveLock;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateWallpaperOffset();
    }

    @Override
    public void snapToPage(int page) {
        super.snapToPage(page);
        updateWallpaperOffset();
    }

    /** The wallpaper follows the page the pages are heading to. */
    private void updateWallpaperOffset() {
        // With no window token the view is not attached, and the offset calls need that token.
        if (mWallpaperLock || getWindowToken() == null) {
            return;
        }
        int pages = getPageCount();
        // The step divides the wallpaper's range evenly between pages. Five pages give 0.25, so
        // page 2 sits at 0.5; one page gives step 0 and offset 0.
        float step = pages > 1 ? 1.0f / (pages - 1) : 0;
        mWallpaperManager.setWallpaperOffsetSteps(step, 0);
        mWallpaperManager.setWallpaperOffsets(getWindowToken(), getCurrentPage() * step, 0);
    }

    @Override
    public boolean onDrop(DragObject d) {
        CellLayout page = getScreen(getCurrentPage());
        int[] origin = new int[2];
        mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(page, origin);
        // The drop point is converted from drag-layer coordinates to the current page's
        // coordinates. If the page cannot place the view there, the drop fails and the database is
        // left alone.
        if (!page.moveToCellAt(d.dragView, d.x - origin[0], d.y - origin[1])) {
            return false;
        }
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) d.dragView.getLayoutParams();
        // The row stores the cell the page just gave the view, read from its layout params.
        LauncherModel.moveItemInDatabase(getContext(), d.dragInfo,
                LauncherSettings.Favorites.CONTAINER_DESKTOP, getCurrentPage(), lp.cellX, lp.cellY);
        return true;
    }
}

/*
 * Shows one row of app slots and accepts drops into them, then records the new slot in the
 * database. setup must run before any drop, since it finds the grid and sizes it.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dorletec.launcher.xiaohuo.R;

/**
 * The dock below the pages: one row of apps, kept in place while locked.
 */
public class Hotseat extends FrameLayout implements DropTarget {
    private Launcher mLauncher;
    private CellLayout mContent;
    private boolean mDockLock;

    public Hotseat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setup(Launcher launcher) {
        mLauncher = launcher;
        mContent = (CellLayout) findViewById(R.id.layout);
        DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
        // One row with as many columns as the profile's hotseat icons.
        mContent.setGridSize(grid.numHotseatIcons, 1);
    }

    CellLayout getLayout() {
        return mContent;
    }

    public void setDockLock(boolean lock) {
        mDockLock = lock;
    }

    public boolean isDockLocked() {
        return mDockLock;
    }

    @Override
    public boolean onDrop(DragObject d) {
        int[] origin = new int[2];
        // The drop point is in drag-layer coordinates; subtracting the grid's origin makes it
        // relative to the grid. Example: origin (0, 1700) and drop (250, 1750) give (250, 50).
        mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(mContent, origin);
        if (!mContent.moveToCellAt(d.dragView, d.x - origin[0], d.y - origin[1])) {
            return false;
        }
        // Read after the move, so it is the new column.
        int slot = ((CellLayout.LayoutParams) d.dragView.getLayoutParams()).cellX;
        LauncherModel.moveItemInDatabase(getContext(), d.dragInfo,
                LauncherSettings.Favorites.CONTAINER_HOTSEAT, slot, slot, 0);
        return true;
    }
}

/*
 * Places items on a grid of cells and keeps a table of which cells are taken, so free spots can be
 * found and moves refused when they would overlap. Items live in the inner container; the table is
 * updated by add, remove and move, and reset by setGridSize and removeAllViews. Cell size is
 * either fixed through setCellDimensions or derived at measure time from the size less padding
 * divided by the cell counts, then handed to the container. moveToCellAt turns a point into a cell
 * with that same size.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of cells holding items, each over one or more cells. Its only child is the
 * ShortcutAndWidgetContainer that holds the items.
 */
public class CellLayout extends ViewGroup {
    public static final int PORTRAIT = 0;
    public static final int LANDSCAPE = 1;

    private int mCellWidth;
    private int mCellHeight;
    private boolean mFixedCellSize;
    private int mCountX;
    private int mCountY;
    /**
     * Indexed [column][row]; empty until setGridSize, and until then markCellsForView writes
     * nothing because its loops stop at mCountX and mCountY.
     */
    private boolean[][] mOccupied = new boolean[0][0];
    /**
     * -1 means unset; onMeasure takes a fixed size only when it is positive.
     */
    private int mFixedWidth = -1;
    private int mFixedHeight = -1;
    private boolean mInvertIfRtl;
    private final ShortcutAndWidgetContainer mShortcutsAndWidgets;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShortcutsAndWidgets = new ShortcutAndWidgetContainer(context);
        addView(mShortcutsAndWidgets);
    }

    /** Cells of this size; unset, the cells share the layout's room. */
    public void setCellDimensions(int width, int height) {
        mFixedCellSize = true;
        mCellWidth = width;
        mCellHeight = height;
        mShortcutsAndWidgets.setCellDimensions(width, height);
        requestLayout();
    }

    public void setGridSize(int x, int y) {
        mCountX = x;
        mCountY = y;
        // A new table: every cell reads free afterwards, including those under children already
        // added.
        mOccupied = new boolean[x][y];
        requestLayout();
    }

    public ShortcutAndWidgetContainer getShortcutsAndWidgets() {
        return mShortcutsAndWidgets;
    }

    public void setInvertIfRtl(boolean invert) {
        mInvertIfRtl = invert;
    }

    public void setFixedSize(int width, int height) {
        mFixedWidth = width;
        mFixedHeight = height;
    }

    /** Adds the item over its cells; false when they lie outside the grid. */
    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params,
            boolean markCells) {
        // Only the grid bounds are checked, not occupancy, so an item placed over taken cells is
        // still added. Example: on a 4x1 grid, cellX 3 with span 2 fails because 3 + 2 > 4.
        if (params.cellX < 0 || params.cellY < 0 || params.cellX + params.cellHSpan > mCountX
                || params.cellY + params.cellVSpan > mCountY) {
            return false;
        }
        if (childId != -1) {
            child.setId(childId);
        }
        mShortcutsAndWidgets.addView(child, index, params);
        // With markCells false the item is shown but its cells stay free for findCellForSpan and
        // moveToCellAt.
        if (markCells) {
            markCellsForView(child, true);
        }
        return true;
    }

    public void removeViewInLayout(View child) {
        // Unmarks before removing, while the child's layout params still describe its cells.
        markCellsForView(child, false);
        mShortcutsAndWidgets.removeView(child);
    }

    @Override
    public void removeAllViews() {
        mOccupied = new boolean[mCountX][mCountY];
        mShortcutsAndWidgets.removeAllViews();
    }

    void markCellsForView(View child, boolean occupied) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        // The loops stop at the grid edge, so a span running past it marks only the cells inside.
        for (int x = lp.cellX; x < lp.cellX + lp.cellHSpan && x < mCountX; x++) {
            for (int y = lp.cellY; y < lp.cellY + lp.cellVSpan && y < mCountY; y++) {
                mOccupied[x][y] = occupied;
            }
        }
    }

    private boolean isFree(int cellX, int cellY, int spanX, int spanY) {
        // A span lying partly outside the grid is never free.
        if (cellX < 0 || cellY < 0 || cellX + spanX > mCountX || cellY + spanY > mCountY) {
            return false;
        }
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (mOccupied[x][y]) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The first free place for the span, row by row, into cellXY; false when there is none. */
    public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
        // Scans row by row, left to right, so the topmost then leftmost fit wins: on a 4x1 hotseat
        // with cells 0 and 1 taken, a 1x1 span lands at (2, 0). cellXY is untouched when nothing
        // fits.
        for (int y = 0; y + spanY <= mCountY; y++) {
            for (int x = 0; x + spanX <= mCountX; x++) {
                if (isFree(x, y, spanX, spanY)) {
                    cellXY[0] = x;
                    cellXY[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves the item so that its top-left cell is the one under (x, y), in this layout's
     * coordinates; false when those cells are not free.
     */
    boolean moveToCellAt(View child, int x, int y) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        // Example: left padding 16 and cells 100 wide put x = 250 in column (250 - 16) / 100 = 2.
        int cellX = (x - getPaddingLeft()) / cellWidth();
        int cellY = (y - getPaddingTop()) / cellHeight();
        boolean here = child.getParent() == mShortcutsAndWidgets;
        if (here) {
            // The child's own cells are freed first so it can move onto cells that overlap its
            // current span.
            markCellsForView(child, false);
        }
        // Java division rounds toward zero, so a point slightly left of or above the layout would
        // still give cell 0; the x and y tests reject such points.
        if (x < 0 || y < 0 || !isFree(cellX, cellY, lp.cellHSpan, lp.cellVSpan)) {
            if (here) {
                // Restores the cells freed above when the move is refused.
                markCellsForView(child, true);
            }
            return false;
        }
        if (!here) {
            ((CellLayout) child.getParent().getParent()).removeViewInLayout(child);
            mShortcutsAndWidgets.addView(child, lp);
        }
        // Set only now, after any former layout has freed the old cells with the old values.
        lp.cellX = cellX;
        lp.cellY = cellY;
        markCellsForView(child, true);
        child.requestLayout();
        return true;
    }

    private int cellWidth() {
        // A fixed size, or no columns to divide by, uses the stored width; the floor of 1 keeps
        // moveToCellAt from dividing by zero.
        return mFixedCellSize || mCountX == 0 ? Math.max(1, mCellWidth)
                : Math.max(1, (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / mCountX);
    }

    private int cellHeight() {
        return mFixedCellSize || mCountY == 0 ? Math.max(1, mCellHeight)
                : Math.max(1, (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / mCountY);
    }

    public int computeHeight(int rows) {
        // Uses mCellHeight, which only setCellDimensions sets, so rows add height only once a
        // fixed cell size is given.
        return getPaddingTop() + getPaddingBottom() + rows * mCellHeight;
    }

    public int getDesiredHeight() {
        return computeHeight(mCountY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = mFixedWidth > 0 ? mFixedWidth : MeasureSpec.getSize(widthMeasureSpec);
        // With an unspecified height the layout asks for its padding plus all rows.
        int height = mFixedHeight > 0 ? mFixedHeight
                : MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                        ? getDesiredHeight() : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Derived cell sizes depend on the measured size just set, so they are handed over after
        // setMeasuredDimension.
        if (!mFixedCellSize) {
            mShortcutsAndWidgets.setCellDimensions(cellWidth(), cellHeight());
        }
        // The container follows the layout's direction only when inversion is on; otherwise it is
        // forced left-to-right.
        mShortcutsAndWidgets.setLayoutDirection(mInvertIfRtl ? getLayoutDirection() : LAYOUT_DIRECTION_LTR);
        mShortcutsAndWidgets.measure(
                MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mShortcutsAndWidgets.layout(getPaddingLeft(), getPaddingTop(),
                r - l - getPaddingRight(), b - t - getPaddingBottom());
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Foreign params are replaced, not converted: the child becomes a 1x1 item at cell (0, 0).
        return new LayoutParams(0, 0, 1, 1);
    }

    /** Where an item lies: its top-left cell and how many cells it spans. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }
    }
}

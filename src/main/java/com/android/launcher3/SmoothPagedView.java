/*
 * A horizontal pager whose children are its pages. Pages are laid out in a row, one stride apart,
 * and the view shows one page through its scroll offset. A drag past the touch slop moves the
 * scroll with the finger. On release, the drag snaps to the next or previous page when it passed a
 * quarter of a page, and back to the current page otherwise. The Scroller animates the snap frame
 * by frame through computeScroll. Subclasses fill the pages through syncPages and syncPageItems
 * when setDataIsReady is called.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Pages side by side, one shown at a time; a horizontal swipe moves to the next or previous page,
 * which then scrolls smoothly into place.
 */
public abstract class SmoothPagedView extends ViewGroup {
    private static final int SNAP_DURATION_MS = 350;

    /** Whether syncPages rebuilds the pages when the data is ready. */
    protected boolean mContentIsRefreshable = true;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private int mCurrentPage;
    private float mDownX;
    private int mDownScrollX;
    private boolean mIsBeingDragged;

    /**
     * -1 means pages fill the view less its padding; setSpecificChildMeasureAndSpace replaces it.
     */
    private int mChildWidth = -1;
    private int mChildHeight = -1;
    private int mPageSpacing;

    public SmoothPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public abstract void syncPages();

    public abstract void syncPageItems(int page, boolean immediate);

    /** The data is loaded: refreshable content rebuilds its pages. */
    public void setDataIsReady() {
        if (mContentIsRefreshable) {
            // syncPages runs first, so the loop fills the pages it leaves behind.
            syncPages();
            for (int i = 0; i < getChildCount(); i++) {
                syncPageItems(i, true);
            }
        }
    }

    /** Pages of this size with this room between them, instead of pages as large as the view. */
    public void setSpecificChildMeasureAndSpace(int width, int height, int space) {
        mChildWidth = width;
        mChildHeight = height;
        mPageSpacing = space;
        requestLayout();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getPageCount() {
        return getChildCount();
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    private int pageWidth() {
        return mChildWidth > 0 ? mChildWidth : getMeasuredWidth();
    }

    private int pageStride() {
        return pageWidth() + mPageSpacing;
    }

    protected int getMaxScrollX() {
        // For example, 3 pages 1000 wide with 40 of spacing give a stride of 1040 and a maximum
        // scroll of 2080. With no pages the maximum is 0.
        return Math.max(0, (getChildCount() - 1) * pageStride());
    }

    /** Whether a swipe may move to another page. */
    protected boolean isPagingAllowed() {
        return true;
    }

    public void setCurrentPage(int page) {
        mScroller.forceFinished(true);
        // The page is clamped to the existing pages; with none it becomes 0. The jump is immediate
        // and cancels any running snap.
        mCurrentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        scrollTo(mCurrentPage * pageStride(), 0);
    }

    public void snapToPage(int page) {
        mCurrentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        // The snap starts from wherever the drag left the scroll, so only the remaining distance
        // is animated.
        int delta = mCurrentPage * pageStride() - getScrollX();
        mScroller.startScroll(getScrollX(), 0, delta, 0, SNAP_DURATION_MS);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Each frame moves the scroll one step and asks for another frame, until the Scroller
            // reports that it is done.
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Without a set size, pages fill the view minus its padding.
        int childWidth = mChildWidth > 0 ? mChildWidth : width - getPaddingLeft() - getPaddingRight();
        int childHeight = mChildHeight > 0 ? mChildHeight : height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int stride = pageStride();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Page i is centred in the view and shifted by i strides. For example, a view 1080
            // wide with 900-wide pages and a stride of 940 puts page 1 at 90 + 940 = 1030.
            int left = (getMeasuredWidth() - child.getMeasuredWidth()) / 2 + i * stride;
            int top = mChildHeight > 0 ? (getMeasuredHeight() - child.getMeasuredHeight()) / 2
                    : getPaddingTop();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        if (mScroller.isFinished()) {
            // Re-pinning the scroll keeps the current page in view after a size change, but a snap
            // in progress is left to finish.
            scrollTo(mCurrentPage * stride, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownScrollX = getScrollX();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The touch is taken from the children only once it moves horizontally past the
                // touch slop, and only while paging is allowed.
                if (isPagingAllowed() && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownScrollX = getScrollX();
                // Taking the down event makes the rest of the gesture come here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isPagingAllowed() && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                if (mIsBeingDragged) {
                    int x = mDownScrollX + (int) (mDownX - ev.getX());
                    // The drag follows the finger but stays between the first and last page.
                    scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    float dx = ev.getX() - mDownX;
                    int page = mCurrentPage;
                    // Passing a quarter of a page width changes the page. With a width of 1000, a
                    // dx of -300 goes to the next page, while a dx of 200 stays; snapToPage clamps
                    // at either end.
                    if (dx < -pageWidth() / 4f) {
                        page++;
                    } else if (dx > pageWidth() / 4f) {
                        page--;
                    }
                    snapToPage(page);
                }
                // A touch that never passed the slop ends without a snap, leaving the scroll where
                // it is.
                mIsBeingDragged = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}

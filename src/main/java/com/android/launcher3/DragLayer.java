/*
 * startDrag marks a view; from then every touch is intercepted, MOVE shifts the view by the
 * finger's distance from the first event seen, UP restores the view and hands the drop point to
 * the target, and CANCEL only restores. getDescendantCoordRelativeToSelf lets targets turn that
 * point into their own coordinates.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * The launcher's root view. It carries an item lifted by a long press under the finger and drops
 * it on its container when the finger is lifted.
 */
public class DragLayer extends FrameLayout {
    private View mDragView;
    private DropTarget mDropTarget;
    private float mStartX;
    private float mStartY;
    private boolean mStarted;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void startDrag(View view, DropTarget target) {
        mDragView = view;
        mDropTarget = target;
        mStarted = false;
        // Half-transparent while dragged; set back to fully opaque when the drag ends.
        view.setAlpha(0.6f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a drag is pending children see no touches; all go to onTouchEvent.
        return mDragView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragView == null) {
            return super.onTouchEvent(ev);
        }
        // The first event after startDrag sets the origin, so the view does not jump when the
        // finger first moves.
        if (!mStarted) {
            mStarted = true;
            mStartX = ev.getX();
            mStartY = ev.getY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mDragView.setTranslationX(ev.getX() - mStartX);
                mDragView.setTranslationY(ev.getY() - mStartY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                View view = mDragView;
                // Cleared first so later touches reach children again.
                mDragView = null;
                view.setTranslationX(0);
                view.setTranslationY(0);
                view.setAlpha(1f);
                // The view is back in its own place before onDrop runs; a target that refuses the
                // drop leaves it there.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    DropTarget.DragObject d = new DropTarget.DragObject();
                    d.x = (int) ev.getX();
                    d.y = (int) ev.getY();
                    d.dragView = view;
                    d.dragInfo = (ItemInfo) view.getTag();
                    mDropTarget.onDrop(d);
                }
                break;
        }
        return true;
    }

    /** The view's top-left corner in this layer's coordinates, into coord; returns the scale. */
    public float getDescendantCoordRelativeToSelf(View descendant, int[] coord) {
        float x = 0;
        float y = 0;
        View v = descendant;
        // Example: a view 10 px from its parent's left, in a container at 20 px scrolled by 5 px,
        // ends at 10 - 5 + 20 = 25. This layer's own scroll is not subtracted.
        while (v != this && v != null) {
            x += v.getLeft() + v.getTranslationX();
            y += v.getTop() + v.getTranslationY();
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
            if (v != null && v != this) {
                x -= v.getScrollX();
                y -= v.getScrollY();
            }
        }
        coord[0] = Math.round(x);
        coord[1] = Math.round(y);
        return 1.0f;
    }
}

/*
 * Posts a delayed check when a press starts and, if the view is still attached and focused when
 * the long-press timeout elapses, performs its long click once; cancelLongPress withdraws the
 * check.
 */
package com.android.launcher3;

import android.view.View;
import android.view.ViewConfiguration;

/**
 * Performs a view's long click once it has been held down long enough.
 */
public class CheckLongPressHelper {
    private final View mView;
    private boolean mHasPerformedLongPress;
    private final Runnable mPendingCheckForLongPress = new Runnable() {
        @Override
        public void run() {
            // Skipped when the view has been detached, lost window focus, or already ran a long
            // press.
            if (mView.getParent() != null && mView.hasWindowFocus() && !mHasPerformedLongPress) {
                // Records whether a listener handled the long click, which hasPerformedLongPress
                // then reports.
                mHasPerformedLongPress = mView.performLongClick();
            }
        }
    };

    public CheckLongPressHelper(View v) {
        mView = v;
    }

    public void postCheckForLongPress() {
        mHasPerformedLongPress = false;
        mView.postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout());
    }

    public void cancelLongPress() {
        mHasPerformedLongPress = false;
        mView.removeCallbacks(mPendingCheckForLongPress);
    }

    public boolean hasPerformedLongPress() {
        return mHasPerformedLongPress;
    }
}

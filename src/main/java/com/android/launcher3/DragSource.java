/*
 * Declares the callbacks a drag's origin receives when a fling deletes the item or a drop
 * finishes.
 */
package com.android.launcher3;

import android.view.View;

/**
 * A view items can be dragged from.
 */
public interface DragSource {
    boolean supportsFlingToDelete();

    void onFlingToDeleteCompleted();

    void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete,
            boolean success);
}

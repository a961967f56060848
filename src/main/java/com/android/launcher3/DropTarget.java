/*
 * Declares how a view receives a dropped item, described by a DragObject.
 */
package com.android.launcher3;

import android.view.View;

/**
 * A view an item can be dropped on.
 */
public interface DropTarget {

    /** An item being dragged: where it is and what it is. */
    class DragObject {
        /** The drop point, in the drag layer's coordinates. */
        public int x;
        public int y;
        /**
         * Taken from the dragged view's tag when DragLayer builds the object.
         */
        public ItemInfo dragInfo;
        public View dragView;
    }

    /** Takes the item; false leaves it where it came from. */
    boolean onDrop(DragObject d);
}

/*
 * Declares how a view receives the system bar insets to keep clear of.
 */
package com.android.launcher3;

import android.graphics.Rect;

/**
 * A view that keeps clear of the system bars' insets.
 */
public interface Insettable {
    void setInsets(Rect insets);
}

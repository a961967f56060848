/*
 * Shows an item's icon above its title with a drop shadow, and remembers the chosen text color so
 * the title can be hidden and later shown again in that color.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * An icon with its title below: an app on the workspace, in the hotseat or in a folder.
 */
public class BubbleTextView extends TextView {
    private static final int SHADOW_COLOR = 0xDD000000;
    private int mTextColor;

    public BubbleTextView(Context context) {
        super(context);
        init();
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Captures whatever color the view starts with, so a title hidden before any setTextColor
        // call comes back in it.
        mTextColor = getCurrentTextColor();
        setShadowsEnabled(true);
    }

    public void applyFromShortcutInfo(ShortcutInfo info, IconCache iconCache) {
        DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
        setCompoundDrawables(null, Utilities.createIconDrawable(info.getIcon(iconCache)), null, null);
        // The gap is half the difference between folder and app icon sizes; DeviceProfile makes
        // that difference twice the folder preview padding, so the gap equals one padding.
        setCompoundDrawablePadding((int) ((grid.folderIconSizePx - grid.iconSizePx) / 2.0f));
        setText(info.title);
        setTag(info);
    }

    public void setShadowsEnabled(boolean enabled) {
        if (enabled) {
            setShadowLayer(4.0f, 0.0f, 2.0f, SHADOW_COLOR);
        } else {
            setShadowLayer(0, 0, 0, 0);
        }
    }

    @Override
    public void setTextColor(int color) {
        mTextColor = color;
        super.setTextColor(color);
    }

    /** Hides the title, keeping its room. */
    public void setTextVisibility(boolean visible) {
        // Calls the super method directly so mTextColor keeps the visible color while the title is
        // transparent.
        super.setTextColor(visible ? mTextColor : Color.TRANSPARENT);
    }
}

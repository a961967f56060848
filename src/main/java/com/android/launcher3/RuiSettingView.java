/*
 * A launcher cell that shows a themed desktop-settings icon with its title. applyFromSettingInfo
 * loads the theme's art, or a bundled image when the theme has none, and rounds it to icon size
 * through RuiIconUtil. Unlike the other Rui views here, it registers no click listener of its own.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.dorletec.launcher.theme.ThemeHelp;
import com.dorletec.launcher.xiaohuo.R;

public class RuiSettingView extends BubbleTextView {
    private ItemInfo info;
    private String TAG = RuiSettingView.class.getSimpleName();

    public RuiSettingView(Context context) {
        super(context);
    }

    public RuiSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyFromSettingInfo(ItemInfo info) {
        this.info = info;
        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        Bitmap backBg = ThemeHelp.getThemeDesktopSettingBack(getContext(),
                app.getThemeInfo());
        // A null result means the theme has no settings art.
        if (backBg == null) {
            backBg = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.desktop_settings_theme);
        }
        Bitmap bitmap = RuiIconUtil.getInstance(getContext()).createRuiBack(
                grid.iconSizePx, grid.iconSizePx, backBg);
        setCompoundDrawables(null,
                Utilities.createIconDrawable(bitmap), null, null);
        // Half the difference between folder icon and icon sizes, truncated by the cast.
        setCompoundDrawablePadding((int) ((grid.folderIconSizePx - grid.iconSizePx) / 2.0f));
        setText(info.title);
        setTag(info);
    }
}

/*
 * A launcher cell that shows a themed recommendation icon with its title and starts the
 * AppStoreLauncher activity when tapped. applyFromRecommendInfo builds the icon through
 * RuiIconUtil.createRuiBack, then sets the tag and click listener, so it must run before the view
 * is used. Each tap also logs an analytics event.
 */
package com.android.launcher3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.dorletec.appstore.AppStoreLauncher;
import com.dorletec.launcher.theme.ThemeHelp;
import com.dorletec.launcher.xiaohuo.R;

public class RuiRecommendView extends BubbleTextView implements View.OnClickListener {

    private ItemInfo info;

    public RuiRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyFromRecommendInfo(ItemInfo info) {
        this.info = info;
        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        Bitmap backBg = ThemeHelp.getThemeQualityAppBack(getContext(),
                app.getThemeInfo());
        // Null means the current theme supplies no art, so the bundled resource is used instead.
        if (backBg == null) {
            backBg = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.recommend_theme);
        }
        Bitmap bitmap = RuiIconUtil.getInstance(getContext()).createRuiBack(
                grid.iconSizePx, grid.iconSizePx, backBg);
        setCompoundDrawables(null,
                Utilities.createIconDrawable(bitmap), null, null);
        // Half the gap between folder and icon sizes: 120 and 96 give 12. The cast truncates any
        // .5.
        setCompoundDrawablePadding((int) ((grid.folderIconSizePx - grid.iconSizePx) / 2.0f));
        setText(info.title);
        setTag(info);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getContext(), AppStoreLauncher.class);
        // If the activity can't be found, only the stack trace is printed; the analytics event is
        // still logged.
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        MobclickAgent.onEvent(getContext(), "icon_click_recommand");
    }

}

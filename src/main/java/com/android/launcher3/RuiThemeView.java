/*
 * A launcher cell that shows a themed theme-picker icon and opens ThemeChooseActivity when tapped.
 * applyFromThemeInfo builds the icon from the theme's art or a bundled fallback through
 * RuiIconUtil.createRuiBack, then sets the tag and click listener, so it must run before use. Each
 * tap also logs an analytics event.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.dorletec.launcher.theme.ThemeChooseActivity;
import com.dorletec.launcher.theme.ThemeHelp;
import com.dorletec.launcher.xiaohuo.R;

public class RuiThemeView extends BubbleTextView implements View.OnClickListener {
	private String TAG = RuiThemeView.class.getSimpleName();
	private ItemInfo info;
	public BubbleTextView view;

	public RuiThemeView(Context context) {
		super(context);
	}

	public RuiThemeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void applyFromThemeInfo(ItemInfo info) {
		this.info = info;
		LauncherAppState app = LauncherAppState.getInstance();
		DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
		Bitmap backBg = ThemeHelp.getThemeSettingThemeBack(getContext(),
				app.getThemeInfo());
		// Null means the theme provides no theme-picker art.
		if (backBg == null) {
			backBg = BitmapFactory.decodeResource(getResources(),
					R.mipmap.theme_theme);
		}
		Bitmap bitmap = RuiIconUtil.getInstance(getContext()).createRuiBack(
				grid.iconSizePx, grid.iconSizePx, backBg);
		setCompoundDrawables(null,
				Utilities.createIconDrawable(bitmap), null, null);
		// Half the gap between folder and icon sizes, truncated by the cast.
		setCompoundDrawablePadding((int) ((grid.folderIconSizePx - grid.iconSizePx) / 2.0f));
		setText(info.title);
		setTag(info);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final Context context = getContext();
		Intent i = new Intent(context, ThemeChooseActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets the start succeed even if the view's context is not an
		// Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		MobclickAgent.onEvent(getContext(), "icon_click_theme");
	}
}

/*
 * Factory methods build one-cell shortcut items for the cleaner, recent apps, share, settings,
 * theme and recommend entries. Each sets itemType to 1 and a different shortcutType from 1 to 6 to
 * tell the kinds apart, along with the layout resource to inflate. The four factories that take a
 * Context also set a localized title from string resources; the cleaner and recent-apps items
 * leave the title unset.
 */
package com.android.launcher3.info;

import android.content.Context;

import com.android.launcher3.ShortcutInfo;
import com.dorletec.launcher.xiaohuo.R;

public class ShortcutWidgetInfo extends ShortcutInfo {
	public int layoutResId;
	
	/**
	 * The constructor is package-private, so code outside this package gets instances only through
	 * these factories.
	 */
	ShortcutWidgetInfo() {
		
	}

	public static ShortcutWidgetInfo makeCleanerWidget() {
		ShortcutWidgetInfo info = new ShortcutWidgetInfo();
		info.itemType = 1;
		info.shortcutType = 2;
		info.spanX = 1;
		info.spanY = 1;
		info.layoutResId = R.layout.cleaner_view_desktop;
		return info;
	}
	public static ShortcutWidgetInfo makeRecentAppsWidget() {
		ShortcutWidgetInfo info = new ShortcutWidgetInfo();
		info.itemType = 1;
		info.shortcutType = 3;
		info.spanX = 1;
		info.spanY = 1;
		info.layoutResId = R.layout.widget_recentapps_desktop;
		return info;
	}
	
	//share
	public static ShortcutWidgetInfo makeSharesWidget(Context context) {
		ShortcutWidgetInfo info = new ShortcutWidgetInfo();
		info.itemType = 1;
		info.shortcutType = 1;
		info.spanX = 1;
		info.spanY = 1;
		info.title = context.getString(R.string.share_logo);
		info.layoutResId = R.layout.widget_share_desktop;
		return info;
	}
	//Settings
	public static ShortcutWidgetInfo makeSettingsWidget(Context context) {
		ShortcutWidgetInfo info = new ShortcutWidgetInfo();
		info.itemType = 1;
		info.shortcutType = 4;
		info.spanX = 1;
		info.spanY = 1;
		info.title = context.getResources().getString(R.string.setting_logo);
		info.layoutResId = R.layout.widget_setting_desktop;
		return info;
	}
	//theme
	public static ShortcutWidgetInfo makeThemeWidget(Context context) {
		ShortcutWidgetInfo info = new ShortcutWidgetInfo();
		info.itemType = 1;
		info.shortcutType = 5;
		info.spanX = 1;
		info.spanY = 1;
		info.title = context.getResources().getString(R.string.theme_logo);
		info.layoutResId = R.layout.widget_theme_desktop;
		return info;
	}
	
	//recommend
	public static ShortcutWidgetInfo makeRecommendWidget(Context context) {
		ShortcutWidgetInfo info = new ShortcutWidgetInfo();
		info.itemType = 1;
		info.shortcutType = 6;
		info.spanX = 1;
		info.spanY = 1;
		info.title = context.getResources().getString(R.string.recommend_folder);
		info.layoutResId = R.layout.widget_recommend_desktop;
		return info;
	}
}

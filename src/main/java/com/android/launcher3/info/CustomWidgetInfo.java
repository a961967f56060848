/*
 * Builds item descriptions for two full-width custom widgets: a weather widget two rows tall and a
 * switcher widget one row tall. Each factory reads the column count from the current device
 * profile, so the spans follow the grid at the moment of the call. Each also tags the item with
 * its own itemType code and the layout to inflate.
 */
package com.android.launcher3.info;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherAppState;
import com.dorletec.launcher.xiaohuo.R;

public class CustomWidgetInfo extends ItemInfo {
	
	public int layoutResource;
	
	public static CustomWidgetInfo makeWeatherWidget() {
		CustomWidgetInfo info = new CustomWidgetInfo();
		LauncherAppState app = LauncherAppState.getInstance();
		DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
		int cellCountX = (int) grid.numColumns ;
		info.itemType = 1004;
		info.spanX = cellCountX ;
		info.spanY = 2;
		// The minimum span equals the span. On a 4-column grid, spanX and minSpanX are both 4.
		info.minSpanX = cellCountX;
		info.minSpanY = 2;
		info.layoutResource = R.layout.widget_weather;
		return info;
	}
	
	public static CustomWidgetInfo makeSwitcherWidget() {
		CustomWidgetInfo info = new CustomWidgetInfo();
		LauncherAppState app = LauncherAppState.getInstance();
		DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
		int cellCountX = (int) grid.numColumns ;
		info.itemType = 1003;
		info.layoutResource = R.layout.widget_switcher_small ;
		info.spanX = cellCountX ;
		info.spanY = 1;
		info.minSpanX = cellCountX;
		info.minSpanY = 1;
		return info;
	}
	
}

/*
 * Lists shortcuts, each row showing an icon, a title and a checkbox. Toggling the checkbox edits
 * the hide flag directly on the ShortcutInfo objects in the caller's list. The box is checked for
 * visible items, so checking means show and unchecking means hide.
 */
package com.android.launcher3;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dorletec.launcher.xiaohuo.R;

import java.util.ArrayList;

public class HideShortcutAdapter extends BaseAdapter {
	private ArrayList<ShortcutInfo> data;
	private LayoutInflater mInflater;
	private int appIconSize;

	public HideShortcutAdapter(Context mContext,
			ArrayList<ShortcutInfo> values) {
		init(mContext, values);
	}

	private void init(Context mContext, ArrayList<ShortcutInfo> values) {
		data = values;
		mInflater = LayoutInflater.from(mContext);
		// If the device profile cannot be read, the warning is logged and appIconSize stays 0,
		// which then becomes the icon's width and height on Jelly Bean and later.
		try {
			DeviceProfile grid = LauncherAppState.getInstance()
					.getDynamicGrid().getDeviceProfile();
			appIconSize = grid.iconSizePx;
		} catch (Exception e) {
			Log.w("HideShortcutAdapter", e);
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ShortcutInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// An empty list makes this return null instead of a row view.
		if (data.size() == 0) {
			return null;
		}
		final ShortcutInfo info = data.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.hide_shortcut_adapter_item,
					parent, false);
		}
		ImageView appIcon = (ImageView) convertView.findViewById(R.id.icon);
		appIcon.setScaleType(ScaleType.CENTER_INSIDE);
		LayoutParams appIconLp;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			appIconLp = new LayoutParams(appIconSize, appIconSize);
		} else {
			// Below Jelly Bean the icon uses a fixed 72-pixel square instead of the profile's icon
			// size.
			appIconLp = new LayoutParams(72, 72);
		}
		appIconLp.setMargins(10, 10, 0, 10);
		appIcon.setLayoutParams(appIconLp);
		appIcon.setImageBitmap(info.getIcon(LauncherAppState.getInstance()
				.getIconCache()));
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(info.title);
		CheckBox checkHide = (CheckBox)convertView.findViewById(R.id.hide_check);
		// Assigning the listener replaces the one from a recycled row before setChecked runs, so
		// the previous item is never touched. setChecked may then fire the new listener, but
		// storing !isChecked just writes back the item's current hide flag.
		checkHide.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				info.setHide(!isChecked);
			}
		});
		checkHide.setChecked(!info.isHide());
		return convertView;
	}

}

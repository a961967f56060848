/*
 * Adapts a list of launcher AppInfo items into rows with an icon, a title and a checkbox. Each
 * checkbox is bound two ways to the item's isWriteClearn flag. The constructor sorts the caller's
 * list in place so that checked apps come first. getView reuses recycled rows and re-binds the
 * checkbox to the current item. Checking or unchecking only changes the AppInfo objects.
 */
package com.android.launcher3.widget.cleaner;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.LauncherAppState;
import com.dorletec.launcher.xiaohuo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WriteClearnAdapter extends BaseAdapter {

	private ArrayList<AppInfo> data;
	private LayoutInflater mInflater;
	private int iconSize=0;
	 /**
	  * Places true before false and treats equal flags as equal; Collections.sort is stable, so
	  * each group keeps its original order.
	  */
	 public static final Comparator<AppInfo> APP_WRITECLEARN_COMPARATOR
     = new Comparator<AppInfo>() {
	 public final int compare(AppInfo leftItem, AppInfo rightItem) {
		 int result = 0;
		 if ((leftItem.isWriteClearn == rightItem.isWriteClearn)) {
			result = 0;
		 }else if (leftItem.isWriteClearn && !rightItem.isWriteClearn) {
			result = -1;
		 }else if (!leftItem.isWriteClearn && rightItem.isWriteClearn) {
			result = 1;
		 }
	        return result;
	    }
	};

	public WriteClearnAdapter(Context context ,ArrayList<AppInfo> data) {
		init(context,data);
	}

    private void init(Context context ,ArrayList<AppInfo> data){
    	// Sorts the caller's list in place and keeps that same list object, so later changes by
    	// the caller show up in the adapter.
    	Collections.sort(data, APP_WRITECLEARN_COMPARATOR);
    	this.data=data;
    	mInflater=LayoutInflater.from(context);
    	// Icon size in pixels, taken from the launcher's current device profile.
    	iconSize = LauncherAppState.getInstance()
				.getDynamicGrid().getDeviceProfile().iconSizePx;
    }
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public AppInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			final AppInfo info = data.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.write_adapter_item,parent, false);
			}
			ImageView appIcon = (ImageView) convertView.findViewById(R.id.icon);
			appIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			LinearLayout.LayoutParams appIconLp = null;
			// Below Jelly Bean, a fixed 72-pixel square is used instead of iconSize.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				appIconLp = new LinearLayout.LayoutParams(iconSize,iconSize);
			}else {
				appIconLp = new LinearLayout.LayoutParams(72, 72);
			}
			appIconLp.setMargins(10, 10, 0, 10);
			appIcon.setLayoutParams(appIconLp);
			appIcon.setImageBitmap(info.iconBitmap);
			TextView title = (TextView)convertView.findViewById(R.id.title);
			title.setText(info.title);
			CheckBox checkHide = (CheckBox)convertView.findViewById(R.id.hide_check);
			// The listener is replaced before setChecked, because setChecked fires the listener.
			// If the order were reversed, a recycled row would write this item's state into the
			// previous row's AppInfo.
			checkHide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					info.isWriteClearn=isChecked;
				}
			});
			checkHide.setChecked(info.isWriteClearn);
		return convertView;
	}

}

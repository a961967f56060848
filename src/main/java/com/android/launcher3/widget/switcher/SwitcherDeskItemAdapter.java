/*
 * Shows a fixed five-cell desktop row: the first four saved switch ids as icons with labels, and a
 * "more" button in the fifth cell. updateDesktopAdapter refills the given list from preferences
 * and redraws.
 */
package com.android.launcher3.widget.switcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorletec.launcher.xiaohuo.R;

import java.util.List;

@SuppressWarnings("ALL")
public class SwitcherDeskItemAdapter extends BaseAdapter {
	public final String TAG = "SwitcherDeskItemAdapter";
	private LayoutInflater lif;
	private List<String> deskItemList;
	private Context context;

	public SwitcherDeskItemAdapter(Context act,
		List<String> list) {
		this.lif = LayoutInflater.from(act);
		this.deskItemList = list;
		this.context = act;
	}

	@Override
	public int getCount() {
		// Five cells whatever the list size, so the list needs at least five entries for getView
		// to read.
		return 5;
	}

	@Override
	public Object getItem(int position) {
		return deskItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void updateDesktopAdapter() {
		String[] indexs = SwitchUtil.getSwitchList(context).split(",");
		// Clears and refills the caller's own list in place, so any other holder of it sees the
		// reload.
		deskItemList.clear();
		for (int i = 0; i < indexs.length; i++) {
			deskItemList.add(indexs[i]);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			view = lif.inflate(R.layout.switch_grid_item, null);
		}
		SwitcherItemView sgiv = (SwitcherItemView) view;
		// Parsed even for the more cell, so every shown entry must be numeric or Integer.valueOf
		// throws.
		int id = Integer.valueOf(deskItemList.get(position));
		Drawable drawable = null;
		int textId = 0;
		// the fifth slot is always the "more" button
		if (position == 4) {
			drawable = context.getResources().getDrawable(
				R.drawable.switcher_btn_more);
			textId = R.string.switch_desktop_more_name;
		} else {
			Bitmap bitmap = SwitcherHelper.getSwitcherBitmap(context, id);
			drawable = new BitmapDrawable(context.getResources(), bitmap);
			textId = SwitcherHelper.getSwitcherText(id);
			// These four switches get desktop-specific label resources; the others keep their
			// panel label.
			if(textId == R.string.wifi_name)
				textId = R.string.switch_desktop_wifi_name;
			else if(textId == R.string.flight_name)
				textId = R.string.switch_desktop_flight_name;
			else if(textId == R.string.rotate_name)
				textId = R.string.switch_desktop_rotate_name;
			else if(textId == R.string.bright_name)
				textId = R.string.switch_desktop_bright_name;

		}
		String textName = null;


		sgiv.setTextSize(10);
		sgiv.setImageView(drawable);
		// If the string lookup fails, textName stays null and finally still passes it to setText,
		// so the cell is drawn without a label.
		try {
			textName = context.getResources().getString(textId);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sgiv.setText(textName);
		}
		return view;
	}
}

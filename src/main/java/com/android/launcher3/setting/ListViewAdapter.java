/*
 * SimpleAdapter that inflates its own rui_setting_item row, fills title and summary from each
 * map's "title" and "info" entries, and gives rows a top, middle or bottom background by position;
 * rows are reused through a holder stored as the view tag.
 */
package com.android.launcher3.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorletec.launcher.xiaohuo.R;

import java.util.List;
import java.util.Map;

public class ListViewAdapter extends SimpleAdapter {

	private List<? extends Map<String, ?>> list;
	private LayoutInflater inflater;

	public ListViewAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		list = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder view ;
		if (convertView == null) {
			view = new Viewholder();
			convertView = inflater.inflate(R.layout.rui_setting_item, null);
			view.title = (TextView) convertView.findViewById(R.id.title);
			view.info = (TextView) convertView.findViewById(R.id.summary);
			convertView.setTag(view);
		} else {
			view = (Viewholder) convertView.getTag();
		}
		convertView.setBackgroundResource(getbg(position));
		// toString throws if a row lacks the title or info entry.
		view.title.setText(list.get(position).get("title").toString());
		view.info.setText(list.get(position).get("info").toString());
		return convertView;
	}

	/**
	 * Position 0 wins even when it is also the last, so a one-row list uses the top style; with
	 * three rows, 0 is top, 1 middle and 2 bottom.
	 */
	private int getbg(int position) {
		if(position == 0){
			return R.drawable.corner_listview_top_item_style;
		}else if(position == getCount()-1){
			return R.drawable.corner_listview_buttom_item_style;
		}else{
		return R.drawable.corner_listview_mid_type;
		}
	}

	static class Viewholder {
		private TextView title;
		private TextView info;
	}
}

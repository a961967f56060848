/*
 * An ArrayAdapter that shows theme previews in a three-column grid, sizing each cell from the
 * available launcher width. getView reuses rows through ViewHolder and passes each ThemeInfo to
 * bindInfo. bindInfo picks the image source from loadState and themeType. State 0 shows a cached
 * preview file or downloads one, and state 1 reads an installed package's resource or a local file
 * path. Taps on the image go to the listener set with setOnItemClickListener.
 */
package com.dorletec.launcher.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.LauncherAppState;
import com.dorletec.launcher.cache.LoadImageView;
import com.dorletec.launcher.xiaohuo.R;
import com.dorletec.utils.BitmapUtil;

import java.io.File;
import java.util.List;

public class ThemeAdapter extends ArrayAdapter<ThemeInfo> {
	private Context context;
	private List<ThemeInfo> lists;
	private LayoutInflater inflater;
	private int itemWidth;
	private int itemHeight;
	private View.OnClickListener clickListener;
	public ThemeAdapter(Context context, int textViewResourceId,List<ThemeInfo> objects) {
		super(context, textViewResourceId, objects);
		lists = objects;
		this.context = context;
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int windowWidth = LauncherAppState.getInstance().getDynamicGrid().getAvailableWidthPx();
		int spaceWidth = context.getResources().getDimensionPixelSize(R.dimen.theme_gird_horizontal_space);
		
		// Four gaps around three columns, at a 480:800 aspect. With 1080 px and a 12 px gap, each
		// cell is (1080-48)/3 = 344 wide and 344*800/480 = 573 tall.
		itemWidth = (windowWidth-spaceWidth*4)/3;
		itemHeight = itemWidth * 800/480;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder mViewHolder;
		if (view == null) {
			view = inflater.inflate(R.layout.theme_chooseitem, null);
			mViewHolder = new ViewHolder();
			mViewHolder.image_view = (LoadImageView)view.findViewById(R.id.theme_imageview);
			// Size and FIT_XY are set only when a row is inflated; recycled rows keep them.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
			mViewHolder.image_view.setLayoutParams(params);
			mViewHolder.image_view.setScaleType(ImageView.ScaleType.FIT_XY);
			mViewHolder.text_view = (TextView)view.findViewById(R.id.theme_textview);
			mViewHolder.used= view.findViewById(R.id.theme_whichused);
			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) view.getTag();  
        }
		ThemeInfo data = lists.get(position);
		bindInfo(data, mViewHolder);
		return view;
	}

	private void bindInfo(ThemeInfo info,ViewHolder viewHolder) {
		viewHolder.text_view.setText(info.getLocalName(getContext()));
		// Clearing the image and dropping the row's earlier load stop a recycled row from showing
		// the previous theme while, or after, the new one is set.
		viewHolder.image_view.removeOldCallback();
		viewHolder.image_view.setImageDrawable(null);
		if(info.isUsed){
			viewHolder.used.setVisibility(View.VISIBLE);
		}else{
			viewHolder.used.setVisibility(View.INVISIBLE);
		}
		switch (info.loadState) {
		case 0:{
			/*
			 * 先判断缓存文件是否存在，不存在再重新抓取
			 */
			File file = ThemeHelp.findThemePreviewFile(info,0);
			// A non-null result is shown directly. Otherwise the first preview URL is downloaded
			// into the file named by getThemePreviewFile, and the view shows it once it is saved.
			if( file!= null){
				viewHolder.image_view.loadFile(file);
			}else {
				file = ThemeHelp.getThemePreviewFile(info,0);
				viewHolder.image_view.loadNetWorkImageInFile(file, info.previewLists.get(0),null);
			}
			break;
		}
		case 1:{
			//加载完成了,显示
			if(info.themeType == 1){
				//安装好了的皮肤，直接解析
				final String packageName  = info.packageName;
				try {
					// An installed theme's preview is read by name from that package's mipmap
					// resources. If the package or the preview is missing, the row stays blank.
					Context context = getContext().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
					int id = context.getResources().getIdentifier(info.previewLists.get(0), "mipmap", packageName);
					Drawable drawable =context.getResources().getDrawable(id);
					Bitmap icon = ((BitmapDrawable)drawable).getBitmap();
					// The corner radius is a sixteenth of the width, so a 480 px preview gets 30
					// px corners.
					int pixels = icon.getWidth()/16;
					icon = BitmapUtil.toRoundCorner(icon, pixels,pixels);
					viewHolder.image_view.setImageBitmap(icon);
				} catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}else{
				// For other theme types, the first preview entry is used as a local file path.
				File file = new File(info.previewLists.get(0));
				viewHolder.image_view.loadFile(file);
			}
			break;
		}
		// Any other loadState leaves the image cleared.
		default:
			break;
		}
		// The ThemeInfo is set as the image's tag so the click listener can tell from the view
		// which theme was tapped.
		viewHolder.image_view.setTag(info);
		viewHolder.image_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clickListener is read at click time, so a listener set after binding still
				// applies.
				if(clickListener != null)
					clickListener.onClick(v);
			}
		});
	}

	@Override
	public View getDropDownView(int position, View convertView,ViewGroup parent) {
		return super.getDropDownView(position, convertView, parent);
	}
	
	public void setOnItemClickListener(View.OnClickListener listener){
		this.clickListener = listener;
	}

	/**
	 * After release the adapter must not bind rows again, since getView uses inflater and lists.
	 */
	public void release() {
		context = null;
		inflater = null;
		lists = null;
	}
	
	/**
	 * Holds a row's child views so findViewById runs once per inflated row.
	 */
	static class ViewHolder {
		View used;
		LoadImageView image_view;
		TextView text_view;
	}
}

/*
 * A pager of theme preview images, sized from the device profile, with one LoadImageView page per
 * preview entry from index 1 on. setThemeInfo removes all pages and rebuilds them. The image
 * source depends on the theme. A local packaged theme (themeType 1) reads a mipmap named by the
 * entry from the theme's own package and rounds its corners, and a local downloaded theme loads
 * the entry as a file path. A theme that is not yet local uses the preview file ThemeHelp finds,
 * or else passes the entry as a network source. syncPages and syncPageItems do nothing because
 * bindTheme builds every page at once.
 */
package com.dorletec.launcher.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.SmoothPagedView;
import com.dorletec.launcher.cache.LoadImageView;
import com.dorletec.utils.BitmapUtil;

import java.io.File;
import java.util.List;

/**
 * Theme Info 
 * Show Theme Image
 */
public class ThemeInfoPageView extends SmoothPagedView {
	
	private static final boolean DEBUG = true;
	
	private static final String TAG = "ThemeInfoPageView";
	
	/** Theme Data */
	private ThemeInfo info = null;
	/** Device Profile */
	private DeviceProfile deviceProfile = null;
	/** Image Width */
	private int pageChildWidth = 0;
	/** Image Height */
	private int pageChildHeight = 0;
	
	public ThemeInfoPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTheme();
	}

	public ThemeInfoPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTheme();
	}

	/**  Theme Init, Don't allow refreshable */
	private void initTheme() {
		mContentIsRefreshable = false;
		setChildWidthAndHeight();
	}

	/** Init Image Width And Image Height */
	private void setChildWidthAndHeight() {
		deviceProfile = LauncherAppState.getInstance().getDynamicGrid()
				.getDeviceProfile();
		// Each page is 60% of the available width and height, with half a cell width between
		// pages. A 1080 x 1800 profile with 200 px cells gives 648 x 1080 pages, 100 px apart.
		pageChildWidth = (int) (deviceProfile.availableWidthPx * 0.6);
		pageChildHeight = (int) (deviceProfile.availableHeightPx * 0.6);
		int pageSpace = (int) (deviceProfile.cellWidthPx * 0.5);
		setSpecificChildMeasureAndSpace(pageChildWidth, pageChildHeight,
				pageSpace);
	}
	
	@Override
	public void syncPages() {}

	@Override
	public void syncPageItems(int page, boolean immediate) {}

	/**
	 * Set Theme Info
	 * @param info Theme Data
	 */
	public void setThemeInfo(ThemeInfo info) {
		this.info = info;
		removeAllViews();
		bindTheme(info);
	}
	
	/**  Show Theme Image */
	private void bindTheme(ThemeInfo info){
		setDataIsReady();
		Context context = getContext();
		List<String> previewLists = info.previewLists;
		int count = previewLists.size();

		// The loop starts at 1, so with three entries pages are made only for entries 1 and 2.
		for (int i = 1; i < count; i++) {
			LoadImageView iv = new LoadImageView(context);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// The page is added before its image is set, so a page whose image can't be loaded
			// stays in the pager, blank.
			this.addView(iv, generateDefaultLayoutParams());
			if (info.loadState == ThemeInfo.STATE_LOCAL) {
				if (info.themeType == 1) {
					// theme shipped in an installed package
					String packageName = info.packageName;
					try {
						// A context for the theme's package is needed to reach that package's
						// resources by name.
						Context themeContext = ThemeInfoPageView.this
								.getContext().createPackageContext(packageName,
										Context.CONTEXT_IGNORE_SECURITY);
						Resources resources = themeContext.getResources();
						Bitmap bmp = null;
						int id = resources.getIdentifier(info.previewLists.get(i),
								"mipmap", packageName);
						bmp = BitmapFactory.decodeResource(resources,
								id);
						// Corner radius is one sixteenth of the bitmap width. A 320 px wide bitmap
						// gets 20 px. A preview missing from the package leaves the page blank.
						if (bmp != null) {
							int radius = bmp.getWidth() / 16;
							bmp = BitmapUtil.toRoundCorner(bmp, radius, radius);
							iv.setImageBitmap(bmp);
						}
					} catch (PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
					}
				} else {
					// self download theme
					File file = new File(info.previewLists.get(i));
					iv.loadFile(file);
				}
			} else {
				// Before the theme is local, the entry is a network source. A preview file already
				// found on disk is used first.
				File file = ThemeHelp.findThemePreviewFile(info, i);
				if (file != null) {
					iv.loadFile(file);
				} else {
					File ioFile = ThemeHelp.getThemePreviewFile(info, i);
					// ThemeHelp supplies the file paired with the network source for this index.
					iv.loadNetWorkImageInFile(ioFile,
							info.previewLists.get(i), null);
				}
			}
		}
	}
}

/*
 * Draws the launcher icon that opens the recently installed apps popup. applyRecentInfo builds the
 * icon from a theme background or a bundled one, inflates a RecentAppsContent, links the two and
 * starts the list load. A tap opens that content in the Launcher's RuiFolder at the height the
 * content reports. The static package list is a cache that RecentUtil fills on its first lookup
 * and reuses after that.
 */
package com.android.launcher3.widget.recentInstallApp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.RuiFolder;
import com.android.launcher3.RuiIconUtil;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.Utilities;
import com.dorletec.launcher.theme.ThemeHelp;
import com.dorletec.launcher.xiaohuo.R;

import java.util.List;

public class RecentAppsShortcut extends BubbleTextView implements View.OnClickListener{
	private boolean DEBUG = false;
	private String TAG = RecentAppsShortcut.class.getSimpleName();
	
	private ShortcutInfo info;
	/**
	 * Installed package list filled and read by RecentUtil.getRecentAppsList; once set, later
	 * loads use it and do not query the package manager again.
	 */
	public static List<PackageInfo> mPackageInfo;
	
	private RecentAppsContent recentContent;
	
	private Context mContext;
	
	public RecentAppsShortcut(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
	
	/**
	 * Call this before any click, because onClick uses the content view created here.
	 */
	public void applyRecentInfo(ItemInfo info) {
        this.info = (ShortcutInfo) info;
        
        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        // prefer the theme's background, fall back to the bundled one
        Bitmap back = ThemeHelp.getThemeRecentlyInstallBack(mContext, app.getThemeInfo());
        if(back == null){
        	back = BitmapFactory.decodeResource(getResources(), R.mipmap.recent_app_theme);
        }
        Bitmap itemBgBitmap = back;
		Bitmap bitmap = RuiIconUtil.getInstance(getContext()).createRuiBack(
		grid.iconSizePx, grid.iconSizePx, itemBgBitmap);
        Drawable iconDrawable = Utilities.createIconDrawable(bitmap);
        setCompoundDrawables(null, iconDrawable, null, null);
        // Pads the label by half the gap between folder icon and app icon sizes, for example (200
        // - 180) / 2 = 10 px.
        setCompoundDrawablePadding((int)((grid.folderIconSizePx - grid.iconSizePx) / 2.0F));
        setText(R.string.recentApps_logo);
        setTag(info);
        recentContent = (RecentAppsContent)LayoutInflater.from(mContext).inflate(R.layout.widget_recentinstallapps_layout,null);
        
        recentContent.setRecentSci(this);
        recentContent.bind();
        this.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        if(DEBUG) Log.v(TAG,"==>onClick");
        // Starts the load if the grid is still empty; the folder then opens with whatever height
        // the content holds at that moment.
        recentContent.bind();
        final Launcher launcher = (Launcher) mContext;
        RuiFolder ruiFolder = launcher.getIosFolder();
        ruiFolder.setOpenMode(0);
        // Registers the content so its close callback can restore this icon's label.
        ruiFolder.setFolderListener(recentContent);
        ruiFolder.openFolder(this, recentContent,recentContent.getContentHeight());
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        if (DEBUG) {
        	Log.v(TAG, "===>setOnLongClickListener");
		}
        if(l instanceof Launcher){
            if (DEBUG) {
            	Log.v(TAG, "==>l instanceof Launcher");
			}
        }else if(l instanceof RecentAppsShortcut){
            if (DEBUG) {
            	Log.v(TAG, "==>l instanceof this");
			}
        }
        super.setOnLongClickListener(l);
    }
}

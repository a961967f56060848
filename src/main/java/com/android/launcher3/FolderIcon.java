/*
 * Shows a folder as an image with its first apps drawn on it and the folder's name below, kept
 * current by listening to its FolderInfo. bind wires the views, tag, click handler and listener,
 * then draws the first preview. A tap builds a fresh IosFolder from the info and opens it in the
 * launcher's RuiFolder with this icon as its listener. A title change updates the label and the
 * folder's row in the favorites table; subclasses change only how the apps are laid on the image.
 */
package com.android.launcher3;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorletec.launcher.theme.ThemeHelp;
import com.dorletec.launcher.xiaohuo.R;

/**
 * A folder on the workspace: a preview of its first apps over the folder image, and its name. A
 * tap opens the folder in the launcher's RuiFolder.
 */
public class FolderIcon extends LinearLayout implements FolderListener, View.OnClickListener,
        RuiFolder.IosFolderListener {
    /** How many apps the preview shows. */
    private static final int PREVIEW_COUNT = 3;

    protected Launcher mLauncher;
    protected FolderInfo mInfo;
    protected IconCache mIconCache;
    protected ImageView mPreview;
    public TextView mFolderName;

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static FolderIcon fromXml(int resId, Launcher launcher, ViewGroup group,
            FolderInfo folderInfo, IconCache iconCache) {
        FolderIcon icon = (FolderIcon) LayoutInflater.from(launcher).inflate(resId, group, false);
        icon.bind(launcher, folderInfo, iconCache);
        return icon;
    }

    /**
     * Must run after inflation, since it looks up child views; fromXml calls it right after
     * inflating.
     */
    void bind(Launcher launcher, FolderInfo info, IconCache iconCache) {
        mLauncher = launcher;
        mInfo = info;
        mIconCache = iconCache;
        mPreview = (ImageView) findViewById(R.id.preview_background);
        mFolderName = (TextView) findViewById(R.id.folder_icon_name);
        mFolderName.setText(info.title);
        setTag(info);
        setOnClickListener(this);
        // Each call adds another listener, since FolderInfo keeps duplicates.
        info.addListener(this);
        updatePreview();
    }

    /** The icon-sized background the previews are drawn on. */
    protected Bitmap folderBackground() {
        Bitmap back = ThemeHelp.getThemeFolderBack(getContext(),
                LauncherAppState.getInstance().getThemeInfo());
        // Falls back to the built-in folder image when the theme has none.
        return back != null ? back : BitmapFactory.decodeResource(getResources(), R.mipmap.folder_icon);
    }

    protected void updatePreview() {
        int size = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile().iconSizePx;
        // A new bitmap on each update, sized to one app icon; the background is scaled to fill it.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(folderBackground(), null, new Rect(0, 0, size, size), null);
        drawPreviews(canvas, size);
        mPreview.setImageBitmap(bitmap);
    }

    /** The first apps, stacked from the back. */
    protected void drawPreviews(Canvas canvas, int size) {
        int count = Math.min(PREVIEW_COUNT, mInfo.contents.size());
        int iconSize = size * 2 / 3;
        // Offsets assume a full preview even with fewer apps, so each app keeps its place.
        // Example: size 96 gives icons 64 wide and step 10; apps 2, 1 and 0 sit at 5, 15 and 25.
        int step = (size - iconSize) / PREVIEW_COUNT;
        // Drawn from the last shown app back to the first, so the first app is painted on top.
        for (int i = count - 1; i >= 0; i--) {
            int offset = step * (PREVIEW_COUNT - 1 - i) + step / 2;
            canvas.drawBitmap(mInfo.contents.get(i).getIcon(mIconCache), null,
                    new Rect(offset, offset, offset + iconSize, offset + iconSize), null);
        }
    }

    @Override
    public void onClick(View v) {
        // Built from the info on every tap, so it shows the current contents.
        IosFolder folder = IosFolder.fromXml(mLauncher, mInfo, mIconCache);
        RuiFolder ruiFolder = mLauncher.getIosFolder();
        ruiFolder.setOpenMode(RuiFolder.OPEN_DOWN);
        ruiFolder.setFolderListener(this);
        ruiFolder.openFolder(this, folder, folder.getContentHeight());
    }

    @Override
    public void onFolderOpenAnimStart() {
    }

    @Override
    public void onFolderOpenAnimEnd() {
    }

    @Override
    public void onFolderCloseAnimStart() {
    }

    /** The open folder hides an IOS folder's name; it comes back when the folder has closed. */
    @Override
    public void onFolderCloseAnimEnd() {
        mFolderName.setVisibility(VISIBLE);
    }

    @Override
    public void onAdd(ShortcutInfo item) {
        updatePreview();
    }

    @Override
    public void onRemove(ShortcutInfo item) {
        updatePreview();
    }

    @Override
    public void onTitleChanged(CharSequence title) {
        mFolderName.setText(title);
        ContentValues values = new ContentValues();
        values.put(LauncherSettings.Favorites.TITLE, title.toString());
        // Updates only the row whose _ID is this folder's id.
        getContext().getContentResolver().update(
                LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, values,
                LauncherSettings.Favorites._ID + "=?", new String[] { String.valueOf(mInfo.id) });
    }

    @Override
    public void onItemsChanged() {
        updatePreview();
    }
}

/*
 * Builds an open folder's view from its FolderInfo: the name field, then one icon per app, in
 * order, on a grid sized to hold them all. Taps are forwarded to the launcher, and a changed name
 * goes back through the info's setTitle, which notifies its listeners.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorletec.launcher.xiaohuo.R;

/**
 * An open folder: its name, which can be edited, over a grid of its apps. A tapped app is
 * launched by the launcher.
 */
public class IosFolder extends LinearLayout implements View.OnClickListener {
    private Launcher mLauncher;
    private FolderInfo mInfo;
    private EditText mFolderName;
    private CellLayout mContent;

    public IosFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static IosFolder fromXml(Launcher launcher, FolderInfo info, IconCache iconCache) {
        IosFolder folder = (IosFolder) LayoutInflater.from(launcher).inflate(R.layout.ios_user_folder, null);
        folder.bind(launcher, info, iconCache);
        return folder;
    }

    private void bind(Launcher launcher, FolderInfo info, IconCache iconCache) {
        mLauncher = launcher;
        mInfo = info;
        mFolderName = (EditText) findViewById(R.id.folder_name);
        mFolderName.setText(info.title);
        mContent = (CellLayout) findViewById(R.id.folder_content);
        DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
        int countX = (int) grid.numColumns;
        int count = info.contents.size();
        // Cells are the available width split across the columns, with the folder cell height.
        mContent.setCellDimensions(grid.calculateCellWidth(grid.availableWidthPx, countX),
                grid.folderCellHeightPx);
        // Rows round up, with at least one: 7 apps in 4 columns need (7 + 3) / 4 = 2 rows.
        mContent.setGridSize(countX, Math.max(1, (count + countX - 1) / countX));
        LayoutInflater inflater = LayoutInflater.from(launcher);
        for (int i = 0; i < count; i++) {
            ShortcutInfo item = info.contents.get(i);
            BubbleTextView view = (BubbleTextView) inflater.inflate(R.layout.application,
                    mContent.getShortcutsAndWidgets(), false);
            view.applyFromShortcutInfo(item, iconCache);
            view.setOnClickListener(this);
            // App i sits at column i % countX and row i / countX, so with four columns the fifth
            // app starts row 1. The item id, cast to int, becomes the view id.
            mContent.addViewToCellLayout(view, -1, (int) item.id,
                    new CellLayout.LayoutParams(i % countX, i / countX, 1, 1), true);
        }
    }

    int getContentHeight() {
        // Needs the name field's height set to a pixel size in its layout params, since a
        // WRAP_CONTENT or MATCH_PARENT height reads as a negative constant.
        return mFolderName.getLayoutParams().height + mContent.getDesiredHeight();
    }

    @Override
    public void onClick(View v) {
        mLauncher.onClick(v);
    }

    /** Ends an edit of the name; a changed name is kept. */
    public void dismissEditingName() {
        mFolderName.clearFocus();
        String title = mFolderName.getText().toString();
        // Only a changed name is passed on, so an unchanged one triggers no listener or database
        // write.
        if (!title.equals(String.valueOf(mInfo.title))) {
            mInfo.setTitle(title);
        }
    }
}

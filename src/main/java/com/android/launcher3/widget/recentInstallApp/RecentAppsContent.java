/*
 * Shows up to a grid of recently installed apps inside the launcher's folder popup, with a header
 * bar whose clear button empties the grid. The RecentAppsShortcut icon inflates this view, links
 * itself through setRecentSci and calls bind, which loads the list off the main thread through
 * RecentUtil and then lays the apps out in reading order. contentHeight is the height shared by
 * measuring, clearing and the RuiFolder that hosts the view. Clearing either asks first or, if the
 * user chose not to be asked again, empties the grid at once. In both cases it records a clear
 * time, so older installs are left out of later loads.
 */
package com.android.launcher3.widget.recentInstallApp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;
import com.android.launcher3.IconCache;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.RuiFolder;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.Utilities;
import com.dorletec.launcher.xiaohuo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A drag source and folder listener whose drag and fling callbacks do nothing; only the
 * close-animation callback acts.
 */
public class RecentAppsContent extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, DragSource, RuiFolder.IosFolderListener{
	private boolean DEBUG = true;
	private String TAG = RecentAppsContent.class.getSimpleName();
    
    private Launcher launcher;
    private LayoutInflater inflater;
    private IconCache iconCache;
    /**
     * Full height of this view, measured as the grid height plus folderNameHeight; after a clear
     * it falls back to folderNameHeight alone.
     */
    private int contentHeight;
    private int folderNameHeight;
    private int folderNameWidth;
    private int recentTopHeight;
    
    private DeviceProfile profile;
    private RuiFolder ruiFolder;
    
    /**
     * The icon that opened this content, set through setRecentSci; onFolderCloseAnimEnd needs it
     * to be set.
     */
    private RecentAppsShortcut recentSci;
    
    protected ScrollView mScrollView;
    protected CellLayout mContent;
    protected RelativeLayout topContent;
    protected TextView textView;
    protected ImageView imageView;
    
    /**
     * The apps currently shown; its size decides whether the clear button does anything.
     */
    private ArrayList<ShortcutInfo> mList = new ArrayList<ShortcutInfo>();
    
    public RecentAppsContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init(context);
        
    }
    
    private void init(Context c){
    	// The context must be the Launcher activity, or this cast throws.
    	launcher = (Launcher)c;
        inflater = LayoutInflater.from(c);
        LauncherAppState state = LauncherAppState.getInstance();
        iconCache = state.getIconCache();
        profile = state.getDynamicGrid().getDeviceProfile();
        folderNameWidth = folderNameHeight = (int)c.getResources().getDimension(R.dimen.recent_install_titleHeight);
        recentTopHeight = (int)c.getResources().getDimension(R.dimen.recent_install_topHeight);
        ruiFolder = launcher.getIosFolder();
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topContent = (RelativeLayout)findViewById(R.id.recentTopContent);
        
        textView = (TextView)findViewById(R.id.clean_title);
        textView.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams)textView.getLayoutParams();
        // Indents the title so it lines up with a first-column icon, for example a width of 1080
        // over 4 columns gives 270 per cell, and (270 - 180) / 2 = 45 px for 180 px icons.
        nameParams.leftMargin = (profile.availableWidthPx / (int)profile.numColumns - profile.iconSizePx ) / 2;
        textView.requestLayout();
        imageView = (ImageView)findViewById(R.id.clean_record);
        imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// True once the user ticked the don't-ask-again box in the dialog.
				boolean isShowDialog = RecentUtil.getInstance(launcher).getAsk();
					if (!isShowDialog) {
						if (mList.size() != 0) {
							dialogShow();
						}
					} else {
						// the user chose not to be asked again, so clear right away
						if (mList.size() != 0) {
							// Same steps as the dialog's confirm button: empty the grid, shrink to
							// the header height, tell the folder, and store the clear time that
							// getRecentAppsList filters by.
							mContent.removeAllViews();
							mList.clear();
							contentHeight = folderNameHeight;
							ruiFolder.onContentViewHeightChanged(contentHeight);
							RecentUtil.getInstance(launcher).saveClearTime();
						} 
					}
			}
		});
        mContent = (CellLayout)findViewById(R.id.folder_content);
        mContent.setCellDimensions(
    			profile.calculateCellWidth(profile.availableWidthPx, (int)profile.numColumns),
    			profile.folderCellHeightPx);
        // Starts with no cells; the real size is set once the list has loaded.
        mContent.setGridSize(0, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mContent.getShortcutsAndWidgets().setMotionEventSplittingEnabled(false);
        }
        mContent.setInvertIfRtl(true);
        mScrollView = (ScrollView)findViewById(R.id.scroll_view);
    }
    
    private void printMode(int mode) {
		switch (mode) {
		case MeasureSpec.AT_MOST:
			System.out.println(" Measure mode is at most");
			break;
		case MeasureSpec.UNSPECIFIED:
			System.out.println(" Measure mode is at UNSPECIFIED");
			break;
		case MeasureSpec.EXACTLY:
			System.out.println(" Measure mode is at EXACTLY");
			break;
		}
	}
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        
        // Only acts when both sizes are constrained, sizing everything from the device profile and
        // contentHeight rather than from the given specs.
        if (widthSpecMode != MeasureSpec.UNSPECIFIED && heightSpecMode != MeasureSpec.UNSPECIFIED) {
		mContent.setFixedSize(profile.availableWidthPx, contentHeight);
	        
        int contentAreaWidthSpec = MeasureSpec.makeMeasureSpec(profile.availableWidthPx, MeasureSpec.EXACTLY);
        // The scroll area gets what remains of contentHeight after the header height.
        int contentAreaHeightSpec = MeasureSpec.makeMeasureSpec(contentHeight - folderNameHeight, MeasureSpec.EXACTLY);
        mScrollView.measure(contentAreaWidthSpec, contentAreaHeightSpec);
        
        final int topContentWidth = profile.availableWidthPx;
        final int topContentHeight = recentTopHeight;
        topContent.measure(MeasureSpec.makeMeasureSpec(topContentWidth, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(topContentHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(profile.availableWidthPx, contentHeight);
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

	/**
	 * Starts a load only while the grid container is empty, so opening the folder again does not
	 * reload or duplicate icons.
	 */
	public void bind() {
        ShortcutAndWidgetContainer container = (ShortcutAndWidgetContainer) mContent.getChildAt(0);
        if (container.getChildCount() != 0) {
            return;
        }
        RecentAppsContent.LoadRecentApps loadTask = new RecentAppsContent.LoadRecentApps();
        loadTask.execute();
    }
    
    /**
     * Sorts items by their current cell index and then gives them fresh row-major cells; for
     * example, with 4 columns the item at position 5 goes to x = 1, y = 1.
     */
    private void placeInReadingOrder(ArrayList<ShortcutInfo> items) {
        int maxX = 0;
        int count = items.size();
        for (int i = 0; i < count; i++) {
            ShortcutInfo item = items.get(i);
            if (item.cellX > maxX) {
                maxX = item.cellX;
            }
        }
        // Using maxX + 1 columns keeps existing rows apart when sorting; the sort is stable, so
        // equal indices keep the list's newest-first order.
        RecentAppsContent.GridComparator gridComparator = new RecentAppsContent.GridComparator(maxX + 1);
            Collections.sort(items, gridComparator);

        int countX = (int) profile.numColumns;
        for (int i = 0; i < count; i++) {
            int x = (i % countX);
            int y = (i / countX);
            ShortcutInfo item = items.get(i);
            item.cellX = x;
            item.cellY = y;
        }
    }
    
    private class GridComparator implements Comparator<ShortcutInfo> {
        int mNumCols;
        public GridComparator(int numCols) {
            mNumCols = numCols;
        }
        @Override
        public int compare(ShortcutInfo lhs, ShortcutInfo rhs) {
            int lhIndex = lhs.cellY * mNumCols + lhs.cellX;
            int rhIndex = rhs.cellY * mNumCols + rhs.cellX;
            return lhIndex - rhIndex;
        }
    }
    
    /**
     * Builds a white-label icon view for one app and places it at the item's cellX and cellY;
     * clicks go to onClick, and long clicks go to onLongClick.
     */
    protected boolean createAndAddShortcut(ShortcutInfo item) {
        final BubbleTextView textView =
            (BubbleTextView) inflater.inflate(R.layout.application, null, false);
        Drawable iconDrawable = Utilities.createIconDrawable(item.getIcon(iconCache));
        textView.setCompoundDrawables(null, iconDrawable, null, null);
        textView.setText(item.title);
        textView.setTag(item);
        
        textView.setTextColor(0xffffffff);
        textView.setShadowsEnabled(false);
        textView.setOnClickListener(this);
        textView.setOnLongClickListener(this);
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(
        		item.cellX, item.cellY, 1, 1);
        boolean insert = false;
        // The item id doubles as the child's view id.
        mContent.addViewToCellLayout(textView, insert ? 0 : -1, (int)item.id, lp, true);
        return true;
    }

    /**
     * Writes the first free cell that fits the item's span into cellX and cellY, and returns false
     * when none is left.
     */
    protected boolean findAndSetEmptyCells(ShortcutInfo item) {
        int[] emptyCell = new int[2];
        if (mContent.findCellForSpan(emptyCell, item.spanX, item.spanY)) {
            item.cellX = emptyCell[0];
            item.cellY = emptyCell[1];
            return true;
        }
        return false;
    }
    
    public void dialogShow() {
        LayoutInflater factory = launcher.getLayoutInflater();
        // Ticking the box only stores the preference; nothing is cleared until the positive button
        // is pressed.
        final View layout = factory.inflate(R.layout.dialog,(ViewGroup) launcher.findViewById(R.id.dialog));
        
        TextView textView = (TextView)layout.findViewById(R.id.textview);
        textView.setText(launcher.getString(R.string.are_you_sure_to_clean));
        CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkbox);
        checkBox.setText(launcher.getString(R.string.not_aks_again));
        checkBox.setChecked(false);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					RecentUtil.getInstance(launcher).saveAsk(true);
				} else {
					RecentUtil.getInstance(launcher).saveAsk(false);
				}
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(launcher);
		builder.setView(layout);
		builder.setTitle(launcher.getString(R.string.recentApps_logo));
		builder.setPositiveButton(launcher.getString(R.string.rename_action),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.out.println(TAG + "dialog delete all views");
						mContent.removeAllViews();
						mList.clear();
						contentHeight = folderNameHeight;
						ruiFolder.onContentViewHeightChanged(contentHeight);
						RecentUtil.getInstance(launcher).saveClearTime();
					}
				});
		builder.setNegativeButton(launcher.getString(R.string.cancel_action),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		builder.show();
    }
    
    public int getContentHeight(){
    	return contentHeight;
    }
    
    protected int getContentAreaHeight() {
    	LauncherAppState app = LauncherAppState.getInstance();
		DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
		Rect workspacePadding = grid.getWorkspacePadding(grid.isLandscape ? CellLayout.LANDSCAPE : CellLayout.PORTRAIT);
		final int edgeMarginPx = grid.edgeMarginPx;
        // Caps the height at the screen height left after margins, workspace padding, own padding,
        // the header and one workspace cell row.
        final int maxHeight = grid.availableHeightPx - (edgeMarginPx * 4) - workspacePadding.top - workspacePadding.bottom -
                              getPaddingTop() - getPaddingBottom() - folderNameHeight - grid.cellHeightPx;
        return Math.min(maxHeight, mContent.getDesiredHeight());
    }
    
    @Override
    public boolean onLongClick(View v) {
        // Consumes every long click, so nothing starts a drag from this grid.
        return true;
    }

    /**
     * Hands app icons to the Launcher to start the app; other views are ignored.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof ShortcutInfo) {
            Launcher launcher = (Launcher) getContext();
            launcher.onClick(v);
        }
    }
    
    @Override
	public boolean supportsFlingToDelete() {
		return false;
	}

	@Override
	public void onFlingToDeleteCompleted() {
	}
    
    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete,
            boolean success) {
    	
    }
    
    public void setRecentSci(RecentAppsShortcut sci){
    	recentSci = sci;
    }

    private class LoadRecentApps extends AsyncTask<Void, Integer, ArrayList<ShortcutInfo>> {
    	
        @Override
        protected ArrayList<ShortcutInfo> doInBackground(Void... params) {
        	ArrayList<ShortcutInfo> list = RecentUtil.getInstance(getContext()).getRecentAppsList();
            return list;
        }
        @Override
        protected void onPostExecute(ArrayList<ShortcutInfo> list) {
        	super.onPostExecute(list);
        	mList = list;
        	int countX = (int)profile.numColumns;
        	// Rows rounded up, for example 9 apps in 4 columns gives 2 + 1 = 3 rows; an empty list
        	// gives 0 rows.
        	int countY = list.size()/countX + (list.size() % countX == 0 ? 0 : 1);
        	mContent.setGridSize(countX, countY);
            // Set before the icons are added, so a later openFolder call gets the new height.
            contentHeight = mContent.computeHeight(countY) + folderNameHeight;
            placeInReadingOrder(list);
            for (int i = 0; i < list.size(); i++) {
				ShortcutInfo child = list.get(i);
                createAndAddShortcut(child);
			}
        }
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

	@Override
	public void onFolderCloseAnimEnd() {
		// Shows the opening icon's label again once the folder has finished closing.
		recentSci.setTextVisibility(true);
	}
}

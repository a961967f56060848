/*
 * Shows the available themes in a pull-to-refresh grid, with a details fragment that slides in
 * when a theme is tapped. onCreate sizes the launcher grid from the display and then calls
 * viewInit. viewInit hides the fragment, binds the adapter to themeLists, registers this activity
 * as the ThemeModel callback and starts the local load. The model answers through the bind
 * methods, which post list changes to the UI thread. Download and unpack events are passed on to
 * whatever ThemeLoadCallback was last set through setOnLoadThemeCallback.
 */
package com.dorletec.launcher.theme;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.launcher3.LauncherAppState;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.calvafen.launcher.common.utils.RUtilities;
import com.dorletec.executor.RequestParams;
import com.dorletec.launcher.xiaohuo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ThemeChooseActivity extends FragmentActivity implements ThemeModel.ThemeCallback, View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<GridView> {

	private static final String THEME_FIRST_LOAD = "theme_first_load";
	private int clickCount;

	private ProgressBar progressBar;
	private PullToRefreshGridView refreshGridView;

	private ThemeAdapter adapter;
	private ImageView back;

	/**
	 * Both the adapter and the bind methods use this same list instance. Adding or removing
	 * entries happens only inside runOnUiThread runnables, each followed by notifyDataSetChanged.
	 */
	private ArrayList<ThemeInfo> themeLists;
	private ThemeModel themeModel;
	private static final String TAG = "ThemeChooseActivity";
	private static final boolean DEBUG = true;
	private ThemeInfoFragment infoFragment;
	/**
	 * Starts out null and may stay that way, so every download event forwarder checks it before
	 * calling.
	 */
	private ThemeLoadCallback loadCallback;

	/**
	 * Sorts by ascending id using subtraction. For ids 3 and 7 it returns -4, so id 3 comes first.
	 */
	private Comparator<ThemeInfo> themeComparable = new Comparator<ThemeInfo>() {
		public int compare(ThemeInfo lhs, ThemeInfo rhs) {
			return lhs.id - rhs.id;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LauncherAppState.setApplicationContext(getApplicationContext());
		LauncherAppState app = LauncherAppState.getInstance();

		Point smallestSize = new Point();
		Point largestSize = new Point();
		Point realSize = new Point();
		Display display = getWindowManager().getDefaultDisplay();
		// On older APIs only the metrics are available. For a 480x800 screen this gives a smallest
		// size of (480,480), a largest size of (800,800) and a real size of (800,800).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			display.getCurrentSizeRange(smallestSize, largestSize);
			display.getRealSize(realSize);
		} else {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels; // 宽度（PX）
			int height = metric.heightPixels;
			smallestSize.set(width, width);
			largestSize.set(height, height);
			realSize.set(height, height);
		}
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		// Passes the shorter side of the smallest and largest sizes. With the fallback values
		// above, that is 480 and 800.
		app.initDynamicGrid(this, Math.min(smallestSize.x, smallestSize.y),
				Math.min(largestSize.x, largestSize.y), realSize.x,
				realSize.y, dm.widthPixels, dm.heightPixels);

		// init
		ThemeHelp.init(this);

		// The layout must be set before viewInit, because viewInit looks up the fragment and views
		// by id.
		setContentView(R.layout.theme_chooselayout);

		
		// The model is a shared singleton. It holds a reference to this activity from viewInit
		// until onDestroy.
		themeModel = ThemeModel.getInstance();

		viewInit(savedInstanceState);

		if (DEBUG) {
			Log.e(TAG, "onCreate");
		}
	}

	/**
	 * 初始化View
	 * 
	 * @param savedInstanceState
	 */
	private void viewInit(Bundle savedInstanceState) {
		// init fragment
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// The fragment comes from the layout. It starts hidden and is shown only by onClick.
		infoFragment = (ThemeInfoFragment) fragmentManager
				.findFragmentById(R.id.theme_info_fragment);
		transaction.hide(infoFragment);
		transaction.commitAllowingStateLoss();

		// init view
		progressBar = (ProgressBar) findViewById(R.id.theme_network_progress);
		back = (ImageView) findViewById(R.id.theme_back);

		// set models
		themeLists = new ArrayList<ThemeInfo>();
		// The adapter wraps themeLists itself, so changing the list and then notifying is enough
		// to redraw the grid.
		adapter = new ThemeAdapter(this, R.layout.theme_chooseitem, themeLists);
		refreshGridView = (PullToRefreshGridView) findViewById(R.id.theme_gridview);
		refreshGridView.setAdapter(adapter);
		refreshGridView.setOnRefreshListener(this);

		// The callback is registered before the local load starts, so the load's results reach
		// bindLocalTheme.
		themeModel.setThemeCallback(this);
		themeModel.loadLocalTheme();
		// The adapter passes item clicks to onClick, which expects a ThemeInfo in the clicked
		// view's tag.
		adapter.setOnItemClickListener(this);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ThemeChooseActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the callback stops the singleton model from calling this activity after it is
		// destroyed.
		themeModel.setThemeCallback(null);
	}

	@Override
	public void startBindLocalTheme() {

	}

	@Override
	public void bindLocalTheme(final ArrayList<ThemeInfo> infos) {
		if (DEBUG) {
			Log.e(TAG, "bindLocalTheme size:" + infos.size());
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
				themeLists.clear();
				themeLists.addAll(infos);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void bindLocalThemeEnd() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				refreshGridView.onRefreshComplete();
			}
		});
	}

	@Override
	public void bindOnlineThemeAdd(final List<ThemeInfo> infos) {

		if (DEBUG) {
			Log.e(TAG, "bindOnlineThemeAdd size=" + infos.size());
		}

		Collections.sort(infos, themeComparable);

		ThemeChooseActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				themeLists.addAll(infos);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void bindOnlineThemeFinish() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				refreshGridView.onRefreshComplete();
			}
		});

	}

	/**
	 * 更新下载状态
	 * 
	 * @param info
	 */
	@Override
	public void bindSpecifiedThemeStart(ThemeInfo info) {
		if (loadCallback != null) {
			loadCallback.loadStart(info);
		}
	}

	@Override
	public void bindSpecifiedThemeProgress(ThemeInfo info, int progress) {
		if (loadCallback != null) {
			loadCallback.loadProgress(info, progress);
		}
	}

	@Override
	public void bindSpecifiedThemeCancel(ThemeInfo info) {
		//通知Loading控件关闭
		if(loadCallback!=null){
			loadCallback.loadCancel(info);
		}
	}

	@Override
	public void bindSpecifiedThemeFail(ThemeInfo info, String failDescription) {
		//通知Loading控件关闭，并显示Failed字符串
		if(loadCallback!=null){
			loadCallback.loadFail(info, failDescription);
		}
	}

	@Override
	public void bindSpecifiedThemeZipFileDown(ThemeInfo info, File zipFile) {
		if(loadCallback!=null){
			loadCallback.loadZipFinish(info, zipFile);
		}
	}

	@Override
	public void bindSpecifiedThemeResolveZipFileFail(ThemeInfo info,
			File zipFile, Exception e) {
		if(loadCallback != null){
			loadCallback.resolveError(info, e);
		}
	}

	/**
	 * 解析完毕，此时可更新主题
	 * 
	 * @param info
	 * @param zipFile
	 * @param resolvedPath
	 */
	@Override
	public void bindSpecifiedThemeResolveDown(ThemeInfo info, File zipFile,
			File resolvedPath) {
		
		// change theme
		changeTheme(info);
		runOnUiThread(new Runnable() {
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
		if (loadCallback != null) {
			loadCallback.finishResolveZip(info, zipFile, resolvedPath);
		}
	}

	@Override
	public void bindSpecifiedThemeFinish(ThemeInfo info) {
		if (loadCallback != null) {
			loadCallback.loadFinish(info);
		}
	}

	/**
	 * Searches linearly by id and copies the new data into the first match only. If no id matches,
	 * the list is left unchanged.
	 */
	private void changeTheme(ThemeInfo info) {
		int size = themeLists.size();
		for (int i = 0; i < size; i++) {
			ThemeInfo oldInfo = themeLists.get(i);
			if (info.id == oldInfo.id) {// 如果相同，那么拷贝一下
				oldInfo.copy(info);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The adapter stores the clicked theme in the view's tag, and the fragment receives it
		// before being shown.
		ThemeInfo info = (ThemeInfo) v.getTag();
		this.infoFragment.setInfo(info);

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// The third and fourth animations run when the back stack is popped, so the fragment
		// slides back out the way it came in.
		transaction.setCustomAnimations(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right, android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);

		transaction.show(this.infoFragment);
		// Adding the transaction to the back stack means the back key undoes show(), hiding the
		// fragment instead of closing the activity.
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	public void setOnLoadThemeCallback(ThemeLoadCallback loadCallback) {
		this.loadCallback = loadCallback;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		if (DEBUG) {
			Log.e(TAG, "onPullDownToRefresh");
		}
		// Hands the refresh to the model. The model ends the spinner through bindLocalThemeEnd or
		// bindOnlineThemeFinish.
		themeModel.refreshTheme();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		if (DEBUG) {
			Log.e(TAG, "onPullUpToRefresh");
		}

		// Requests the next page, starting after the last entry in the list. For example, if the
		// last entry has id 42, it sends startid "42" and direction "+". An empty list sends "0".
		RequestParams params = new RequestParams();
		if (themeLists == null || themeLists.size() == 0) {
			params.put("startid", "0");
		} else {
			params.put("startid", themeLists.get(themeLists.size() - 1).id + "");
		}
		params.put("plat", "2");
		params.put("license", RUtilities.getLicense(getApplicationContext()));
		params.put("direction", "+");
		themeModel.loadOnLineTheme(params);
	}
}

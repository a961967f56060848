/*
 * Shows the switch panel: a DragGrid filled from the saved id order, plus an edit button that
 * turns drag-reordering on and off. Tapping a cell toggles that switch through SwitcherHelper and
 * refreshes half a second later. Wi-Fi, ringer, Bluetooth, airplane, connectivity and
 * system-settings changes also trigger a refresh. A refresh redraws the grid and broadcasts
 * SWITCH_ACTION with the id this screen was started with. The same list instance goes to the
 * adapter and the grid, and onDestroy writes its order back before a final broadcast.
 */
package com.android.launcher3.widget.switcher;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorletec.launcher.xiaohuo.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class SwitcherActivity extends Activity implements View.OnClickListener {

	public final String TAG = "SwitcherActivity";
	private TextView title;
	private TextView info;
	private View upView;
	private List<String> list = new ArrayList<String>();
	private SwitcherItemAdapter adapter;
	private DragGrid gridView;
	private SurfaceView surfaceView;
	final int STATUS_CHANGED = 1;
	/**
	 * Bound to the main looper, so the delayed refresh runs on the UI thread.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());
	private ImageView edit;
	private long id;
	/**
	 * Hit rectangles of the top panel and the grid in parent coordinates, empty until the window
	 * first gains focus.
	 */
	private Rect mUpRect = new Rect();
	private Rect mDownRect = new Rect();

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.v(TAG, "receiver==>action=" + action);
			updateStatusViews();
		}
	};

	/**
	 * Watches Settings.System including descendant URIs; any change redraws the grid.
	 */
	private final ContentObserver mSystemObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			updateStatusViews();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switcher);
		Intent intent = getIntent();
		// -1 when the launching intent carries no id; the value is echoed in every SWITCH_ACTION
		// broadcast.
		id = intent.getLongExtra(SwitcherReceiver.EXTRA_SWITCH_ID, -1);
		System.out.println("SwitcherActivity==>" + id);
		// Runs before gridViewSetContent so the adapter starts with the saved order.
		initData();
		upView = findViewById(R.id.upview);
		edit = (ImageView) findViewById(R.id.imageview);
		edit.setOnClickListener(this);
		title = (TextView) findViewById(R.id.switch_info_title);
		title.setTypeface(Typeface.SANS_SERIF);
		info=(TextView)findViewById(R.id.info);
		info.setTypeface(Typeface.SANS_SERIF);
		surfaceView = (SurfaceView) findViewById(R.id.surface);
		gridViewSetContent();

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		filter.addAction(AudioManager.VIBRATE_SETTING_CHANGED_ACTION);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED);
		filter.addAction("location");
		filter.addCategory(Intent.CATEGORY_ALTERNATIVE);
		registerReceiver(receiver, filter);
		getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSystemObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateStatusViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		ContentResolver resolver = getContentResolver();
		resolver.unregisterContentObserver(mSystemObserver);
		gridView.setEditable(false);
		// Persists the order list holds at this point, which the next onCreate reads back.
		saveChange();
		Intent intent=new Intent();
		intent.putExtra(SwitcherReceiver.EXTRA_SWITCH_ID,id);
		intent.setAction(SwitcherReceiver.SWITCH_ACTION);
		sendBroadcast(intent);
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The views are laid out by the time the window gains focus, so these rectangles match
		// their real positions.
		upView.getHitRect(mUpRect);
		gridView.getHitRect(mDownRect);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x;
		int y;
		// Only touches no child consumed reach here; while both rectangles are still empty, any up
		// event finishes the activity.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x = Math.round(event.getX());
			y = Math.round(event.getY());

			// a tap outside both panels closes the page
			if (!mUpRect.contains(x, y) && !mDownRect.contains(x, y))
				SwitcherActivity.this.finish();
		}


		return super.onTouchEvent(event);
	}

	private void print() {
		Log.v("TEST", " mUpRect left=" + mUpRect.left +
			" right =" + mUpRect.right + " top=" + mUpRect.top + " bottom=" + mUpRect.bottom);
		Log.v("TEST", " mDownRect left=" + mDownRect.left +
			" right =" + mDownRect.right + " top=" + mDownRect.top + " bottom=" + mDownRect.bottom);
	}

	private void initData() {
		// Inverse of saveChange: splits the stored string back into id strings.
		String[] indexs = SwitchUtil.getSwitchList(SwitcherActivity.this).split(",");
		list.clear();
		for (int i = 0; i < indexs.length; i++) {
			list.add(indexs[i]);
		}
	}

	public void gridViewSetContent() {
		adapter = new SwitcherItemAdapter(this, list);
		gridView = (DragGrid) findViewById(com.dorletec.appstore.R.id.gridview);
		gridView.setAdapter(adapter);
		gridView.setGravity(Gravity.CENTER);
		gridView.setList(list);
		gridView.setEditable(false);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SwitcherHelper.toggleSwitcher(SwitcherActivity.this, Integer.parseInt(list.get(position)),
					surfaceView);
				// Redraws after half a second rather than at once, giving the toggled setting time
				// to change.
				mHandler.postDelayed(task, 500);
			}
		});
	}

	private Runnable task = new Runnable() {
		@Override
		public void run() {
			updateStatusViews();
		}
	};

	void updateStatusViews() {
		// Skipped until gridViewSetContent has created the adapter.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			Intent intent=new Intent();
			intent.putExtra(SwitcherReceiver.EXTRA_SWITCH_ID,id);
			intent.setAction(SwitcherReceiver.SWITCH_ACTION);
			sendBroadcast(intent);
		}
	}

	public void saveChange() {
		StringBuilder posStr = new StringBuilder();
		int size = list.size();
		// Joins with commas and no trailing separator, e.g. ids 3, 0, 7 become "3,0,7".
		for (int i = 0; i < size; ++i) {

			posStr.append(list.get(i));
			if (i != size - 1) {
				posStr.append(",");
			}

		}
		System.out.println("SwitcherActivity saveChange==>" + posStr.toString());
		SwitchUtil.saveSwitchList(this, posStr.toString().trim());
	}

	@Override
	public void onClick(View v) {
		// Toggles drag mode, swapping the button icon and showing the info hint only while
		// editing.
		if (v == edit) {
			if (gridView.isEditable()) {
				gridView.setEditable(false);
				edit.setImageResource(R.drawable.switcher_edit_btn);
				info.setVisibility(View.GONE);
			} else {
				gridView.setEditable(true);
				edit.setImageResource(R.drawable.switcher_edit_ok_btn);
				info.setVisibility(View.VISIBLE);
			}
		}
		if (v.getId() == R.id.switchPage)
			finish();
	}
}

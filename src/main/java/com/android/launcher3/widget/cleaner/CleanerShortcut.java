/*
 * Launcher icon that shows the share of RAM in use as a progress bar with a percent label, and
 * frees memory on tap. Inflation sizes the background, bar and label from the device profile and
 * shows the current usage. A click disables clicking, snapshots running apps and memory, and
 * starts a thread that counts the bar down to zero while cleanProcesses runs; a second thread then
 * counts it back up to the newly measured usage. Every step goes through the main-looper handler,
 * whose finish message broadcasts the new percent, shows a toast with the memory freed and
 * re-enables clicks.
 */
package com.android.launcher3.widget.cleaner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.CheckLongPressHelper;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.DynamicGrid;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.RuiIconUtil;
import com.dorletec.launcher.theme.ThemeHelp;
import com.dorletec.launcher.xiaohuo.R;

import java.util.ArrayList;

public class CleanerShortcut extends LinearLayout implements View.OnClickListener {

    private Drawable mImageDrawable;
    public ImageView mImageView;
    public ProgressBar mProgressBar;
    public TextView mTextView;
    public TextView cleanerName;
    private ArrayList<RunningAppInfo> mRunningAppInfoList = new ArrayList<RunningAppInfo>();
    private Context mContext;

    private int mResultMemory;
    public int mTotalMemory;
    private int mAvailMemory;
    private int mProgressValue;
    /**
     * Message codes for the main-thread handler: the first carries the percent to show in arg1,
     * the second ends a clean.
     */
    private static final int MESSAGE_WHAT_SETPROGRESS = 2012;
    private static final int MESSAGE_WHAT_FINISHKILL = 2013;
    public String TAG=CleanerShortcut.class.getSimpleName();
    private CheckLongPressHelper mLongPressHelper;
    /**
     * Bound to the main looper so the countdown threads can post view updates that then run on the
     * UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_WHAT_SETPROGRESS:
                mProgressBar.setProgress(msg.arg1);
                mTextView.setText(msg.arg1 + "%");
                break;
            case MESSAGE_WHAT_FINISHKILL:
                setCurrentProgressBar();
                showToast();
                setClickable(true);
                break;
            default:
                break;
            }
        };
    };
    RelativeLayout relativeLayout;
    public FrameLayout cleanContent;

    public CleanerShortcut(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
    	mLongPressHelper=new CheckLongPressHelper(this);
    }
    
    protected void onFinishInflate() {
        super.onFinishInflate();
        final LauncherAppState app = LauncherAppState.getInstance();
        final DynamicGrid grid = app.getDynamicGrid();
        DeviceProfile profile = grid.getDeviceProfile();
        int maxW = profile.folderIconSizePx;
        int maxH = profile.folderIconSizePx;
        int width = profile.iconSizePx;
        int height = profile.iconSizePx;
        // Half the difference between the folder icon and icon sizes, e.g. (120 - 96) / 2 = 12 px,
        // used below as the name label's top margin.
        int gap = (int) ((maxH - height) / 2f);

        relativeLayout = (RelativeLayout) findViewById(R.id.cleanIconParent);
        cleanContent = (FrameLayout) findViewById(R.id.cleanContent);
        mImageView = (ImageView) findViewById(R.id.cleanBg);
        mProgressBar = (ProgressBar) findViewById(R.id.cleanProgressBar);
        mTextView = (TextView) findViewById(R.id.cleanProgressShow);
        cleanerName = (TextView) findViewById(R.id.cleanerName);

        setClickable(true);
        setOnClickListener(this);
        // mImageView background
        FrameLayout.LayoutParams imageViewLp = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
        imageViewLp.width = width;
        imageViewLp.height = height;
        mImageView.setLayoutParams(imageViewLp);
		Bitmap backBg = ThemeHelp.getThemeClearBg(mContext, app.getThemeInfo());
		if (backBg == null) {
			int id = getResources().getIdentifier("clear_bg_theme", "mipmap", mContext.getPackageName());
			backBg = BitmapFactory.decodeResource(getResources(), id);
		}
		Bitmap bitmap = RuiIconUtil.getInstance(mContext).createRuiBack(width, height, backBg);
        mImageView.setImageBitmap(bitmap);
        FrameLayout.LayoutParams progressBarViewLp = (FrameLayout.LayoutParams) mProgressBar.getLayoutParams();
        progressBarViewLp.width = width;
        progressBarViewLp.height = height;
        mProgressBar.setLayoutParams(progressBarViewLp);
        FrameLayout.LayoutParams textViewLp = (FrameLayout.LayoutParams) mTextView.getLayoutParams();
        textViewLp.gravity = Gravity.CENTER;
        textViewLp.width = LayoutParams.WRAP_CONTENT;
        textViewLp.height = LayoutParams.WRAP_CONTENT;
        mTextView.setLayoutParams(textViewLp);

        RelativeLayout.LayoutParams nameLp = (RelativeLayout.LayoutParams) cleanerName.getLayoutParams();
        nameLp.topMargin = gap;
        cleanerName.setLayoutParams(nameLp);

        cleanerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, profile.iconTextSize);
        cleanerName.setTextColor(getResources().getColor(R.color.workspace_icon_text_color));
        cleanerName.setTypeface(Typeface.SANS_SERIF);        

        double totalMemory = CleanerUtilise.obtainTotalMemory();
        double availMemory = CleanerUtilise.obtainAvailMemory(mContext);
        // Percent of memory in use, e.g. total 2048 and available 512 give (1536 / 2048) * 100 =
        // 75, truncated toward zero.
        int progress = (int) (((totalMemory - availMemory) / totalMemory) * 100);
        String value = progress + "%";
        mTextView.setText(value);
        mProgressBar.setProgress(progress);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable d = mImageDrawable;
        if (d != null && d.isStateful()) {
            d.setState(getDrawableState());
        }
    }

    @Override
    public void onClick(View v) {
        // Clickability doubles as a busy flag: it is cleared here and restored only by the finish
        // message, so taps during the animation do nothing.
        if (isClickable()) {
            setClickable(false);
            obtainData();
            DecreaseRunnable runnable = new DecreaseRunnable(mHandler, mProgressValue);
            new Thread(runnable).start();
            // Runs on the calling thread with the list obtainData just filled, so obtainData must
            // come first; the countdown thread proceeds meanwhile.
            CleanerUtilise.cleanProcesses(mContext, mRunningAppInfoList);
        }
    }
    public void toggleClearTitle(boolean clear){
    	if(clear){
    		cleanerName.setVisibility(GONE);
    	}else{
    		cleanerName.setVisibility(VISIBLE);
    	}
    }

    /**
     * Init must precede the query; the available memory saved here is the baseline showToast
     * subtracts from, and the percent seeds the countdown.
     */
    public void obtainData() {
        CleanerUtilise.init(getContext());
        mRunningAppInfoList = CleanerUtilise.queryAllRunningAppInfo(mContext, mRunningAppInfoList);
        double totalMemory = CleanerUtilise.obtainTotalMemory();
        double availMemory = CleanerUtilise.obtainAvailMemory(mContext);
        mTotalMemory = (int) totalMemory;
        mAvailMemory = (int) availMemory;
        mProgressValue = (int) (((totalMemory - availMemory) / totalMemory) * 100);
    }

    private void showToast() {
        // Freed memory is post-clean available minus the pre-click baseline, e.g. 700 - 512 gives
        // 188M; zero or less shows the not-saved message.
        int saveMemory = mResultMemory - mAvailMemory;
        String showSaveText = mContext.getResources().getString(R.string.taskCleaner_saveMemory) + " " + saveMemory + "M";
        String showUnsaveText = mContext.getResources().getString(R.string.taskCleaner_notsaveMemory);
        String s = (saveMemory > 0) ? showSaveText : showUnsaveText;
        Toast toast = Toast.makeText(mContext, s, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Steps the shown percent down by one every 20 ms until zero, e.g. from 75 it posts 74 through
     * 0 in about 1.5 s, then measures memory again and hands the new percent to an
     * IncreaseRunnable on a new thread.
     */
    private class DecreaseRunnable implements Runnable {
        private Handler handler;
        private int startProgressValue;
        private int targetProgressValue;

        public DecreaseRunnable(Handler h, int previousProgressValue) {
            this.handler = h;
            this.startProgressValue = previousProgressValue;
        }

        @Override
        public void run() {
            while (startProgressValue > 0) {
                startProgressValue--;
                Message message = new Message();
                message.what = MESSAGE_WHAT_SETPROGRESS;
                message.arg1 = startProgressValue;
                handler.sendMessage(message);
                try {
                    Thread.sleep(20L);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            // These outer fields are written on this worker thread before the increase thread
            // starts; the UI thread reads them only after that thread's finish message.
            mResultMemory = (int) CleanerUtilise.obtainAvailMemory(mContext);
            totalMemory = CleanerUtilise.obtainTotalMemory();
            availMemory = CleanerUtilise.obtainAvailMemory(mContext);
            targetProgressValue = (int) (((totalMemory - availMemory) / totalMemory) * 100);
            IncreaseRunnable runnable = new IncreaseRunnable(handler, targetProgressValue);
            new Thread(runnable).start();

        }
    }

    /**
     * Counts up from 0 to the post-clean percent in 20 ms steps, then posts the finish message; a
     * target of 0 or below sends it at once.
     */
    private class IncreaseRunnable implements Runnable {
        private Handler handler;
        private int startValue;
        private int targetValue = 0;

        public IncreaseRunnable(Handler handler, int target) {
            this.handler = handler;
            this.targetValue = target;
            this.startValue = 0;

        }

        @Override
        public void run() {
            while (startValue < targetValue) {
                startValue++;
                Message message = new Message();
                message.what = MESSAGE_WHAT_SETPROGRESS;
                message.arg1 = startValue;
                handler.sendMessage(message);
                try {
                    Thread.sleep(20L);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            Message msg = handler.obtainMessage(MESSAGE_WHAT_FINISHKILL);
            msg.sendToTarget();
        }
    }

    /**
     * Post-clean totals set by DecreaseRunnable; before any clean both are 0, so the percent is 0
     * / 0, NaN, which casts to 0.
     */
    double totalMemory;
    double availMemory;

    /**
     * Broadcasts the post-clean percent so CleanerReceiver updates every registered shortcut, this
     * one included.
     */
    public void setCurrentProgressBar() {
        Intent intent = new Intent();
        intent.setAction(CleanerReceiver.CLEANER_UPDATE_ACTION);
        intent.putExtra(CleanerReceiver.KEY_EXTRA_PERCENT, ((int) (((totalMemory - availMemory) / totalMemory) * 100)) + "%");
        intent.putExtra(CleanerReceiver.KEY_EXTRA_PROGRESS, ((int) (((totalMemory - availMemory) / totalMemory) * 100)));
        mContext.sendBroadcast(intent);
    }

    /**
     * Unlike toggleClearTitle, which uses GONE, this hides the name with INVISIBLE so it keeps its
     * space in the layout.
     */
    public void setTextVisible(boolean isVisible) {
        cleanerName.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Calls super first so click handling still runs; down posts a long-press check, up or
		// cancel drops it, and moves leave it pending.
		boolean handled = super.onTouchEvent(event);
		switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            mLongPressHelper.postCheckForLongPress();
            break;
        }
        case MotionEvent.ACTION_MOVE :
        	break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP: {
            mLongPressHelper.cancelLongPress();
            break;
        }
    }
		return handled;
	}
	@Override
	public void cancelLongPress() {
		super.cancelLongPress();
		mLongPressHelper.cancelLongPress();
	}
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		Log.v(TAG, "===>setOnLongClickListener");
		super.setOnLongClickListener(l);
	}

}

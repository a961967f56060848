/*
 * An ImageView that shows a bitmap decoded from a local file, or first downloads the image into a
 * file and then decodes it, and can draw a centered progress bar while downloading. A download
 * registers fileCallback with the shared model. On success it calls loadFile on the UI thread,
 * which asks the model to decode the file and receives the bitmap through localCallback. Each new
 * load, and detaching from the window, first calls removeOldCallback so the previous tasks no
 * longer deliver into this view. The download callbacks write progress and loadingHttp, and onDraw
 * reads them.
 */
package com.dorletec.launcher.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.example.ruithreadpoolexecutor.R;
import com.dorletec.executor.RequestParams;
import com.dorletec.executor.RuiHttpFileCallback;
import com.dorletec.executor.RuiHttpTask;

import java.io.File;
import java.io.OutputStream;

public class LoadImageView extends ImageView{	
	private static final boolean DEBUG = false;
	private static final String TAG = "LoadImageView";
	/**
	 * Shared model taken once in init; it starts the local decode and download requests and
	 * returns their tasks.
	 */
	private MemoryModel model;
	
	/**
	 * Tasks of the latest requests, kept only so removeOldCallback can detach this view's
	 * callbacks from them.
	 */
	private LocalBitmapTask localTask;
	private RuiHttpTask httpTask;
	/**
	 * The fade animation in localCallback runs only while this is true.
	 */
	private boolean attachToWindow;
	
	public LoadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public LoadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public LoadImageView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Every constructor ends here, so the model, the scratch rect and the paint used by onDraw are
	 * set before any load or draw.
	 */
	private void init(){
		model = MemoryModel.getInstance();
		tmpRectF = new RectF();
		paint = new Paint();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attachToWindow = true;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attachToWindow = false;
		// Dropping the callbacks means results that arrive after detaching no longer touch this
		// view.
		removeOldCallback();
	}
	
	/**
	 * 加载本地文件
	 * @param filePath
	 */
	public void LoadFile(String filePath){
		File file = new File(filePath);
		loadFile(file);
	}
	/**
	 * 加载本地文件
	 * @param file
	 */
	
	private String filePath;
	public void loadFile(File file){
		// Callbacks are detached first so a slower earlier request cannot overwrite this file's
		// image.
		removeOldCallback();
		filePath = file.getAbsolutePath();
		// A missing file is only logged, and the current image is left as it is.
		if(file.exists()){
			localTask = model.loadLocalBitmap(file,localCallback);
		}else{
			Log.d(TAG, "load file is not exist");
		}
	}
	
	/**
	 * One callback instance serves every local load, so removing it from the old task is enough to
	 * ignore that task's result.
	 */
	private LocalBitmapTask.LocalBitmapCallback localCallback = new LocalBitmapTask.LocalBitmapCallback(){
		@Override
		public void onStart(LocalBitmapTask task) {}
		@Override
		public void onSuccess(LocalBitmapTask task,final Bitmap icon,final boolean inCache) {
			// The result is applied through post so the bitmap is set on the view's UI thread.
			post(new Runnable() {
				@Override
				public void run() {
					// A cached bitmap, or a view that is not attached, is shown at once. A fresh
					// decode on an attached view plays image_out and swaps in the bitmap when that
					// animation starts.
					if(inCache || !attachToWindow){
						setImageBitmap(icon);
					}else{
						clearAnimation();
						Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.image_out);
						startAnimation(anim);
						anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								setImageBitmap(icon);
							}
							@Override
							public void onAnimationRepeat(Animation animation) {}
							@Override
							public void onAnimationEnd(Animation animation) {}
						});
					}
				}
			});
		}
		@Override
		public void onFinish(LocalBitmapTask task) {}
		@Override
		public void onCancel(LocalBitmapTask task) {}
		@Override
		public void onError(LocalBitmapTask task, String errorDescription) {}
		@Override
		public void onProgress(LocalBitmapTask task, int progress) {}
	};
	
	public void loadNetWorkImageInFile(File file,String url,RequestParams params){
		removeOldCallback();
		// Set before the request so onDraw can show the bar from the first progress update;
		// onFinish clears it.
		loadingHttp = true;
		fileCallback = new RuiHttpFileCallback(file){
			@Override
			public void onWait(RuiHttpTask<File, ? extends OutputStream> task) {
				super.onWait(task);
				// While the task waits, the bar is reset and the loading placeholder is shown.
				progress = 0;
				post(new Runnable() {
					@Override
					public void run() {
						setImageResource(R.drawable.loadding);
					}
				});
			}
			
			@Override
			public void onSuccess(RuiHttpTask<File, ? extends OutputStream> task,final File file, boolean inCache) {
				super.onSuccess(task, file, inCache);
				post(new Runnable() {
					@Override
					public void run() {
						// The saved file is decoded through loadFile, which hands the bitmap to
						// localCallback.
						loadFile(file);
					}
				});
			}
			
			@Override
			public void onFail(RuiHttpTask<File, ? extends OutputStream> task,String errorMessage) {
				super.onFail(task, errorMessage);
				post(new Runnable() {
					@Override
					public void run() {
						setImageResource(R.drawable.loadding_error);
					}
				});
			}
			
			@Override
			public void onFinish(RuiHttpTask<File, ? extends OutputStream> task) {
				super.onFinish(task);
				// postInvalidate can be called off the UI thread; the redraw leaves out the bar
				// because loadingHttp is now false.
				loadingHttp = false;
				progress = 0;
				postInvalidate();
			}
			
			@Override
			public void onProgress(RuiHttpTask<File, ? extends OutputStream> task, long totalSize, long downloaded) {
				super.onProgress(task, totalSize, downloaded);
				// The percent is computed in long before the cast, so 512 of 2048 bytes gives 25.
				progress = (int)(downloaded*100/totalSize);
				postInvalidate();
			}
			
		};
		httpTask = model.getLoadHttpBitmapInFile(url,params, fileCallback);
	}
	
	private RuiHttpFileCallback fileCallback;
	/**
	 * Null tasks are skipped, so this can be called when no load has started.
	 */
	public void removeOldCallback(){
		if(httpTask !=null)
			httpTask.removeHttpListener(fileCallback);
		if(localTask !=null)
			localTask.removeCallback(localCallback);
	}
	
	private Paint paint;
	private Path path;
	private RectF tmpRectF;
	private boolean drawProgress;
	private int progress;
	private boolean loadingHttp;
	/**
	 * The bar is drawn only when this is on and a download is running.
	 */
	public void drawProgress(boolean drawProgress){
		this.drawProgress = drawProgress;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		int mainSaveCount = canvas.save();
		final RectF rect = tmpRectF;
		final int width = getWidth();
		final int height = getHeight();
		// Nothing is drawn until layout gives the view a size.
		if(width == 0 || height == 0)return ;
		tmpRectF.set(0, 0, width, height);
		super.onDraw(canvas);
		if(drawProgress && loadingHttp){
			// The bar is a third of the width and 20 px tall, centered. On a 300x200 view it spans
			// x 100 to 200 and y 90 to 110, and at 40 percent the cyan part is 40 px wide.
			final int progressWidth = width/3;
			final int progressHeight = 20;
			final int startProgressX = (width-progressWidth)/2;
			final int startProgressY = (height-progressHeight)/2;
			final int currentProgressWidth = progressWidth*progress/100;
			
			int saveCount = canvas.save();
			rect.set(startProgressX, startProgressY, startProgressX+progressWidth, startProgressY+progressHeight);
			paint.setColor(Color.WHITE);
			// The white rounded track is drawn first, then the cyan done part over it, clipped to
			// the done width.
			canvas.drawRoundRect(rect, 10, 10, paint);
			
			rect.set(startProgressX, startProgressY, startProgressX+currentProgressWidth, startProgressY+progressHeight);
			canvas.clipRect(rect);
			
			paint.setColor(Color.CYAN);
			canvas.drawRoundRect(rect, 10, 10, paint);
			
			canvas.restoreToCount(saveCount);
			canvas.restoreToCount(mainSaveCount);
		}
	}
	
}

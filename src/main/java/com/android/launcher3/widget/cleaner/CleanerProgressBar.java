/*
 * Progress bar that reveals a themed image as a clockwise pie slice growing from the top of the
 * view. The image is picked once on inflation: the theme's bitmap if there is one, otherwise a
 * bundled mipmap. Each draw clips to a slice of 360 * progress / 100 degrees starting at 270, then
 * paints the image over the full view bounds and restores the canvas. Accelerated canvases take a
 * separate branch that builds the clip on an offscreen bitmap and draws that bitmap first.
 */
package com.android.launcher3.widget.cleaner;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.android.launcher3.LauncherAppState;
import com.dorletec.launcher.theme.ThemeHelp;
import com.dorletec.launcher.xiaohuo.R;

public class CleanerProgressBar extends ProgressBar {
	/**
	 * Assigned only in onFinishInflate, so the bar must be inflated from XML before its first
	 * draw, or onDraw dereferences null.
	 */
	private Drawable progressDrawable;

	private RectF rectF;
	private Path path;

	public CleanerProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CleanerProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CleanerProgressBar(Context context) {
		super(context);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init() {
		path = new Path();
		rectF = new RectF();
		// The version check keeps this API 11 call off older releases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// software layer so that clipPath works
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		final Context context = getContext();
		final LauncherAppState app = LauncherAppState.getInstance();
		Bitmap   tmp = ThemeHelp.getThemeClearProgress(context, app.getThemeInfo());
		
		if(tmp == null){
			progressDrawable = context.getResources().getDrawable(R.mipmap.clear_progress_theme);
		}else{
			progressDrawable = new BitmapDrawable(getResources(), tmp);
		}	
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Returns a view-sized ARGB bitmap whose own canvas has had the slice clip applied; a zero
	 * width or height makes createBitmap throw, and that case and an out-of-memory error both
	 * yield null.
	 */
	private Bitmap getPathBitmap() {
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			getClip(canvas, getWidth() / 2, getHeight() / 2, getWidth() / 2, 270.0F, (270 + 360 * getProgress()/100 ));

		} catch (OutOfMemoryError outOfMemoryError) {
		} catch (Exception exception) {

		}
		return bitmap;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) protected synchronized void onDraw(Canvas canvas) {
		int saveCount = canvas.save();
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && (canvas.isHardwareAccelerated())) {
			Bitmap bitmap = getPathBitmap();
			if (bitmap != null) {
				canvas.drawBitmap(getPathBitmap(), 0.0F, 0.0F, null);
			}
		} else {
			// Integer math: progress 25 gives 270 + 9000 / 100 = 360, a quarter turn from the top
			// to three o'clock; progress 33 gives 270 + 118, with the 0.8 degree truncated.
			getClip(canvas, getWidth() / 2, getHeight() / 2, getWidth() / 2, 270.0F, (270 + 360 * getProgress()/100 ));
		}
		progressDrawable.setBounds(0, 0, getWidth(), getHeight());
		progressDrawable.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	private void getClip(Canvas canvas, float centerX, float centerY, float r,
			float startAngle, float endAngle) {
		// Builds a triangle from the centre to the two rim points, turning degrees into radians,
		// then adds the arc between them as a second contour; with y pointing down, 270 degrees is
		// the top and larger angles move clockwise.
		this.path.reset();
		this.path.moveTo(centerX, centerY);
		this.path.lineTo((float) (centerX + r * Math.cos(startAngle * 3.141592653589793D / 180.0D)),
				(float) (centerY + r * Math.sin(startAngle * 3.141592653589793D / 180.0D)));
		this.path.lineTo((float) (centerX + r * Math.cos(endAngle * 3.141592653589793D / 180.0D)),
				(float) (centerY + r * Math.sin(endAngle * 3.141592653589793D / 180.0D)));
		this.path.close();
		this.rectF.set(centerX - r, centerY - r, centerX + r, centerY
				+ r);
		this.path.addArc(this.rectF, startAngle, endAngle - startAngle);
		canvas.clipPath(this.path);
	}
}

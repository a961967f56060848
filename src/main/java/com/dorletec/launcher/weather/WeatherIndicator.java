/*
 * Draws a centred row of dots, one per city, with the dot at mCurrent shown as selected. The
 * children are rebuilt from sum and mCurrent on every layout pass, while setCurrentItem only swaps
 * the images on the existing dots.
 */
package com.dorletec.launcher.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorletec.launcher.xiaohuo.R;

public class WeatherIndicator extends LinearLayout {
	private int sum = 0;
	private Context mContext;
	private int mCurrent = 0;

	public WeatherIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Old dots are detached first, so each pass ends with exactly sum children.
		detachAllViewsFromParent();
		final float mDensity = getResources().getDisplayMetrics().density;
		int defaultHeight = (int) (10 * mDensity);
		int defaultWidth = (int) (10 * mDensity);
		int mPaddingWidth = defaultWidth * 2;

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int WIDTH = dm.widthPixels;
		// Centres the row on the screen width. With density 2, dots are 20px wide with 40px gaps,
		// so 3 dots on a 1080px screen span 140px and start at x 470.
		int sLeft = (WIDTH - sum * defaultWidth - (sum - 1) * mPaddingWidth) / 2;
		int left = sLeft;
		for (int i = 0; i < sum; i++) {
			ImageView imageView = new ImageView(mContext);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					defaultWidth, defaultHeight);
			imageView.setLayoutParams(layoutParams);
			// Positions are set by hand from the screen width, not from this view's own bounds.
			imageView.layout(left, 0, left + defaultWidth, defaultHeight);
			addView(imageView);
			left = left + defaultWidth + mPaddingWidth;
			if (i == mCurrent) {
				imageView
						.setImageResource(R.drawable.city_dot_selected);
			} else {
				imageView.setImageResource(R.drawable.city_dot_other);
			}
		}

	}

	/**
	 * invalidate redraws but does not request a layout, so the dot count changes only on the next
	 * layout pass.
	 */
	public void setSum(int sum) {
		this.sum = sum;
		invalidate();
	}

	public void addIndicator() {
		sum++;
		invalidate();
	}

	public void removeIndicator() {
		sum--;
		invalidate();
	}

	protected void setCurrentItem(int currentItem) {
		if (currentItem != mCurrent) {
			mCurrent = currentItem;
			updateLayout();
		}
	}

	protected int getCurrentItem() {
		return mCurrent;
	}

	/**
	 * Only recolours the existing children; their number stays the same until the next layout.
	 */
	private void updateLayout() {
		for (int i = 0; i < getChildCount(); i++) {
			ImageView img = (ImageView) getChildAt(i);
			if (i == mCurrent) {
				img.setImageResource(R.drawable.city_dot_selected);
			} else {
				img.setImageResource(R.drawable.city_dot_other);
			}
		}
	}
}

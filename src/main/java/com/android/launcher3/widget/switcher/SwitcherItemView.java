/*
 * Lays out a square tile with an icon and a label beneath it, in one of two sizes. Both sizes are
 * read from dimensions when the view is constructed. onFinishInflate then finds the child views
 * and applies the desktop size. changeParamsForInternal switches the same children to the grid
 * size, so it may only be called after inflation has finished. The label's top margin is tied to
 * the icon size so the label sits just under the icon.
 */
package com.android.launcher3.widget.switcher;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorletec.launcher.xiaohuo.R;

public class SwitcherItemView extends LinearLayout {
    public final static String TAG = "SwitcherItemView";
    
    private FrameLayout mItemView;
    private ImageView mImageView;
    private TextView mTextView;
    
    private int desktopItemSize;
    private int desktopIconSize;
    
    private int gridItemSize;
    private int gridIconSize;
    
    public SwitcherItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwitcherItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Each icon edge is 65% of its tile edge, truncated: a 100 px tile gives a 65 px icon.
     */
    private void init(Context mContext) {
        this.desktopItemSize = (int) mContext.getResources().getDimension(R.dimen.switch_desktop_height);
        this.desktopIconSize = (int) (desktopItemSize * 0.65f);
        
        this.gridItemSize = (int) mContext.getResources().getDimension(R.dimen.switch_grid_item_height);
        this.gridIconSize = (int) (gridItemSize * 0.65f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mItemView = (FrameLayout) findViewById(R.id.switch_desktop_item);
        mImageView = (ImageView) findViewById(R.id.switch_desktop_icon);
        mTextView = (TextView) findViewById(R.id.switch_desktop_text);

        // The tile's parent must be a LinearLayout, and the icon's and label's parent a
        // FrameLayout, or these casts fail.
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mItemView.getLayoutParams();
        params1.width = desktopItemSize;
        params1.height = desktopItemSize;
        mItemView.setLayoutParams(params1);

        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
        params2.width = desktopIconSize;
        params2.height = desktopIconSize;
        mImageView.setLayoutParams(params2);

        FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) mTextView.getLayoutParams();
        // The label starts at 90% of the icon edge, slightly overlapping the icon's bottom: a 65
        // px icon gives a 58 px margin.
        params3.topMargin = (int) (desktopIconSize * 0.9f);
        mTextView.setLayoutParams(params3);
        mTextView.setTypeface(Typeface.SANS_SERIF);
    }
    
    public void changeParamsForInternal(){
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mItemView.getLayoutParams();
        params1.width = gridItemSize;
        params1.height = gridItemSize;
        mItemView.setLayoutParams(params1);

        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
        params2.width = gridIconSize;
        params2.height = gridIconSize;
        mImageView.setLayoutParams(params2);

        FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) mTextView.getLayoutParams();
        // In grid size the label starts exactly at the icon's bottom edge instead of overlapping
        // it.
        params3.topMargin = gridIconSize;
        mTextView.setLayoutParams(params3);
        // TextView.setTextSize(float) takes scaled pixels, so this sets the label to 12 sp.
        mTextView.setTextSize(12f);
    }

    public void setImageView(Drawable mDrawable) {
        mImageView.setImageDrawable(mDrawable);
    }

    public void setText(String str) {
        mTextView.setText(str);
    }

    public void setText(int resid) {
        mTextView.setText(resid);
    }

    public void setTextColor(int colorid){
        mTextView.setTextColor(colorid);
    }

    public void setTextSize(int size){
        mTextView.setTextSize(size);
    }

}

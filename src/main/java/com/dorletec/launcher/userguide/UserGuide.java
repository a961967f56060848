/*
 * Shows a first-run guide over the launcher: showOnce inflates the guide layout into a parent the
 * first time and records that in the launcher's preferences. Once inflated, onFinishInflate builds
 * one ViewPagerItemView per drawable in PAGES, one dot per page in the indicator, and a pager
 * adapter that reuses those same views. A page change moves the selected dot and shows the start
 * button only on the last page, and that button recycles every page and removes the guide from its
 * parent.
 */
package com.dorletec.launcher.userguide;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.launcher3.LauncherAppState;
import com.dorletec.launcher.xiaohuo.R;

/**
 * The guide a first start shows over the launcher: pages of ViewPagerItemView with a dot for
 * each, and on the last page the button that closes it.
 */
public class UserGuide extends FrameLayout implements ViewPager.OnPageChangeListener {
    private static final String KEY_GUIDE_SHOWN = "guide_shown";
    /**
     * This order is the page order, and mPages and the dot count follow its length.
     */
    private static final int[] PAGES = { R.drawable.guide_sort, R.drawable.guide_core, R.drawable.guide_share };

    private final ViewPagerItemView[] mPages = new ViewPagerItemView[PAGES.length];
    private LinearLayout mIndicator;
    private View mStart;

    public UserGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the guide over the parent, the first time only. */
    public static void showOnce(Context context, ViewGroup parent) {
        SharedPreferences prefs = context.getSharedPreferences(
                LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        if (!prefs.getBoolean(KEY_GUIDE_SHOWN, false)) {
            // The flag is committed before the view is added, so the guide does not show again
            // even if it is closed early or the process ends while it is up.
            prefs.edit().putBoolean(KEY_GUIDE_SHOWN, true).commit();
            // Inflating with attachToRoot false and then calling addView attaches the guide once,
            // with layout params from the parent.
            parent.addView(LayoutInflater.from(context).inflate(R.layout.guide_intelligent, parent, false));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < PAGES.length; i++) {
            mPages[i] = new ViewPagerItemView(getContext());
            mPages[i].setData(PAGES[i]);
        }
        mIndicator = (LinearLayout) findViewById(R.id.guide_indicator);
        for (int i = 0; i < PAGES.length; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(6, 0, 6, 0);
            // Dots start with no image; the onPageSelected(0) call below sets them.
            mIndicator.addView(dot);
        }
        // Looked up before the pager is set up, because onPageSelected uses it.
        mStart = findViewById(R.id.guide_botton);
        mStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (ViewPagerItemView page : mPages) {
                    // Every page is recycled here, including those the pager has already destroyed
                    // and recycled.
                    page.recycle();
                }
                ((ViewGroup) getParent()).removeView(UserGuide.this);
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The adapter hands out the fixed view for each position and calls reload before
                // adding it, since destroyItem recycled it.
                mPages[position].reload();
                container.addView(mPages[position]);
                return mPages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mPages[position]);
                mPages[position].recycle();
            }
        });
        pager.addOnPageChangeListener(this);
        // Setting the adapter does not report the first page to the listener, so the first dot and
        // the button state are set by hand.
        onPageSelected(0);
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            ((ImageView) mIndicator.getChildAt(i)).setImageResource(
                    i == position ? R.drawable.guide_dot_selected : R.drawable.guide_dot_default);
        }
        // Example with three pages: the button shows only at position 2.
        mStart.setVisibility(position == PAGES.length - 1 ? VISIBLE : GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

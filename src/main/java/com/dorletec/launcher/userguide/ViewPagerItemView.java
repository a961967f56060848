/*
 * Builds one page of a swipeable user guide: an inflated layout with a guide image and three
 * captions, sized from the screen at construction. setData picks the image and captions for a
 * drawable id and decodes the image downsampled toward two thirds of screen width and half of
 * screen height. recycle frees that bitmap, and reload decodes it again from the stored id, which
 * holds -1 until setData has run.
 */
package com.dorletec.launcher.userguide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.LauncherApplication;
import com.dorletec.launcher.xiaohuo.R;

public class ViewPagerItemView extends FrameLayout {
    private Context context;
    private Bitmap mGuideBitmap;

    private ImageView mGuideImageView;
    private TextView text_one;
    private TextView text_two;
    private TextView text_three;

    /**
     * Kept so that reload can decode the same image again after recycle.
     */
    private int guideResId = -1;
    int guideWidth = 0;
    int guideHeight = 0;

    public ViewPagerItemView(Context context) {
        super(context);
        this.context = context;
        setupViews();
    }

    public ViewPagerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupViews();
    }

    private void setupViews() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;

        // Target bounds for the image: a 1080x1920 screen gives 720 by 960 pixels, which cap the
        // ImageView and drive downsampling.
        guideWidth = (w_screen * 2) / 3;
        guideHeight = h_screen / 2;

        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.viewpage_item, null);

        mGuideImageView = (ImageView) view.findViewById(R.id.guide_imgview);
        mGuideImageView.setMaxWidth(guideWidth);
        mGuideImageView.setMaxHeight(guideHeight);

        text_one = (TextView)view.findViewById(R.id.intro_01);
        // getDimension already returns pixels, so the sizes are applied in raw pixel units.
        text_one.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.guide_text_1));
        text_two = (TextView)view.findViewById(R.id.intro_02);
        text_two.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.guide_text_2));
        text_three = (TextView)view.findViewById(R.id.intro_03);
        text_three.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.guide_text_2));

        addView(view);
    }

    /**
     * Captions are chosen by comparing resId with two known guide drawables; any other id sets
     * only two captions, and the third TextView keeps its earlier text.
     */
    public void setData(int resId) {
        this.guideResId = resId;
        mGuideBitmap = readBitmap(resId, guideWidth,guideHeight);
        mGuideImageView.setImageBitmap(mGuideBitmap);

        if(resId == R.drawable.guide_sort){
            text_one.setText(context.getString(R.string.intro_1));
            text_two.setText(context.getString(R.string.intro_2));
            text_three.setText(context.getString(R.string.intro_3));         
        }else if(resId == R.drawable.guide_core){
            text_one.setText(context.getString(R.string.intro_4));
            text_two.setText(context.getString(R.string.intro_5));
            text_three.setText(context.getString(R.string.intro_7));
        }else {
            text_one.setText(context.getString(R.string.intro_8));
            text_two.setText(context.getString(R.string.intro_9));
        }
    }

    /**
     * Clears the ImageView before freeing the pixels so it stops drawing the bitmap; call reload
     * before showing the page again.
     */
    public void recycle() {
        recycle(mGuideImageView,mGuideBitmap);
    }

    private void recycle(ImageView img,Bitmap bq) {
        img.setImageBitmap(null);
        if (bq != null && !bq.isRecycled()) {
            bq.recycle();
        }
    }

    public void reload() {
        setData(guideResId);
    }

    /**
     * The first decode, with inJustDecodeBounds, fills only outWidth and outHeight, from which the
     * sample size is computed; the second decode loads pixels at that reduced scale.
     */
    private Bitmap readBitmap(int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(LauncherApplication.resources, resId, opt);

        opt.inSampleSize = calculateInSampleSize(opt, reqWidth, reqHeight);

        opt.inJustDecodeBounds = false; // 这里一定要将其设置回false，因为之前我们将其设置成了true

        return BitmapFactory.decodeResource(getResources(), resId, opt);
    }

    /**
     * Returns 1 when the image fits both bounds, otherwise the smaller rounded ratio. For example,
     * a 2160x1920 image against 720x960 gives ratios 3 and 2, so it decodes at 1080x960.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // On every measure the width cap is raised to 1.3 times the guide width, so 720 becomes
        // 936, replacing the cap set in setupViews.
        mGuideImageView.setMaxWidth((int)(guideWidth*1.3));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

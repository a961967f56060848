/*
 * Builds launcher icon bitmaps. It scales theme background art to icon size and rounds its
 * corners, turns views into drawables, and composites an app icon over a background.
 * createRuiBitmap first asks isAddBack whether the icon's transparent border is even on all four
 * sides and its content nearly square. Icons that pass are cropped to their content; the others
 * are shrunk to three quarters and centred on the background. Every composite is then cropped,
 * scaled back to the target size and rounded by toRoundCorner. One lazily built instance loads the
 * pixel sizes into static fields, and compositing shares one static Canvas under a lock.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.android.launcher3.widget.cleaner.CleanerShortcut;
import com.android.launcher3.widget.recentInstallApp.RecentAppsShortcut;
import com.dorletec.launcher.xiaohuo.R;

/**
 * 系统图标工具类
 */
public final class RuiIconUtil {

    /**
     * Set only by the constructor; createDrawableFromView uses it to get Resources for the
     * BitmapDrawables it returns.
     */
    private static Context context;
    /**
     * Defaults in pixels. The constructor overwrites all five with the rounded dimension
     * resources, so these values only apply before the first getInstance call.
     */
    private static int STARTPADDING = 13;
    private static int GAP = 9;
    private static int CUT_PADDING = 6;
    /**
     * A fraction of the target width, used as the crop padding for standard icons; unlike the
     * fields above, the constructor leaves it alone. For a target of 144 it gives round(4.9968) =
     * 5 px.
     */
    private static final float CUT_OFFSET=0.0347f;
    // 外框圆角大小
    private static int CORNER_X = 30;
    private static int CORNER_Y = 30;
    /**
     * Null until the first getInstance call, which builds the instance; later calls return the
     * same object.
     */
    private static RuiIconUtil util;

    /**
     * 禁止默认构造器.
     *
     * @param c 上下文
     */
    private RuiIconUtil(Context c) {
        // Kept in a static field, so the context passed on the first getInstance call serves every
        // later caller.
        context = c;
        // getDimension returns a float in pixels for the current density; rounding gives whole
        // pixels, so 12.6 becomes 13.
        STARTPADDING = Math
                .round(context.getResources().getDimension(
                        R.dimen.createIcon_padding));
        GAP = Math.round(context.getResources().getDimension(
                R.dimen.createIcon_tap));
        CUT_PADDING = Math.round(context.getResources().getDimension(
                R.dimen.createIcon_cutpadding));
        CORNER_X = Math.round(context.getResources().getDimension(
                R.dimen.createIcon_cornerX));
        CORNER_Y = Math.round(context.getResources().getDimension(
                R.dimen.createIcon_cornerY));
    }

    /**
     * 单例
     *
     * @param c 上下文
     * @return 工具类实例
     */
    public static RuiIconUtil getInstance(Context c) {
        if (util == null) {
            util = new RuiIconUtil(c);
        }
        return util;
    }

    /**
     * Stretches back to exactly targetWidth by targetHeight without keeping its aspect ratio, then
     * masks the corners with CORNER_X and CORNER_Y. The result is always a new ARGB_8888 bitmap,
     * separate from back.
     */
    public Bitmap createRuiBack(int targetWidth, int targetHeight, Bitmap back) {

        // 将背景大小固定并切换成圆角
        Bitmap bitmap = Bitmap.createScaledBitmap(back, targetWidth,
                targetHeight, true);
        Bitmap target = toRoundCorner(bitmap);

        // toRoundCorner draws into a new bitmap, so this scaled intermediate is no longer needed
        // once the rounded copy exists. A back already of the target size comes back as itself
        // and stays the caller's.
        if (bitmap != null && bitmap != back && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return target;

    }

    /**
     * Drawable转bitmap
     *
     * @param icon Drawable
     * @return bitmap
     */
    public Bitmap translateDrawableToBmp(Drawable icon) {

        // drawable转bitmap
        int sourceWidth = icon.getIntrinsicWidth();
        int sourceHeight = icon.getIntrinsicHeight();
        // An opaque drawable needs no alpha channel, so it gets RGB_565, which uses 2 bytes per
        // pixel instead of 4.
        Bitmap bitmap = Bitmap.createBitmap(sourceWidth, sourceHeight,
                icon.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
                        : Config.RGB_565);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        // Without these bounds the drawable would draw into whatever bounds it last had, not
        // across the whole new bitmap.
        icon.setBounds(0, 0, sourceWidth, sourceHeight);
        icon.draw(canvas);

        return bitmap;
    }

    /**
     * 切换成圆角.
     *
     * @param bitmap Bitmap
     * @return Bitmap
     */
    public Bitmap toRoundCorner(Bitmap bitmap) {
        return toRoundCorner(bitmap, CORNER_X, CORNER_Y);
    }

    /**
     * 将图标边框变成圆角
     *
     * @param bitmap  要变成圆角的图片.
     * @param cornerX 圆角横向半径
     * @param cornerY 圆角纵向半径
     * @return 带有圆角边框的图片，并且边框抗锯齿.
     */
    public Bitmap toRoundCorner(Bitmap bitmap, int cornerX, int cornerY) {
        // The output is ARGB_8888 even for an RGB_565 input, so the cut corners can be
        // transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(color);

        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        // Starts from fully transparent pixels, so only the rounded rectangle drawn next becomes
        // opaque.
        canvas.drawARGB(0, 0, 0, 0);
        // This rectangle is only a mask. Its colour never shows, because SRC_IN keeps the source
        // colours and uses just the alpha drawn here.
        canvas.drawRoundRect(rectF, cornerX, cornerY, paint);

        // With SRC_IN, source pixels appear only where the mask has alpha, scaled by it. Corners
        // outside the rectangle stay transparent, and the anti-aliased edge is partly transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The same rectangle is used for source and destination, so the bitmap is copied 1:1 with
        // no scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * 从view中抓取图片.
     *
     * @param view View
     * @return BitmapDrawable
     */
    public Drawable createDrawableFromView(View view) {

        Drawable d;
        // Order matters: any TextView takes this first branch, even if it is also one of the types
        // tested below. Index 1 of getCompoundDrawables is the top drawable, which is returned as
        // it stands and may be null.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            d = textView.getCompoundDrawables()[1];
        } else if (view instanceof RecentAppsShortcut) {
            RecentAppsShortcut shortcut = (RecentAppsShortcut) view;
            d = new BitmapDrawable(context.getResources(),
                    createBitmapFromView(shortcut));
        } else if (view instanceof CleanerShortcut) {

            CleanerShortcut shortcut = (CleanerShortcut) view;
            // For this type only the cleanContent child is captured, not the whole shortcut.
            View cleanContent = shortcut.cleanContent;
            d = new BitmapDrawable(context.getResources(),
                    createBitmapFromView(cleanContent));

        } else {
            d = new BitmapDrawable(context.getResources(),
                    createBitmapFromView(view));
        }

        return d;
    }

    /**
     * Uses the view's laid-out size. A view that has not been laid out yet reports 0, so the
     * device's square icon size is used instead.
     */
    private Bitmap createBitmapFromView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            LauncherAppState app = LauncherAppState.getInstance();
            DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
            width = grid.iconSizePx;
            height = grid.iconSizePx;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        view.draw(canvas);
        // Detaches the bitmap so the throwaway canvas no longer refers to it.
        canvas.setBitmap(null);

        return bitmap;
    }

    /**
     * 合成背景图和前景图.
     *
     * @param sourceBmp 前景图
     * @param backBg    背景图
     * @return 合成后的圆角图标
     */
    public Bitmap createRuiBitmap(int targetWidth,
                                  int targetHeight, Bitmap sourceBmp, Bitmap backBg) {

        // A non-positive target size falls back to the device's square icon size, the same
        // fallback createBitmapFromView uses.
        if (targetWidth <= 0 || targetHeight <= 0) {
            LauncherAppState app = LauncherAppState.getInstance();
            DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
            targetWidth = grid.iconSizePx;
            targetHeight = grid.iconSizePx;
        }

        int sourceWidth = sourceBmp.getWidth();
        int sourceHeight = sourceBmp.getHeight();

        // These 5% crops per side apply only when isAddBack rejects the icon. For a target of 144
        // each is round(7.2) = 7, so 130 px is kept and later scaled back to 144.
        int cutLeft = Math.round(targetWidth * 0.05f);// 左边被切去的长度
        int cutRight = cutLeft;// 右边被切去的长度
        int cutTop = Math.round(targetHeight * 0.05f);// 上边被切去的长度
        int cutBottom = cutTop;// 下边被切去的长度

        int statusWidth = targetWidth;
        int statusHeight = targetHeight;
        // 原图比例
        if (sourceWidth > 0 && sourceHeight > 0) {
            // Fits the source inside the target and keeps its aspect ratio: the longer side fills
            // the target. A 200x100 source with a target of 144 becomes 144x72. Square sources,
            // and sources with a zero side, keep the full target size.
            float rate = sourceWidth / (float) sourceHeight;
            if (sourceWidth > sourceHeight) {
                // 宽度为参照对象,等比例缩放
                statusHeight = Math.round(statusWidth / rate);
            } else if (sourceHeight > sourceWidth) {
                // 高为参照对象,等比例缩放
                statusWidth = Math.round(statusHeight * rate);
            }
        }

        // 生成切图之后的图标并放入背景
        Bitmap bitmap = null;

        // isAddBack fills these fields only when it returns false; otherwise they stay 0 and are
        // not read.
        CutParames cutParames = new CutParames();

        // 判断图标是否符合标准
        boolean result = isAddBack(sourceBmp, cutParames);
        // 不符合标准
        Bitmap target = null;
        if (result) {
            // Rejected icons are drawn at 75% so the background shows around them: 144 becomes
            // 108, leaving 18 px on each side before the 5% crop.
            statusWidth = Math.round(statusWidth * 0.75f);
            statusHeight = Math.round(statusHeight * 0.75f);
        } else {//符合标准，截图之后处理；
            // Icons that pass the check are cropped by their own transparent margin, scaled from
            // source to drawn pixels, plus the centring offset. A side with a margin also gets the
            // full padding, and a side flush with the edge gets half of it. For example, a margin
            // of 10 on a 144 source with a target of 144 gives 10 + 0 + 5 = 15.
            int padding = Math.round(targetWidth * CUT_OFFSET);
            // Math.round rounds halves up, so a padding of 5 gives a base padding of 3.
            int basePadding = Math.round(padding /2.0f);
            float scaleX = statusWidth / (float) sourceWidth;
            float scaleY = statusHeight / (float) sourceHeight;

            cutLeft = Math.round(cutParames.cutLeft * scaleX)
                    + Math.round((targetWidth - statusWidth) / 2)
                    + (cutParames.cutLeft == 0 ? basePadding : padding);
            cutRight = Math.round(cutParames.cutRight * scaleX)
                    + Math.round((targetWidth - statusWidth) / 2)
                    + (cutParames.cutRight == 0 ? basePadding : padding);
            cutTop = Math.round(cutParames.cutTop * scaleY)
                    + Math.round((targetHeight - statusHeight) / 2)
                    + (cutParames.cutTop == 0 ? basePadding : padding);
            cutBottom = Math.round(cutParames.cutBottom * scaleY)
                    + Math.round((targetHeight - statusHeight) / 2)
                    + (cutParames.cutBottom == 0 ? basePadding : padding);

        }

        // 显示图标并绘制到一起
        bitmap = Bitmap.createScaledBitmap(sourceBmp, statusWidth, statusHeight,
                true);
        // Integer division runs before Math.round, so an odd leftover puts the extra pixel on the
        // right or bottom: 144 - 107 = 37 gives a left of 18.
        int left = Math.round((targetWidth - statusWidth) / 2);
        int top = Math.round((targetHeight - statusHeight) / 2);
        target = Bitmap.createBitmap(targetWidth, targetHeight,
                Config.ARGB_8888);
        Canvas canvas = null;
        // sCanvas and paint are static and shared by every call. Locking on sCanvas stops two
        // threads from drawing into it at once, and setting the bitmap to null afterwards detaches
        // the composite.
        synchronized (sCanvas) {
            canvas = sCanvas;

            canvas.setBitmap(target);
            int saveCount = canvas.save();

            // 绘制图标背景
            RectF rect = new RectF(0, 0, targetWidth, targetHeight);
            // A null source rectangle means the whole background, stretched to fill the target.
            canvas.drawBitmap(backBg, null, rect, paint);

            // 绘制透明部分和实体部分
            canvas.drawBitmap(bitmap, left, top, paint);
            canvas.restoreToCount(saveCount);

            canvas.setBitmap(null);
            canvas.restoreToCount(saveCount);
        }
        // 切图
        int rWidth = targetWidth - cutLeft - cutRight;// 切图之后的宽度
        // With the default 5% crops and a target of 144 this is 144 - 7 - 7 = 130.
        int rHeight = targetHeight - cutTop - cutBottom;// 切图之后的高度
        try{
            // createBitmap throws if the crop rectangle is empty or falls outside the composite.
            // In that case target keeps the uncropped composite, which is still rescaled and
            // rounded below.
            target = Bitmap.createBitmap(target, cutLeft, cutTop, rWidth, rHeight);
        }catch (Exception e){
            System.out.println(e);
        }

        // 图标尺寸在标准在还原
        target = Bitmap.createScaledBitmap(target, targetWidth,
                targetHeight, true);
        // The final rounding always uses the sizes from the dimension resources, whatever the crop
        // did.
        target = toRoundCorner(target, CORNER_X, CORNER_Y);


        return target;

    }

    /**
     * 检测图标四边的透明区域，判断图标是否符合标准；
     *
     * @param bitmap     要检测的图标
     * @param cutParames 还需要去掉的边的长度；
     * @return true ：不符合标准，需要添加背景
     */
    public boolean isAddBack(Bitmap bitmap, CutParames cutParames) {

        // Copies every pixel into a [row][column] array first, which costs width times height
        // getPixel calls. Returns false, and fills cutParames, only when all four sides agree and
        // the content is close to square.
        int[][] argb;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        argb = new int[height][width];

        for (int i = 0; i < height; i++)
            for (int j = 0; j < width; j++)
                argb[i][j] = bitmap.getPixel(j, i);
        // 在宽高的1/4、1/2、3/4处各取三条横线和纵线，统计四边的透明长度；
        // 四边一致且内容接近正方形时视为标准图标，并记录四边最大的透明长度

        int each1 = (int) (height * 0.25f);
        // For a height of 144 the sampled rows are 36, 72 and 108; the (int) cast truncates.
        int each2 = (int) (height * 0.5f);
        int each3 = (int) (height * 0.75f);

        // 记录左、上,右下的透明点
        int[] landFirstArr = getLandArray(each1, argb);
        int[] landSecondArr = getLandArray(each2, argb);
        int[] landthirdArr = getLandArray(each3, argb);

        // The left margin is the index of the first pixel with any non-zero alpha in each sampled
        // row.
        int leftFirstLength = getLeftTopLength(landFirstArr);
        int leftSecondLength = getLeftTopLength(landSecondArr);
        int leftThirdLength = getLeftTopLength(landthirdArr);

        // 判断横向的左侧是否一致
        boolean isEqualOne = isEqual(leftFirstLength, leftSecondLength,
                leftThirdLength);
        // Each failed check returns at once, skipping the rest and leaving cutParames untouched.
        if (!isEqualOne) {
            return true;
        }

        int rightFirstLength = getRightBottomLength(landFirstArr);
        int rightSecondLength = getRightBottomLength(landSecondArr);
        int rightThirdLength = getRightBottomLength(landthirdArr);

        // 判断横向的右侧是否一致
        boolean isEqualTwo = isEqual(rightFirstLength, rightSecondLength,
                rightThirdLength);
        if (!isEqualTwo) {
            return true;
        }

        // 上下的测试
        each1 = (int) (width * 0.25f);
        // The same quarter points, now taken across the width, choose the sampled columns.
        each2 = (int) (width * 0.5f);
        each3 = (int) (width * 0.75f);

        // 记录左、上,右下的透明点
        int[] portraitFirstArr = getPortraitArray(each1, argb);
        int[] portraitSecondArr = getPortraitArray(each2, argb);
        int[] portraitthirdArr = getPortraitArray(each3, argb);

        int topFirstLength = getLeftTopLength(portraitFirstArr);
        int topSecondLength = getLeftTopLength(portraitSecondArr);
        int topThirdLength = getLeftTopLength(portraitthirdArr);

        // 判断纵向的上侧是否一致
        isEqualOne = isEqual(topFirstLength, topSecondLength, topThirdLength);
        if (!isEqualOne) {
            return true;
        }

        int bottomFirstLength = getRightBottomLength(portraitFirstArr);
        int bottomSecondLength = getRightBottomLength(portraitSecondArr);
        int bottomThirdLength = getRightBottomLength(portraitthirdArr);

        // 判断纵向的下侧是否一致
        isEqualTwo = isEqual(bottomFirstLength, bottomSecondLength,
                bottomThirdLength);
        if (!isEqualTwo) {
            return true;
        }

        // 判断图标是否是正方形
        int currentWidth = width - leftFirstLength - rightFirstLength;
        // Content size comes from the first sampled row and column only. For example, a width of
        // 144 with margins of 10 and 10 gives 124, and a height with margins of 8 and 12 also
        // gives 124, so the icon passes.
        int currentHeight = height - topFirstLength - bottomFirstLength;
        if (Math.abs(currentWidth - currentHeight) > 2) {
            return true;
        }

        // Taking the largest of the three samples crops away the widest transparent margin found
        // on each side.
        cutParames.cutLeft = max(leftFirstLength, leftSecondLength,
                leftThirdLength);
        cutParames.cutRight = max(rightFirstLength, rightSecondLength,
                rightThirdLength);
        cutParames.cutTop = max(topFirstLength, topSecondLength, topThirdLength);
        cutParames.cutBottom = max(bottomFirstLength, bottomSecondLength,
                bottomThirdLength);

        return false;
    }

    /**
     * 三个值两两相差不超过2时视为一致
     */
    private boolean isEqual(int a, int b, int c) {
        // For example, 10, 12 and 13 fail, because 13 - 10 = 3.
        boolean isEqualOne = false;
        boolean isEqualTwo = false;
        boolean isEqualThird = false;

        if (Math.abs(a - b) <= 2) {
            isEqualOne = true;
        }

        if (Math.abs(a - c) <= 2) {
            isEqualTwo = true;
        }

        if (Math.abs(b - c) <= 2) {
            isEqualThird = true;
        }

        if (isEqualOne && isEqualTwo && isEqualThird) {
            return true;
        }

        return false;
    }

    private int max(int a, int b, int c) {
        int left = Math.max(a, b);
        return Math.max(left, c);
    }

    private int[] getLandArray(int line, int[][] argb) {
        // Copies row line; argb[0] requires the bitmap to have at least one row.
        int[] array = new int[argb[0].length];
        for (int i = 0; i < argb[0].length; i++) {
            array[i] = argb[line][i];
        }
        return array;
    }

    private int[] getPortraitArray(int line, int[][] argb) {
        // Copies column line, one pixel from each row.
        int[] array = new int[argb.length];
        for (int i = 0; i < argb.length; i++) {
            array[i] = argb[i][line];
        }
        return array;
    }

    /**
     * 获取层级数组中左上方透明部分长度；
     *
     * @param array 一行或一列的像素
     * @return 透明部分长度
     */
    private int getLeftTopLength(int[] array) {
        int length = 0;
        for (int i = 0; i < array.length; i++) {
            // The top byte of an ARGB int is alpha; any non-zero alpha counts as content.
            int a = array[i] >> 24 & 0xff;
            if (a != 0) {
                // If the whole line is transparent, the loop ends without a match and returns 0,
                // not the line's length.
                length = i;
                break;
            }
        }

        return length;
    }

    /**
     * 获取层级数组中右下方透明部分长度；
     *
     * @param array 一行或一列的像素
     * @return 透明部分长度
     */
    private int getRightBottomLength(int[] array) {
        int length = 0;
        // Counts transparent pixels from the end. Unlike getLeftTopLength, a fully transparent
        // line returns the whole length.
        for (int i = array.length - 1; i >= 0; i--) {
            int a = array[i] >> 24 & 0xff;
            if (a != 0) {
                break;
            }
            length++;
        }

        return length;
    }


    /**
     * Transparent margin on each side, in source pixels, as isAddBack measures it.
     */
    private class CutParames {
        public int cutLeft;
        public int cutTop;
        public int cutRight;
        public int cutBottom;
    }

    /**
     * Only createRuiBitmap uses these, inside the lock on sCanvas.
     */
    private static Canvas sCanvas = new Canvas();
    private static Paint paint = new Paint();
}

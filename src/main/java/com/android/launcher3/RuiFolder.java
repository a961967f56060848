/*
 * Opens a content view by cutting a snapshot of the drag layer at a horizontal line, split_y, and
 * sliding the upper and lower parts apart, with the content view drawn in the gap between them.
 * setDragLayer must be called before openFolder. openFolder works out the geometry and target
 * positions, takes the snapshot and starts two Scrollers, one for each part. On each frame, onDraw
 * calls drawAnim, which advances the scrollers through computeFolderScroll and, once both finish,
 * moves folder_state on to opened or closed. folder_state decides what touch and drawing do:
 * children are drawn and touched normally only when opened. A listener is told when each open and
 * close phase starts and ends.
 */
package com.android.launcher3;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.android.launcher3.widget.recentInstallApp.RecentAppsShortcut;
import com.dorletec.launcher.xiaohuo.R;

/**
 * this class is ios style folder,you can use it as a dialog surface
 *
 */
public class RuiFolder extends RelativeLayout implements Insettable {
    /**
     * Values for setOpenMode; computeFolderParams treats any other value like OPEN_DOWN.
     */
    public static final int OPEN_DOWN = 0;
    public static final int OPEN_UP = 1;
    private static final boolean  DEBUG = true;

    private static final String TAG = "RuiFolder";
    /**
     * upTriangle is decoded on the first openFolder call, and downTriangle is the same bitmap
     * turned 180 degrees. viewBack is the drag layer's drawing cache, used as the backdrop for
     * both parts.
     */
    private Bitmap upTriangle,downTriangle,viewBack;
    private DragLayer dragLayer;
    private int openViewWidth;
    private int openMode;
    /**
     * mUpScroller moves the top of the upper part (up_scroll) and mDownScroller moves the top of
     * the lower part (down_scroll), both as y values.
     */
    private Scroller mUpScroller,mDownScroller;
    private Rect content_dst_rect,content_src_rect;
    private int up_scroll,down_scroll;
    private Context mContext;
    private Paint line_paint;
    private View contentView,openView;
    private int contentViewHeight;
    /**
     * The content height is also capped at height minus twice this value, so that it fits between
     * the two margins.
     */
    public int reservedSpace = 50;//open down and up shift need to reserved space to show whole content

    private boolean isOpen;

    /**
     * Positions the two parts reach when fully opened; the close animation runs from these back to
     * 0 and split_y.
     */
    private int up_direct_scroll,down_direct_scroll;
    private int[] contentViewPos;
    private int width;
    private int height;
    /**
     * The y where the snapshot is cut, in drag-layer coordinates for OPEN_DOWN and screen
     * coordinates for OPEN_UP.
     */
    private int split_y;
    private IosFolderListener folderListener;
    private boolean isAnim;
    /**
     * Duration in milliseconds passed to both Scroller.startScroll calls.
     */
    private int anim_time = 500;
    /**
     * Moves from OPENING to OPENED to CLOSING to CLOSED. Touch handling and normal child drawing
     * are active only in FOLDEROPENED.
     */
    private int folder_state = FOLDERIDLE;
    private Rect insets;
    // folder state 
    public static final int FOLDERIDLE = 0;
    public static final int FOLDEROPENING = 1;
    public static final int FOLDEROPENED = 2;
    public static final int FOLDERCLOSING = 3;
    public static final int FOLDERCLOSED = 4;
    
    /**
     * record content view top draw point
     */
    private int up_height;
    private Rect up_dst_rect;
    private Rect up_back_src_rect;
    /**
     * record content view bottom draw point
     */
    private int down_height;
    private Rect down_dst_rect;
    private Rect down_back_src_rect;

    private Rect folder_rect;
    /**the spilt hint triangle */
    private int triangle_left,triangle_top;
    /**
     * Records whether the last ACTION_DOWN fell inside the content gap, so that an ACTION_UP
     * closes the folder only when the press began outside it.
     */
    private boolean clickDownOnChild;

    public RuiFolder(Context context){
        super(context);
        mContext = context;
        initData();
    }

    public RuiFolder(Context context, AttributeSet attrs){
        super(context,attrs);
        mContext = context;
        initData();
    }

    public RuiFolder(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        mContext = context;
        initData();
    }

    /**
     * set up the ease-out interpolators of the open and close scrollers
     */
    private void initData() {
        // Ease-out curve 1-(1-t)^2: at t = 0.5 the motion is already 0.75 of the way.
        mUpScroller = new Scroller(mContext, new Interpolator() {
            public float getInterpolation(float t) {
                t = 1.0f - t;
                return 1.0f - t * t;
            }
        });
        mDownScroller= new Scroller(mContext, new Interpolator() {
            public float getInterpolation(float t) {
                t = 1.0f - t;
                return 1.0f - t * t;
            }
        });
    }

    /**
     * Swaps in new Scroller objects for both parts, so any animation running on the old ones is no
     * longer followed by computeFolderScroll.
     */
    public void setInterpolator(Interpolator interpolator){
        mUpScroller = new Scroller(mContext,interpolator);
        mDownScroller = new Scroller(mContext,interpolator);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    /**
     * The rects and the paint are created only here, from onFinishInflate, so the view has to be
     * inflated before openFolder or setWidthAddHeight use them.
     */
    private void init(){
        folder_rect = new Rect();
        contentViewPos = new int[2];
        up_dst_rect = new Rect();
        up_back_src_rect = new Rect();
        down_dst_rect = new Rect();
        down_back_src_rect = new Rect();
        content_dst_rect = new Rect();
        content_src_rect = new Rect();
        line_paint = new Paint();
        line_paint.setColor(0x8fffffff);
    }

    public void setDragLayer(DragLayer view){
        dragLayer = view;
    }

    /**
     * In every state other than FOLDEROPENED it returns false, so touches pass through to whatever
     * lies below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        switch (folder_state){
            case FOLDERCLOSING:
                return false;
            case FOLDERIDLE:
                return false;
            case FOLDEROPENING:
                return false;
            case FOLDERCLOSED:
                return false;
        }
        switch (action){
            case MotionEvent.ACTION_DOWN:
                if (content_dst_rect.contains((int)x,(int)y)){//if down on child view
                    clickDownOnChild = true;
                    break;
                }
                clickDownOnChild = false;
                break;
            case MotionEvent.ACTION_UP:
                if (!clickDownOnChild){
                    closeFolder();
                }
                break;
        }
        // A press inside the content area is not consumed. A press outside returns true, which
        // keeps the gesture coming here so that its ACTION_UP can close the folder.
        if (clickDownOnChild) {
            return result;
        } else {//click out side result = true
            result = true;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * set the folder open mode up or down
     * @param mode folder open mode
     */
    public void setOpenMode(int mode){
        openMode = mode;
    }

    /**
     * open the folder below or above the open view
     * @param openView parent view is used to determine position which used to caculate ios folder top and botton.
     * @param contentView my content view wish to setup folder
     * @param height content view height
     */
    public void openFolder(View openView,View contentView,int height){
        if (upTriangle == null){
            upTriangle = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.folder_notch_mask);
            Matrix m = new Matrix();
            m.setRotate(180);
            downTriangle = Bitmap.createBitmap(upTriangle,0,0,upTriangle.getWidth(),upTriangle.getHeight(),m,true);
        }
        // computeOpenDown and computeOpenUp read height, so the size has to be set from the drag
        // layer first.
        setWidthAddHeight(dragLayer.getWidth(), dragLayer.getHeight());
        if (!isAnim){
            isAnim = true;
            // Drops any content view left from an earlier open, so the folder only ever holds the
            // new one.
            removeAllViews();
            if (contentView.getParent() != null){
                throw new IllegalStateException("The specified child already has a parent. You must call removeView() on the child's parent first.");
            }
            this.contentView = contentView;
            this.openView = openView;
            contentViewHeight = height;
            openViewWidth = openView.getWidth();
            openView.getHeight();
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            // Added before computeFolderParams, because setContentViewParams casts this child's
            // layout params to RelativeLayout.LayoutParams.
            addView(contentView, rp);
            computeFolderParams();
            computeDrawRect();
            generateBackground();
            setVisibility(View.VISIBLE);
            startOpenAnimation();
        }
    }

    /**
     * With up_height = split_y and down_height = height - split_y, the two source rects cover the
     * full height. For height 1000 and split 300, the upper part is rows 0..300 and the lower part
     * is rows 300..1000. Their right edges are set in setWidthAddHeight.
     */
    private void computeDrawRect(){
        up_back_src_rect.left = 0;
        up_back_src_rect.top = 0;
        up_back_src_rect.bottom = up_back_src_rect.top +up_height;
        down_back_src_rect.left = 0;
        down_back_src_rect.top = up_back_src_rect.bottom;
        down_back_src_rect.bottom = down_back_src_rect.top+down_height;
    }

    /**
     * close the folder
     */
    public void closeFolder(){
        // Only an opened folder animates closed; a call during the open animation is ignored.
        if (folder_state == FOLDEROPENED){
        	isAnim = true;
            startCloseAnimation();
        }
    }

    /**
     * stop any running anim and put the folder into the closed state at once
     */
    public void closeFolderCurrent(){
    	// Sets the closed state straight away: it hides the view, frees the caches and fires
    	// onFolderCloseAnimEnd without onFolderCloseAnimStart, then stops both scrollers.
    	isAnim = false;
    	onFolderCloseEnd();
        mUpScroller.abortAnimation();
        mDownScroller.abortAnimation();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn the normal way only once opened; in the other states drawAnim draws
        // the content view itself, clipped to the gap.
        switch (folder_state){
            case FOLDERCLOSING:
                return;
            case FOLDERIDLE:
                return;
            case FOLDEROPENING:
                return;
            case FOLDERCLOSED:
                return;
            case FOLDEROPENED:
                super.dispatchDraw(canvas);
                break;
        }
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onDraw(Canvas canvas) {
        switch (folder_state){
            case FOLDEROPENING:
                drawAnim(canvas);
                break;
            case FOLDEROPENED:
                drawAnim(canvas);
                break;
            case FOLDERCLOSING:
                drawAnim(canvas);
                break;
            case FOLDERIDLE:
                super.onDraw(canvas);
                break;
            case FOLDERCLOSED:
                super.onDraw(canvas);
                break;
        }
    }

    /**
     * Each frame first advances the scrollers, which may also change folder_state. It then draws
     * the content in the gap (only while not opened, since dispatchDraw handles it then), the
     * upper part clipped at its current top, and the lower part offset so that snapshot row
     * split_y lands on its top edge. Last come the separator lines and the notch triangle.
     */
    private void drawAnim(Canvas canvas) {
        computeFolderScroll();
        Rect dst = content_dst_rect;
        if (folder_state != FOLDEROPENED){
            canvas.save();
            canvas.clipRect(dst);
            canvas.translate(contentView.getLeft(), contentView.getTop());
            contentView.draw(canvas);
            canvas.restore();
        }
        canvas.save();
        canvas.clipRect(up_dst_rect);
        if (viewBack != null && !viewBack.isRecycled()){
            canvas.drawBitmap(viewBack, up_dst_rect.left, up_dst_rect.top, null);
        }else {
            // Without a usable snapshot, the live drag layer is drawn into the clipped area
            // instead.
            canvas.translate(up_dst_rect.left,up_dst_rect.top);
			try {
				dragLayer.draw(canvas);
			} catch (Exception e) {
				Log.w(TAG,e);
			}
        }
        canvas.restore();
        canvas.save();
        canvas.clipRect(down_dst_rect);
        if (viewBack != null && !viewBack.isRecycled()){
            // The snapshot is offset so its row split_y lands on the top of the lower part. This
            // matches the translate of down_scroll - split_y in the branch below.
            canvas.drawBitmap(viewBack, down_dst_rect.left, down_dst_rect.bottom - height, null);
        }else {
            canvas.translate(down_dst_rect.left,down_scroll - split_y);
            dragLayer.draw(canvas);
        }
        canvas.restore();
        // For OPEN_DOWN, the line along the content's top leaves a gap the width of the triangle,
        // and the bottom line is drawn only once the gap is taller than 20 px. OPEN_UP mirrors
        // this on the other edges.
        switch (openMode){
            case OPEN_DOWN:
                canvas.drawRect(0,dst.top - 2,triangle_left,dst.top,line_paint);
                canvas.drawRect(triangle_left + upTriangle.getWidth(),dst.top - 2,width,dst.top,line_paint);
                //draw bottom line
                if (dst.height() > 20){
                    canvas.drawRect(0,dst.bottom,width,dst.bottom + 2,line_paint);
                }
                //draw triangle
                triangle_top = up_dst_rect.bottom - upTriangle.getHeight();
                canvas.drawBitmap(upTriangle,triangle_left,triangle_top,null);
                break;
            case OPEN_UP:
                canvas.drawRect(0,dst.bottom,triangle_left,dst.bottom + 2,line_paint);
                canvas.drawRect(triangle_left + downTriangle.getWidth(),dst.bottom,width,dst.bottom + 2,line_paint);
                //draw top line
                if (dst.height() > 20){
                    canvas.drawRect(0,dst.top - 2,width,dst.top,line_paint);
                }
                //draw triangle
                triangle_top = down_dst_rect.top;
                canvas.drawBitmap(downTriangle,triangle_left,triangle_top,null);
                break;
        }

    }

    /**
     * The content is not clickable while it slides open; onFolderOpenEnd turns clicks back on.
     */
    private void onFolderOpen(){
        isOpen = true;
        folder_state = FOLDEROPENING;
        contentView.setClickable(false);
        if (folderListener != null){
            folderListener.onFolderOpenAnimStart();
        }
    }

    /**
     * move the draw rects to their final opened positions
     */
    private void correctFolderOpenedPosition(){
        // computeFolderScroll does not update the rects on the frame the scrollers report
        // finished, so this puts both parts and the gap at their exact targets.
        up_dst_rect.top = up_direct_scroll;
        up_dst_rect.bottom = up_dst_rect.top + up_height;
        down_dst_rect.top = down_direct_scroll;
        down_dst_rect.bottom = down_dst_rect.top+ down_height;
        content_dst_rect.top =up_dst_rect.bottom;
        content_dst_rect.bottom = down_dst_rect.top;
        content_src_rect.bottom = content_dst_rect.height();
        up_scroll = up_direct_scroll;
        down_scroll = down_direct_scroll;
    }

    @SuppressWarnings("deprecation")
	private void onFolderOpenEnd(){
        // The content's drawing cache is turned off so that, once opened, the content draws live
        // through dispatchDraw.
        isAnim = false;
        correctFolderOpenedPosition();
        folder_state = FOLDEROPENED;
        contentView.setClickable(true);
        contentView.setDrawingCacheEnabled(false);
        if (folderListener != null){
            folderListener.onFolderOpenAnimEnd();
        }
        invalidate();
    }

    @SuppressWarnings("deprecation")
	private void onFolderClose(){
        // Before the close starts, any name editing in an IosFolder is ended and the soft keyboard
        // is hidden.
        contentView.setDrawingCacheEnabled(true);//认为在此时对contentview开启draw cache是安全的
        if (contentView instanceof IosFolder){
        	IosFolder iosFolder = (IosFolder) contentView;
        	iosFolder.dismissEditingName();
        }
        folder_state = FOLDERCLOSING;
        hideSoftInput();
        if (folderListener != null){
            folderListener.onFolderCloseAnimStart();
        }
    }

    @SuppressWarnings("deprecation")
	private void onFolderCloseEnd(){
        isAnim = false;
        isOpen = false;
        folder_state = FOLDERCLOSED;
        setVisibility(View.GONE);
        dragLayer.setDrawingCacheEnabled(false);
        dragLayer.destroyDrawingCache();
        if (contentView != null){
        	contentView.setDrawingCacheEnabled(false);
        	contentView.destroyDrawingCache();
        }
        dragLayer.findViewById(R.id.iosfolder_back).setVisibility(View.VISIBLE);
        if (folderListener != null){
            folderListener.onFolderCloseAnimEnd();
        }
        invalidate();
    }

    /**
     * Resets the scroll positions, works out the targets for the chosen direction, and then sizes
     * the content view to fit the opened gap.
     */
    private void computeFolderParams(){
        up_scroll = 0;
        down_scroll = 0;
        contentViewPos[0] = 0;
        contentViewPos[1] = 0;
        switch (openMode){
            case OPEN_UP:
                computeOpenUp();
                break;
            case OPEN_DOWN:
                computeOpenDown();
                break;
            default:
                computeOpenDown();
                break;
        }
        setContentViewParams();
    }

    public interface FolderSpilt{
        public int[] getSpilt(int[] pos);
    }
    /**
     * The content's top margin is the bottom of the opened upper part, and its height runs to the
     * top of the opened lower part. With up 0, split 300 and down target 700, the margin is 300
     * and the height is 400.
     */
    private void setContentViewParams(){
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        rp.topMargin = up_direct_scroll + split_y;
        rp.height = down_direct_scroll - (up_direct_scroll + split_y);
        contentView.requestLayout();
    }

    /**
     * Where the cut goes depends on the open view. A folder icon is cut just below its name text,
     * a recent-apps shortcut is cut at a point worked out from the icon and text sizes, and any
     * other view is cut at its bottom edge. All positions are in drag-layer coordinates.
     */
    private void computeOpenDown(){
        if (openView instanceof IosFolderIcon) {
            IosFolderIcon icon = (IosFolderIcon) openView;
            dragLayer.getDescendantCoordRelativeToSelf(icon.mFolderName, contentViewPos);
            // The font metrics at the name's text size give the text line height, fm.bottom -
            // fm.top.
            float textSize = icon.mFolderName.getTextSize();
            Paint p = new Paint();
            p.setTextSize(textSize);
            Paint.FontMetrics fm = p.getFontMetrics();
            // split right below the folder name text
            split_y = contentViewPos[1] + icon.mFolderName.getPaddingTop() + (int)(fm.bottom - fm.top);
        } else if (openView instanceof RecentAppsShortcut) {
            RecentAppsShortcut recentAppShortcut = (RecentAppsShortcut) openView;
            dragLayer.getDescendantCoordRelativeToSelf(recentAppShortcut, contentViewPos);
            float textSize = recentAppShortcut.getTextSize();
            Paint p = new Paint();
            p.setTextSize(textSize);
            Paint.FontMetrics fm = p.getFontMetrics();
            // The grid's icon sizes give the icon height and the top padding that the split
            // calculation takes away.
            DeviceProfile profile = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
            int icon_measureHeight = profile.iconSizePx;
            int paddingTop = (int) ((profile.folderIconSizePx - profile.iconSizePx) / 2f);
            int textHeight = (int) (fm.bottom - fm.top);

            int openView_measureHeight = recentAppShortcut.getMeasuredHeight();
            // The split is centred on the space left under the icon and text. With measured height
            // 200, icon 100, padding 10 and text 30: offset 30, result 170, split_y = top + 173.
            int offset = (openView_measureHeight - icon_measureHeight - paddingTop - textHeight) / 2;
            int result = openView_measureHeight - offset;
            split_y = contentViewPos[1] + result + 3;
        } else {
            dragLayer.getDescendantCoordRelativeToSelf(openView, contentViewPos);
            split_y = contentViewPos[1] + openView.getHeight();
        }

        // The lower part starts at split_y and the upper part at 0, so the two meet at the cut and
        // nothing shows in between.
        down_scroll = split_y;
        openViewWidth = openView.getWidth();
        triangle_left = contentViewPos[0] + ((openViewWidth - upTriangle.getWidth()) / 2);
        triangle_top = split_y - upTriangle.getHeight();
        // The upper part is everything above the cut and the lower part is the rest, so together
        // they cover the full height.
        up_height = split_y;
        down_height = height - up_height;
        // When the content would reach past the bottom margin, the split moves up instead. With
        // height 1000, reservedSpace 50, split_y 700 and contentViewHeight 400: down target 950,
        // up target 950-700-400 = -150, so the gap is 400.
        if (split_y + contentViewHeight > height - reservedSpace){
            // With height 1000 and reservedSpace 50, the content is capped at 900.
            if (contentViewHeight > height - (reservedSpace << 1)){
                contentViewHeight = height - (reservedSpace << 1);
            }
            down_direct_scroll = height - reservedSpace;
            up_direct_scroll = down_direct_scroll - split_y - contentViewHeight;
            // the open view lies below the lower bound
            if (split_y >  height - reservedSpace){
                // With split_y 980 and a bottom limit of 950, the lower part stays at 980 and the
                // upper part moves up by the full content height.
                down_direct_scroll = split_y;
                up_direct_scroll = down_direct_scroll - split_y - contentViewHeight;
            }
        }else {
            // In the normal case the upper part stays still and the lower part moves down by the
            // content height: split 300 and content 400 give a target of 700.
            up_direct_scroll = 0;
            down_direct_scroll = split_y + contentViewHeight;
        }
    }

    /**
     * Reads the open view's location on screen, not in drag-layer coordinates. The cut sits one
     * notch height above the view and the content opens above the cut. openViewWidth here is the
     * value stored by openFolder.
     */
    private void computeOpenUp(){
        openView.getLocationOnScreen(contentViewPos);
        split_y = contentViewPos[1];
        split_y -= downTriangle.getHeight();
        triangle_left =  contentViewPos[0] + ((openViewWidth - upTriangle.getWidth()) / 2);
        down_scroll = split_y;
        up_scroll = 0;
        up_height = split_y;
        down_height = height - up_height;
        // When the content would reach past the top margin, the lower part moves down instead,
        // mirroring computeOpenDown.
        if (split_y - contentViewHeight < reservedSpace){
            if (contentViewHeight > height - (reservedSpace << 1)){
                contentViewHeight = height - (reservedSpace << 1);
            }
            // For split 200, reservedSpace 50 and content 400: the upper target is min(0, -150) =
            // -150 and the lower target is -150 + 200 + 400 = 450, so the lower part also moves
            // down by 250.
            up_direct_scroll = Math.min(0, reservedSpace - split_y);
            down_direct_scroll = up_direct_scroll + split_y + contentViewHeight;
        }else {
            // In the normal case the upper part moves up by the content height and the lower part
            // stays at the cut.
            up_direct_scroll = -contentViewHeight;
            down_direct_scroll = split_y;
        }
    }

    @SuppressWarnings("deprecation")
	private void startOpenAnimation() {
        // From idle or closed, the parts start at 0 and split_y. From the other states they carry
        // on from the scrollers' current y, so reopening during a close or after a height change
        // goes on from where they are.
        int start_y_up = 0,start_y_down = split_y;
        int distance_y = 0;
        switch (folder_state){
            case FOLDERCLOSING:
                start_y_up = mUpScroller.getCurrY();
                start_y_down = mDownScroller.getCurrY();
                break;
            case FOLDERIDLE:
                break;
            case FOLDEROPENING:
                start_y_up = mUpScroller.getCurrY();
                start_y_down = mDownScroller.getCurrY();
                break;
            case FOLDEROPENED:
                start_y_up = mUpScroller.getCurrY();
                start_y_down = mDownScroller.getCurrY();
                break;
        }
        if (!mUpScroller.isFinished()) {
			mUpScroller.abortAnimation();
		}
        if (!mDownScroller.isFinished()) {
			mDownScroller.abortAnimation();
		}
        
        // The state must become FOLDEROPENING before the scrollers start, so that
        // computeFolderScroll calls onFolderOpenEnd when they finish.
        onFolderOpen();
        distance_y = up_direct_scroll - start_y_up;
        mUpScroller.startScroll(0, start_y_up, 0, distance_y,anim_time);
        distance_y = down_direct_scroll - start_y_down;
        mDownScroller.startScroll(0, start_y_down, 0, distance_y, anim_time);
        invalidate();
    }

    private void generateBackground(){
        //save the dragLayers background bitmap to draw the folder up space
        if (dragLayer != null){
            // The open view's label is hidden before the drag layer's drawing cache is taken.
            if (openView instanceof IosFolderIcon){
                IosFolderIcon icon = (IosFolderIcon) openView;
                icon.setTextVisible(false);
            }
            else if (openView instanceof RecentAppsShortcut){
                RecentAppsShortcut recentSci = (RecentAppsShortcut) openView;
                recentSci.setTextVisibility(false);
            }
            dragLayer.setDrawingCacheEnabled(true);
            viewBack = dragLayer.getDrawingCache();
            dragLayer.findViewById(R.id.iosfolder_back).setVisibility(View.GONE);
        }
    }

    /**
     * Works out new targets for the new content height and animates to them from the current
     * positions; the snapshot is not taken again.
     */
    public void onContentViewHeightChanged(int height){
        contentViewHeight = height;
        computeFolderParams();
        computeDrawRect();
        startOpenAnimation();
    }

    /**
     * Returns true while either scroller is still moving. When both have finished, it ends the
     * opening or closing phase, and in other states it does nothing. The invalidate on each moving
     * frame keeps onDraw calling back until the animation ends.
     */
    private boolean computeFolderScroll(){
        boolean result = false;
        mUpScroller.computeScrollOffset();
        mDownScroller.computeScrollOffset();
        if (mDownScroller.isFinished() && mUpScroller.isFinished()){
            //anim done
            switch (folder_state){
                case FOLDEROPENING:
                    onFolderOpenEnd();
                    break;
                case FOLDERCLOSING:
                    onFolderCloseEnd();
                    break;
                case FOLDERIDLE:
                    break;
            }
        }else {
            // The gap always runs from the bottom of the upper part to the top of the lower part,
            // and content_src_rect.bottom follows its height.
            up_scroll = mUpScroller.getCurrY();
            down_scroll = mDownScroller.getCurrY();
            up_dst_rect.left = 0;
            up_dst_rect.top = up_scroll;
            up_dst_rect.bottom = up_dst_rect.top + up_height;
            down_dst_rect.left = 0;
            down_dst_rect.top = down_scroll;
            down_dst_rect.bottom = down_dst_rect.top + down_height;
            content_dst_rect.top = up_dst_rect.bottom;
            content_dst_rect.bottom = down_dst_rect.top;
            content_src_rect.bottom = content_dst_rect.height();
            invalidate();
            result = true;
        }
        return result;
    }

    @SuppressWarnings("deprecation")
	private void startCloseAnimation() {
        // The close starts from the opened targets, not the current positions, and moves back to 0
        // and split_y.
        if (!mUpScroller.isFinished() || !mDownScroller.isFinished()){
            mUpScroller.abortAnimation();
            mDownScroller.abortAnimation();
        }
        // onFolderClose sets FOLDERCLOSING before the scrollers start, so computeFolderScroll
        // calls onFolderCloseEnd when they finish.
        onFolderClose();
        int start_y_up,start_y_down;
        int distance_y;
        start_y_up = up_direct_scroll;
        distance_y = 0 - start_y_up;
        mUpScroller.startScroll(0, start_y_up, 0, distance_y,anim_time);

        start_y_down = down_direct_scroll;
        distance_y = split_y - down_direct_scroll;
        mDownScroller.startScroll(0, start_y_down, 0, distance_y,anim_time);
        invalidate();
    }

    public boolean isFolderOpen(){
        return isOpen;
    }

    /**
     * hide the soft input
     */
    private void hideSoftInput(){
        // mContext is cast to Activity, so the folder must be created with an Activity context.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null){
            View currentView=((Activity) mContext).getCurrentFocus();
            if(currentView != null){
                imm.hideSoftInputFromWindow(currentView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * set the folder bounds to the given size
     * @param width
     * @param height
     */
    private void setWidthAddHeight(int width, int height) {
    	this.width = width;
    	this.height = height;
    	
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (width < height) {
                this.width = height;
                this.height = width;
            }
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (height < width) {
                this.width = height;
                this.height = width;
            }
        }
        
        this.width = width;
        this.height = height;
    
        folder_rect.right = width;
        folder_rect.bottom = height;
        up_dst_rect.right = width;
        up_back_src_rect.right = width;
        down_dst_rect.right = width;
        down_back_src_rect.right = width;
        content_src_rect.right = width;
        content_dst_rect.right = width;
    }

    /**
     * 更新viewBack
     */
    public void refreshBackView(){
    	dragLayer.setDrawingCacheEnabled(true);
        viewBack = dragLayer.getDrawingCache();
        invalidate();//force redraw
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        closeFolder();
    }

    @Override
    public void setInsets(Rect insets){
        this.insets = new Rect(insets);
    }

    public void setFolderListener(IosFolderListener folderListener){
        this.folderListener = folderListener;
    }

    /**
     * These two getters return null unless isOpen is set. isOpen becomes true in onFolderOpen and
     * false only in onFolderCloseEnd, so both still return the views during the close animation.
     */
    public View getContentView(){
    	return isOpen?contentView:null;
    }
    
    public View getOpenView() {
    	return isOpen?openView:null;
    }
    /**
     * The callbacks come in the order open start, open end, close start, close end.
     */
    public interface IosFolderListener{
        public void onFolderOpenAnimStart();
        public void onFolderOpenAnimEnd();
        public void onFolderCloseAnimStart();
        public void onFolderCloseAnimEnd();
    }

}

/*
 * Holds switch ids in a grid. In edit mode a long-pressed item can be dragged to a new slot;
 * otherwise a long press opens that switch's settings screen. Each down event installs a
 * long-click listener that holds a copy of that event. The listener snapshots the pressed cell
 * into a translucent overlay window and hides the cell. Move events slide the overlay in screen
 * coordinates, and onMove animates the cells between the old and new slot one cell each. When the
 * last animation ends the adapter exchanges the two positions; up or cancel removes the overlay
 * and shows the hidden cell again.
 */
package com.android.launcher3.widget.switcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorletec.launcher.xiaohuo.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class DragGrid extends GridView {

	public static final String TAG = "DragGrid";
	private Context context;
	private int dragPosition;// 这个是可拖拽对象的item位置
	/**
	 * Dragging this item downward into the empty cells below it can drop it at the last index (see
	 * onMove).
	 */
	private int specialPosition = -1;// 倒数第二行最后一个元素的位置
	/**
	 * Stays -1 when the last row holds a single item.
	 */
	private int leftBottomPosition = -1;// 最后一行最左边元素的位置
	private int specialItemY;// 最后一个位置上的元素在屏幕上面上纵坐标
	private int leftBtmItemY;// 最后一行最左边的纵坐标
	private int dropPosition;// 这个item是可拖拽对象将要停下来所在的位置
	private int startPosition;// 这是拖拽对象在没有发生改变时的位置
	private int nColumns = 4;// 每行放置的图标的个数
	private int nRows;// 添加完可拖拽对象之后的总行数
	private int itemTotalCount;// item的总个数
	private int Remainder;// 多余的空余个数，只限与最后一行，为了处理拖拽元素到最后一行的特殊情况
	private int holdPosition;
	private int mLastY;
	private int halfItemWidth;
	private ImageView dragImageView = null;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams windowParams = null;
	private int dragPointX;
	private int dragPointY;
	private int dragOffsetX;
	private int dragOffsetY;
	private boolean isCountXY = false;// 只有首次触摸的时候才算各种数据，参照物是距离，首次的距离，就能计算出上述需要的数字
	private boolean editable;
	/**
	 * True from the first shift animation's start until the final one ends; onTouchEvent plans no
	 * new move meanwhile.
	 */
	private boolean isMoving = false;
	List<String> list = new ArrayList<String>();
	/**
	 * Lets onAnimationEnd recognise the final step among the several animations one move starts.
	 */
	private String lastAnimationID;


	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public DragGrid(Context context, List<String> list) {
		super(context);
		this.context = context;
	}

	private void init() {

	}

	/**
	 * The listener either starts a drag in edit mode or launches the pressed switch's settings
	 * action. GridView then decides whether to intercept the copied down event.
	 */
	public boolean setOnItemLongClickListener(final MotionEvent ev) {
		// A copy, because the framework recycles the down event once it is dispatched.
		final MotionEvent event = MotionEvent.obtain(ev);
		this.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
				if (editable) {
					int x = (int) event.getRawX();
					int y = (int) event.getRawY();
					mLastY = (int) event.getY();
					dragPosition = dropPosition = startPosition = position;
					View dragger = getChildAt(dragPosition
						- getFirstVisiblePosition());
					// Half the cell's size, so the overlay is centred on the touch point rather
					// than hanging from its corner.
					dragPointX = (dragger.getRight() - dragger.getLeft()) / 2;
					dragPointY = (dragger.getBottom() - dragger.getTop()) / 2;
					dragOffsetX = (int) (event.getRawX() - x);
					dragOffsetY = (int) (event.getRawY() - y);
					// Computed once and reused for later drags. With 11 items and 4 columns: 11/4
					// gives 2 rows, and remainder 3 adds a third. specialPosition is 11-1-3 = 7
					// and leftBottomPosition is 4*(3-1) = 8. With 12 items the remainder is 0, so
					// specialPosition becomes -1 while leftBottomPosition is still 8.
					if (!isCountXY) {
						halfItemWidth = dragger.getWidth() / 2;
						itemTotalCount = getCount();
						nRows = itemTotalCount / nColumns;
						Remainder = itemTotalCount % nColumns;
						if (Remainder != 0) {
							nRows++;
						}
						specialPosition = itemTotalCount - 1 - Remainder;
						if (Remainder != 1) {
							leftBottomPosition = nColumns * (nRows - 1);
						}
						if (Remainder == 0 || nRows == 1) {
							specialPosition = -1;
						}
						isCountXY = true;
					}

					// A top is recorded only for a reference cell that is not the dragged one. -1
					// makes onMove measure from the down event's Y instead.
					if (specialPosition != dragPosition
						&& specialPosition != -1) {
						specialItemY = getChildAt(specialPosition).getTop();
					} else
						specialItemY = -1;
					if (leftBottomPosition != dragPosition
						&& leftBottomPosition != -1) {
						leftBtmItemY = getChildAt(leftBottomPosition).getTop();
					} else
						leftBtmItemY = -1;
					// The old cache is cleared so the snapshot shows the cell as it looks now. The
					// bitmap is then copied so it no longer depends on that cache.
					dragger.destroyDrawingCache();// 为获取bitmap做缓存准备
					dragger.setDrawingCacheEnabled(true);
					dragger.setDrawingCacheBackgroundColor(0);
					Bitmap bm = Bitmap.createBitmap(dragger.getDrawingCache(true));
					Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight());
					startDrag(bitmap, x, y);
					hideDropItem();
					// The cell keeps its place in the layout but is invisible, leaving a gap under
					// the overlay until onDrop restores it.
					dragger.setVisibility(View.INVISIBLE);
					isMoving = false;
				} else {
					String type = list.get(position);
					String action = SwitcherHelper.getSwitcherAction(Integer.parseInt(type));
					if (action != null) {
						try {
							Intent intent = new Intent(action);
							context.startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(context, context.getString(R.string.can_not_open_detail), Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(context, context.getString(R.string.no_detail_setting), Toast.LENGTH_LONG).show();
					}

				}

				return true;
			}
		});
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only the down event reinstalls the listener, so a long press always reads its own
		// gesture's start coordinates.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			return setOnItemLongClickListener(ev);
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (dragImageView != null && dragPosition != INVALID_POSITION) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					stopDrag();
					onDrop(x, y);
					break;
				case MotionEvent.ACTION_MOVE:
					// The overlay is its own window placed in screen pixels, so it follows raw
					// coordinates. onMove gets view-local ones because pointToPosition works in
					// the grid's coordinates.
					int moveX = (int) ev.getRawX();
					int moveY = (int) ev.getRawY();
					if (!isCountXY) {
						isCountXY = true;
					}
					onDrag(moveX, moveY);
					// Skipped while shift animations run, so the next move is planned only after
					// the adapter has exchanged the previous one.
					if (!isMoving)
						onMove(x, y);
					break;
				default:
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * @param x
	 * @param y onDrag's method to let another item to move when dragging and create the effects
	 */
	public void onMove(int x, int y) {
		int TempPosition = pointToPosition(x, y);
		int sOffsetY = 0;
		if (specialItemY == -1) {
			sOffsetY = y - mLastY;
		} else {
			sOffsetY = y - specialItemY - halfItemWidth;
		}

		int lOffsetY = 0;
		if (leftBtmItemY == -1) {
			lOffsetY = y - mLastY;
		} else {
			lOffsetY = y - leftBtmItemY - halfItemWidth;
		}

		// A cell under the pointer becomes the target. Over empty space, the last index is chosen
		// only when the dragged item is specialPosition or leftBottomPosition and the pointer is
		// low enough: half a cell width below the down point, or one cell width below the recorded
		// top.
		if (TempPosition != INVALID_POSITION && TempPosition != dragPosition) {
			dropPosition = TempPosition;
		} else if (specialPosition != -1 && dragPosition == specialPosition
			&& (sOffsetY >= halfItemWidth)) {
			dropPosition = itemTotalCount - 1;
		} else if (leftBottomPosition != -1 && dragPosition == leftBottomPosition
			&& (lOffsetY >= halfItemWidth)) {
			dropPosition = itemTotalCount - 1;
		}
		// Steps are counted from the item's slot in the adapter, since the previous loop advanced
		// dragPosition.
		if (dragPosition != startPosition) {
			dragPosition = startPosition;
		}

		int moveNum = dropPosition - dragPosition;
		if (dragPosition != startPosition && dragPosition == dropPosition) {
			moveNum = 0;

		}
		if (moveNum != 0) {
			int itemMoveNum = Math.abs(moveNum);
			// With 4 columns, moving from 2 to 5 takes three steps. Item 3 shifts one cell left (X
			// -1, Y 0). Item 4 wraps from the start of row 1 to the end of row 0 (X +3, Y -1).
			// Item 5 shifts left.
			for (int i = 0; i < itemMoveNum; i++) {
				int moveXCellNum = 0;
				int moveYCellNum = 0;
				// -1表示拖动的方向是往右或者往下，1表示是往左或网上,—（NuberXCell - 1）表示不是同一行往回拖（向上），
				// （NumberXCell-1）表示不是同一行，向下拖动(-1和+1)表示的是他们在同一行左右拖 0表示在一行上下拖（就是每个item的高度）
				if (moveNum > 0) {
					holdPosition = dragPosition + 1;
					moveXCellNum = (dragPosition / nColumns == holdPosition
						/ nColumns) ? -1 : (nColumns - 1);
					moveYCellNum = (dragPosition / nColumns == holdPosition
						/ nColumns) ? 0 : -1;

				} else {
					holdPosition = dragPosition - 1;
					moveXCellNum = (dragPosition / nColumns == holdPosition
						/ nColumns) ? 1 : -(nColumns - 1);
					moveYCellNum = (dragPosition / nColumns == holdPosition
						/ nColumns) ? 0 : 1;

				}
				// Deltas are in multiples of the cell's own size, so each neighbour slides exactly
				// into the adjacent cell.
				View moveView = getChildAt(holdPosition);
				Animation animation = getMoveAnimation(moveXCellNum, moveYCellNum);
				moveView.startAnimation(animation);
				dragPosition = holdPosition;
				if (dragPosition == dropPosition) {
					lastAnimationID = animation.toString();
				}
				final SwitcherItemAdapter adapter = (SwitcherItemAdapter) getAdapter();

				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						isMoving = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						String animationID = animation.toString();
						if (animationID.equalsIgnoreCase(lastAnimationID)) {
							// Only the final step's end commits the move, and the drop slot
							// becomes the start for the next move.
							adapter.exchange(startPosition,
								dropPosition);
							startPosition = dropPosition;
							isMoving = false;
						}
					}
				});
			}
		}
	}

	/**
	 * 创建拖动的图片
	 *
	 * @param bm
	 * @param x
	 * @param y
	 */
	private void startDrag(Bitmap bm, int x, int y) {
		stopDrag();
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = x - dragPointX - 10;
		windowParams.y = y - dragPointY - 20;

		windowParams.alpha = 0.8f;

		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// The overlay can take neither focus nor touches, so the gesture keeps reaching the grid
		// beneath it.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
			| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
			| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
			| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bm);


		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(iv, windowParams);
		// A non-null overlay is what enables drag handling in onTouchEvent.
		dragImageView = iv;
	}

	/**
	 * 拖动
	 *
	 * @param x
	 * @param y
	 */
	private void onDrag(int x, int y) {
		if (dragImageView != null) {

			windowParams.alpha = 0.8f;
			windowParams.x = x - dragPointX - 10;
			windowParams.y = y - dragPointY - 20;
			windowManager.updateViewLayout(dragImageView, windowParams);
		}
	}

	/**
	 * 停下来
	 *
	 * @param x
	 * @param y
	 */
	private void onDrop(int x, int y) {
		SwitcherItemAdapter adapter = ((SwitcherItemAdapter) this.getAdapter());
		adapter.showDropItem(true);
		adapter.notifyDataSetChanged();
	}

	private void stopDrag() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The overlay window is removed so it does not outlive the grid if it is detached
		// mid-drag.
		stopDrag();
	}

	private void hideDropItem() {
		((SwitcherItemAdapter) getAdapter()).showDropItem(false);
	}

	/**
	 * 为拖动变化创建动画
	 *
	 * @param FromXDelta
	 * @param FromYDelta
	 * @return
	 */
	public Animation getMoveAnimation(float FromXDelta, float FromYDelta) {
		// Slides from the view's own position by FromXDelta widths and FromYDelta heights over 300
		// ms. Fill-after keeps it there after the animation ends.
		TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, FromXDelta, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, FromYDelta);
		go.setFillAfter(true);
		go.setDuration(300);
		return go;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}


}

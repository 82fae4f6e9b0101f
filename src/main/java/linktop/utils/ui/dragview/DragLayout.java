/*
 * Uses ViewDragHelper to move the second child horizontally between 0 and range(), while the first
 * child stays in place underneath it. A drag starts from the left edge through onEdgeDragStarted,
 * or by touching the main view while it is open. A release, open() and close() all go through
 * settle(), and computeScroll drives the settling animation. mainLeft tracks the main view's left
 * edge and is reapplied in onLayout, so a relayout keeps the main view where it was. The listener
 * gets the open fraction on every move, plus onOpen or onClose at the two ends.
 */
package linktop.utils.ui.dragview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单: 第一个子View是菜单，第二个是主界面。主界面向右拖开(从左边缘拖，或open())露出菜单，
 * 拖开的距离是本布局宽度的70%。
 */
public class DragLayout extends FrameLayout {

	public interface DragListener {
		void onOpen();

		void onDrag(float percent);

		void onClose();
	}

	private final ViewDragHelper dragHelper;
	private DragListener dragListener;
	private int mainLeft;
	/** open()/close()或松手后要去的状态 */
	private boolean isOpen;

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				// 关闭时只能从左边缘拖开
				return child == getChildAt(1) && mainLeft > 0;
			}

			@Override
			public void onEdgeDragStarted(int edgeFlags, int pointerId) {
				// Captures the main view directly, even though tryCaptureView refuses it while it
				// is closed.
				dragHelper.captureChildView(getChildAt(1), pointerId);
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				return range();
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				// Clamps the position to 0..range(), so the main view cannot move left of its home
				// position or past 70% of the width.
				return Math.max(0, Math.min(left, range()));
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				// A rightward fling opens and a leftward one closes; with no velocity the midpoint
				// decides: width 1000 gives range 700, so a release at 400 opens.
				settle(xvel > 0 || (xvel == 0 && mainLeft > range() / 2));
			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
				mainLeft = left;
				if (dragListener == null) {
					return;
				}
				// 0 means closed and 1 fully open; with range 700, left 350 reports 0.5.
				dragListener.onDrag((float) left / range());
				if (left == range()) {
					dragListener.onOpen();
				} else if (left == 0) {
					dragListener.onClose();
				}
			}
		});
		dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
	}

	private int range() {
		// Integer arithmetic: widths 1000 and 1001 both give 700.
		return getWidth() * 7 / 10;
	}

	private void settle(boolean open) {
		// Set immediately, so isOpen reports the target state even while the view is still
		// sliding.
		isOpen = open;
		// smoothSlideViewTo returns true when the view has to move; the invalidation then makes
		// computeScroll run on each frame.
		if (dragHelper.smoothSlideViewTo(getChildAt(1), open ? range() : 0, 0)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	public void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void open() {
		settle(true);
	}

	public void close() {
		settle(false);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 重新布局时保持主界面当前的位置
		getChildAt(1).offsetLeftAndRight(mainLeft);
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dragHelper.processTouchEvent(event);
		// Always consumes the event so the helper sees the whole gesture.
		return true;
	}
}

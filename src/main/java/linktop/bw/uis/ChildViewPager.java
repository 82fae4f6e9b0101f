/*
 * Overrides dispatchTouchEvent to record where a touch went down and stop the parent from
 * intercepting the gesture. On release it reports a tap when the finger moved less than the system
 * touch slop on both axes. Every event still goes on to the normal ViewPager handling.
 */
package linktop.bw.uis;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 嵌套在外层ViewPager中的广告页: 触摸时不让父容器拦截，点击(按下后未拖动即抬起)时回调onSingleTouch。
 */
public class ChildViewPager extends ViewPager {

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	private OnSingleTouchListener onSingleTouchListener;
	/**
	 * The system touch slop in pixels for this screen's density, used as the tap tolerance.
	 */
	private final int touchSlop;
	private float downX, downY;

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Set on down so the outer ViewPager does not take over the swipe for the rest of this
			// gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			// Strictly less than the slop on both axes: with a 16 px slop, a release 10 px right
			// and 3 px down is a tap, but a 16 px move is not.
			if (onSingleTouchListener != null && Math.abs(ev.getX() - downX) < touchSlop
					&& Math.abs(ev.getY() - downY) < touchSlop) {
				onSingleTouchListener.onSingleTouch();
			}
			break;
		}
		// Taps are reported in addition to normal paging, not instead of it.
		return super.dispatchTouchEvent(ev);
	}
}

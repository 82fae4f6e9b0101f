/*
 * Makes both touch interception and touch handling depend on canScroll. With it false the pager
 * ignores swipes entirely, but setCurrentItem still changes the page.
 */
package linktop.bw.uis;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主界面的ViewPager: setCanScroll(false) 后不能滑动翻页，setCurrentItem 仍然可以切换。
 */
public class CustomViewPager extends ViewPager {

	private boolean canScroll = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Short-circuits, so the parent logic is not called at all when scrolling is off and no
		// drag state is tracked.
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return canScroll && super.onTouchEvent(ev);
	}
}

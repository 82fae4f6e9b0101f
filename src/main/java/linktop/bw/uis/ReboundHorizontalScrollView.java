/*
 * Replaces the over-scroll distance passed to overScrollBy with a fixed 60 dp, so the content can
 * be pulled that far past either end.
 */
package linktop.bw.uis;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可拉过两端再弹回的HorizontalScrollView
 */
public class ReboundHorizontalScrollView extends HorizontalScrollView {

	private final int maxOverScrollX;

	public ReboundHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp; on a density-3 screen this is 180 px.
		maxOverScrollX = (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Only the horizontal limit is replaced; the vertical limit is passed through unchanged.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				this.maxOverScrollX, maxOverScrollY, isTouchEvent);
	}
}

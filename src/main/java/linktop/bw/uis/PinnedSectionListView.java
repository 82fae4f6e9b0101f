/*
 * Draws a copy of the nearest section row at or above the first visible position over the top of
 * the list, after the normal children. The copy is built from the adapter, measured to the list's
 * inner width and cached together with its position. layoutChildren drops the cache so data or
 * size changes rebuild it. The adapter must implement PinnedSectionListAdapter, or the cast in
 * dispatchDraw fails.
 */
package linktop.bw.uis;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the section row (a row whose view type the adapter calls pinned) of the top
 * visible rows drawn at its top while scrolling.
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View pinnedView;
	/**
	 * -1 when no row is cached.
	 */
	private int pinnedPosition = -1;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// 数据或大小可能变了，重新取置顶行
		pinnedView = null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getChildCount() == 0) {
			return;
		}
		PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
		int first = getFirstVisiblePosition();
		int section = first;
		// Walks back from the first visible row to the nearest pinned type; ends at -1 when there
		// is none.
		while (section >= 0 && !adapter.isItemViewTypePinned(adapter.getItemViewType(section))) {
			section--;
		}
		// 上面没有分组行，或分组行本身完整地显示在顶部时不用置顶
		if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
			return;
		}
		// Rebuilt only when the cache was dropped or the section changed, so ordinary scrolling
		// reuses one view.
		if (pinnedView == null || pinnedPosition != section) {
			pinnedView = adapter.getView(section, null, this);
			// Exact inner width and unbounded height, so the row takes its natural height.
			pinnedView.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
			pinnedPosition = section;
		}
		canvas.save();
		// Drawn at the top padding edge, over whatever rows are showing there.
		canvas.translate(getPaddingLeft(), getPaddingTop());
		pinnedView.draw(canvas);
		canvas.restore();
	}
}

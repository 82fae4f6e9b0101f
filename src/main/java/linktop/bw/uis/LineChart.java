/*
 * Draws one or more polylines over a row of fixed-width columns, one column per bottom label.
 * onMeasure widens the view to step times the label count, or the parent's width if that is
 * larger, so a surrounding scroll view can scroll it. onDraw scales every series by the largest
 * value across all series and puts each point at its column centre between margins of two text
 * heights. It can also draw dashed column lines and value labels. The bottom labels have to be set
 * before setDataList, because only setDataList triggers the relayout.
 */
package linktop.bw.uis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.example.kidproject.R;

import java.util.ArrayList;

/**
 * 折线图(计步): 每个点一列，列宽固定；底部是日期，点上方是数值。比父容器宽时可横向滚动。
 */
public class LineChart extends View {

	private ArrayList<String> bottomTextList = new ArrayList<String>();
	private ArrayList<ArrayList<Integer>> dataList = new ArrayList<ArrayList<Integer>>();
	private boolean drawDotLine;
	private int showPopup;
	private final float dp;
	/** 列宽 */
	private final float step;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sizes below are given in dp and multiplied by this value to get pixels.
		dp = getResources().getDisplayMetrics().density;
		// Each column is 60 dp wide; on a density-2 screen that is 120 px.
		step = 60 * dp;
		linePaint.setColor(getResources().getColor(R.color.base_color));
		linePaint.setStrokeWidth(2 * dp);
		textPaint.setColor(getResources().getColor(R.color.grey));
		textPaint.setTextSize(12 * dp);
		textPaint.setTextAlign(Paint.Align.CENTER);
		dotLinePaint.setColor(getResources().getColor(R.color.grey));
		dotLinePaint.setStyle(Paint.Style.STROKE);
		dotLinePaint.setPathEffect(new DashPathEffect(new float[] { 4 * dp, 4 * dp }, 0));
	}

	/** 每个点画一条竖直虚线 */
	public void setDrawDotLine(boolean drawDotLine) {
		this.drawDotLine = drawDotLine;
	}

	/** 1 = 每个点都显示数值 */
	public void setShowPopup(int showPopup) {
		this.showPopup = showPopup;
	}

	public void setBottomTextList(ArrayList<String> bottomTextList) {
		this.bottomTextList = bottomTextList;
	}

	/** 每个内层list是一条折线；画完后滚动容器滚到最右边(最新的一天) */
	public void setDataList(ArrayList<ArrayList<Integer>> dataList, final ReboundHorizontalScrollView scrollView) {
		this.dataList = dataList;
		// requestLayout lets onMeasure pick up the new width, and invalidate redraws the chart.
		requestLayout();
		invalidate();
		// Posted so the scroll runs after the new layout, once the full width is known.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(FOCUS_RIGHT);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, 7 labels at 120 px give 840 px: a 720 px parent then scrolls, while a 1080
		// px parent makes the view 1080 px wide.
		int width = (int) (step * bottomTextList.size());
		setMeasuredDimension(Math.max(width, MeasureSpec.getSize(widthMeasureSpec)),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float textH = textPaint.getTextSize();
		float top = 2 * textH, bottom = getHeight() - 2 * textH;
		// Starts at 1 so empty or all-zero data never divides by zero; zeros then sit on the
		// bottom line.
		int max = 1;
		for (ArrayList<Integer> line : dataList) {
			for (int v : line) {
				max = Math.max(max, v);
			}
		}
		for (int i = 0; i < bottomTextList.size(); i++) {
			// Column centre: with 120 px steps, the label at i = 2 is centred at x = 300.
			float x = step * (i + 0.5f);
			canvas.drawText(bottomTextList.get(i), x, getHeight() - textH / 2, textPaint);
			if (drawDotLine) {
				canvas.drawLine(x, top, x, bottom, dotLinePaint);
			}
		}
		for (ArrayList<Integer> line : dataList) {
			float lastX = 0, lastY = 0;
			for (int i = 0; i < line.size(); i++) {
				float x = step * (i + 0.5f);
				// Maps 0..max linearly onto bottom..top; with max 1000, a value of 500 lands
				// halfway between them.
				float y = bottom - (bottom - top) * line.get(i) / max;
				// Each point after the first is joined to the one before it.
				if (i > 0) {
					canvas.drawLine(lastX, lastY, x, y, linePaint);
				}
				canvas.drawCircle(x, y, 4 * dp, linePaint);
				// Any value of showPopup other than 1 hides the numbers.
				if (showPopup == 1) {
					canvas.drawText(String.valueOf(line.get(i)), x, y - textH / 2, textPaint);
				}
				lastX = x;
				lastY = y;
			}
		}
	}
}

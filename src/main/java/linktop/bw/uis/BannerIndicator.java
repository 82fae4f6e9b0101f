/*
 * Draws pager dots: a row of outlined circles, one per page, and a filled circle that slides
 * between them as setPageScrollOffset reports page and scroll fraction. setPageScrollOffset stores
 * both values and redraws. setPages only stores the count without redrawing, so the new count
 * shows on the next offset update. Sizes and positions come from DeviceSize values computed when
 * the view is created.
 */
package linktop.bw.uis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import utils.common.DeviceSize;

public class BannerIndicator extends View
{
	private float STROKE_WIDTH = new DeviceSize(getContext()).getValue(1);
	// 空心圆半径
	private float RADIUS_HOLLOW = new DeviceSize(getContext()).getValue(5);
	// 实心圆半径
	private float RADIUS_SOLID = new DeviceSize(getContext()).getValue(4);

	/**
	 * Dot centres are three hollow radii apart.
	 */
	private float DISTANT_CIRCLE = RADIUS_HOLLOW*3;
	private float CIRCLE_X = new DeviceSize(getContext()).getValue(10);
	private float CIRCLE_Y = new DeviceSize(getContext()).getValue(10);
	
	private int pages = 2;
	private int position;
	private float positionOffset;

	private Paint paintHollow = new Paint();
	private Paint paintSolid = new Paint();

	public BannerIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paintHollow.setColor(Color.WHITE);
		// The 0x90 alpha in this ARGB string makes the filled dot partly transparent over the
		// white outlines.
		paintSolid.setColor(Color.parseColor("#90ffffff"));// 半透明白色
		paintHollow.setStyle(Paint.Style.STROKE);
		paintHollow.setStrokeWidth(STROKE_WIDTH);
		paintHollow.setAntiAlias(true);
		paintSolid.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// 画空心圆
		
		for (int i = 0; i < pages; i++)
		{
			canvas.drawCircle(CIRCLE_X + DISTANT_CIRCLE * i, CIRCLE_Y, RADIUS_HOLLOW, paintHollow);
		}
		if (pages != 0)
		{
			// Wraps unbounded pager positions onto the dots, for example position 7 with 3 pages
			// becomes 1. The check avoids division by zero when pages is 0.
			position = position % pages;
		}
		// On the last page the filled dot can't slide right past the row, so it wraps to the first
		// dot.
		if (position == pages - 1)// 最后一页滑回第一页时的实心圆位置
		{
			// For the first half of the swipe the dot moves right from the last outline by up to
			// half a spacing.
			if (positionOffset < 0.5)
			{
				canvas.drawCircle(CIRCLE_X + DISTANT_CIRCLE * position + DISTANT_CIRCLE * positionOffset, CIRCLE_Y, RADIUS_SOLID, paintSolid);
			}
			else
			{
				// For the second half it comes in from the left. At offset 0.5 it sits half a
				// spacing left of the first dot, and at 1.0 it reaches the first dot.
				canvas.drawCircle(CIRCLE_X - DISTANT_CIRCLE + DISTANT_CIRCLE * positionOffset, CIRCLE_Y, RADIUS_SOLID, paintSolid);
			}
		}
		else
			// 画实心圆
			canvas.drawCircle(CIRCLE_X + DISTANT_CIRCLE * position + DISTANT_CIRCLE * positionOffset, CIRCLE_Y, RADIUS_SOLID, paintSolid);
	}

	public void setPageScrollOffset(int position, float positionOffset)
	{
		this.position = position;
		this.positionOffset = positionOffset;
		invalidate();
	}

	public void setPages(int pages)
	{
		this.pages = pages;
	}
}

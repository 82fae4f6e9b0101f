/*
 * Builds a heart outline from four cubic curves whenever the size changes. Each draw fills the
 * part of the heart below a sine-shaped water line whose height follows progress, then strokes the
 * outline on top. While progress is strictly between 0 and 100, each draw advances the wave phase
 * and schedules another draw 30 ms later.
 */
package linktop.bw.uis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.example.kidproject.R;

/**
 * 爱心进度: 心形轮廓里的水位随进度(0..100)升高，水面是一道流动的波浪。
 */
public class WaveView extends View {

	private float progress;
	private float phase;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path heart = new Path();
	private final Path wave = new Path();

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.color_pink));
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/**
	 * Expected in the range 0..100; invalidate restarts the redraw loop once progress is back in
	 * the partial range.
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		heart.reset();
		heart.moveTo(w * 0.5f, h * 0.3f);
		heart.cubicTo(w * 0.5f, h * 0.05f, 0, 0, 0, h * 0.3f);
		heart.cubicTo(0, h * 0.6f, w * 0.5f, h * 0.8f, w * 0.5f, h);
		heart.cubicTo(w * 0.5f, h * 0.8f, w, h * 0.6f, w, h * 0.3f);
		heart.cubicTo(w, 0, w * 0.5f, h * 0.05f, w * 0.5f, h * 0.3f);
		heart.close();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// Water line measured from the top: progress 25 on a 200 px tall view puts it at y = 150.
		float level = h * (1 - progress / 100);
		// 满或空时水面是平的，也不再重绘
		float amp = progress > 0 && progress < 100 ? h / 30f : 0;
		wave.reset();
		wave.moveTo(0, h);
		// One sine period across the width, sampled every 4 px; the amplitude is h/30, about 6.7
		// px when h = 200.
		for (int x = 0; x <= w; x += 4) {
			wave.lineTo(x, level + amp * (float) Math.sin(2 * Math.PI * x / w + phase));
		}
		wave.lineTo(w, h);
		wave.close();
		canvas.save();
		// The fill is the closed shape under the wave, clipped to the heart.
		canvas.clipPath(heart);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(wave, paint);
		canvas.restore();
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(heart, paint);
		if (amp > 0) {
			phase += 0.15f;
			// Animation continues only while amp is non-zero.
			postInvalidateDelayed(30);
		}
	}
}

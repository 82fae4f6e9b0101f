/*
 * Draws a rounded track and a white knob whose position follows fraction. performClick flips the
 * state at once, notifies the listener right away and animates fraction over 200 ms. setOn moves
 * fraction straight to the end position, with no animation and no callback.
 */
package linktop.bw.uis;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.example.kidproject.R;

/**
 * 开关: 点击切换并通知监听器; setOn() 只改状态，不通知。
 */
public class ShSwitchView extends View {

	public interface OnSwitchStateChangeListener {
		void onSwitchStateChange(boolean isOn);
	}

	private OnSwitchStateChangeListener listener;
	private boolean isOn;
	/** 滑块位置, 0 = 关, 1 = 开 */
	private float fraction;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final int onColor;

	public ShSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onColor = getResources().getColor(R.color.base_color);
		setClickable(true);
	}

	public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
		this.listener = listener;
	}

	public void setOn(boolean on) {
		isOn = on;
		// Jumps straight to the end position, without animation.
		fraction = on ? 1 : 0;
		invalidate();
	}

	@Override
	public boolean performClick() {
		isOn = !isOn;
		// Starts from the current fraction, so a click during a running animation reverses from
		// wherever the knob is.
		ValueAnimator animator = ValueAnimator.ofFloat(fraction, isOn ? 1 : 0).setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				fraction = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
		if (listener != null) {
			// The listener is notified before the animation finishes.
			listener.onSwitchStateChange(isOn);
		}
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth(), r = h / 2;
		rect.set(0, 0, w, h);
		// The track colour changes as the knob passes the middle.
		paint.setColor(fraction > 0.5f ? onColor : Color.LTGRAY);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob centre moves from r to w - r: for a 100x40 view, x goes from 20 to 80, and a
		// radius of r - 2 leaves a 2 px margin.
		canvas.drawCircle(r + (w - h) * fraction, r, r - 2, paint);
	}
}

/*
 * Wraps NumberPicker by installing its own inner listeners in the constructor and forwarding their
 * calls to listeners typed with this class. The setters here take this class's listener types and
 * only replace the forwarding targets, so the inner listeners stay installed. Every value change
 * is forwarded, then also reported to the scroll listener as SCROLL_STATE_VALUE_SET.
 */
package linktop.bw.uis;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * NumberPicker whose listeners receive this class. After each value the user picks, the scroll
 * listener also gets SCROLL_STATE_VALUE_SET, so a change made without a fling is reported too.
 */
public class MyNumberPicker extends NumberPicker {

	/** 用户选定一个值之后(值监听回调之后) */
	public static final int SCROLL_STATE_VALUE_SET = 4;

	public interface OnScrollListener {
		void onScrollStateChange(MyNumberPicker view, int scrollState);
	}

	public interface OnValueChangeListener {
		void onValueChange(MyNumberPicker picker, int oldVal, int newVal);
	}

	private OnScrollListener onScrollListener;
	private OnValueChangeListener onValueChangeListener;

	public MyNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Calls super because this class's setters take different listener types and only set the
		// forwarding fields.
		super.setOnScrollListener(new NumberPicker.OnScrollListener() {
			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChange(MyNumberPicker.this, scrollState);
				}
			}
		});
		super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (onValueChangeListener != null) {
					onValueChangeListener.onValueChange(MyNumberPicker.this, oldVal, newVal);
				}
				if (onScrollListener != null) {
					// Sent after the value listener runs, so by then the scroll listener's owner
					// already has the new value.
					onScrollListener.onScrollStateChange(MyNumberPicker.this, SCROLL_STATE_VALUE_SET);
				}
			}
		});
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public void setOnValueChangedListener(OnValueChangeListener onValueChangeListener) {
		this.onValueChangeListener = onValueChangeListener;
	}

	/** 当前显示的文字(有displayedValues时为其中一项，否则为数值) */
	public String getCurValue() {
		String[] displayed = getDisplayedValues();
		// The index is value minus minimum: with min 1 and value 3, displayed[2] is returned.
		return displayed == null ? String.valueOf(getValue()) : displayed[getValue() - getMinValue()];
	}
}

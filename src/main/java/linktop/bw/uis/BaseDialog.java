/*
 * Wraps a Dialog in a custom layout with a title, a content area and up to three buttons. The
 * constructor shows the dialog right away, finds its views, and installs OK and Cancel buttons
 * that dismiss it. Callers then change the title, content and buttons on the dialog while it is
 * visible. dismiss() waits 50 ms, or 200 ms on API 21 and above, before closing.
 */
package linktop.bw.uis;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.kidproject.R;

/**
 * 自定义对话窗
 */
@SuppressLint("InflateParams")
public class BaseDialog
{
	private Context mContext;
	private Dialog mDialog;
	private LinearLayout dialogView;
	private View viewMid1;
	private View viewMid2;
	private Button btnPos;
	private Button btnNeu;
	private Button btnNag;
	private TextView tvTitle;
	/**
	 * Parsed once in the constructor. The value 0 means the SDK string could not be read, and the
	 * newer button backgrounds and longer delay are then not used.
	 */
	private int androidOSVersion;

	public BaseDialog(Context context)
	{
		mContext = context;

		androidOSVersion = getAndroidOSVersion();
		mDialog = new Dialog(context);
		// Android needs window features requested before setContentView, so this order must be
		// kept.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog is already on screen when the constructor returns, so every setter below
		// changes a visible dialog.
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(false);
		Window window = mDialog.getWindow();
		
		// A transparent window background leaves only the layout's own drawables visible.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.CENTER);
		mDialog.setContentView(R.layout.layout_base_dialog);

		tvTitle = (TextView) window.findViewById(R.id.tv_dialog_title);
		dialogView = (LinearLayout) window.findViewById(R.id.ll_dialog_view);
		btnPos = (Button) window.findViewById(R.id.btn_pos);
		btnNeu = (Button) window.findViewById(R.id.btn_neu);
		btnNag = (Button) window.findViewById(R.id.btn_nag);

		viewMid1 = window.findViewById(R.id.view_mid1);
		viewMid2 = window.findViewById(R.id.view_mid2);

		// 默认窗口的样式
		setPositiveButton(null, null);
		setNegativeButton(null, null);
	}

	public void setPositiveButton(String text, View.OnClickListener listener)
	{
		// A null or empty text falls back to the OK string, and a null listener falls back to
		// dismissing.
		if ("".equals(text) || text == null)
			text = mContext.getString(R.string.ok);
		btnPos.setText(text);
		if (listener == null)
			listener = getDismissListener();
		btnPos.setOnClickListener(listener);
	}
	
	/**
	 *  添加一个中性按钮
	 * @param text
	 * @param listener
	 */
	public void setNeutralButton(String text, View.OnClickListener listener)
	{
		// The neutral button and view_mid1 stay hidden until this is called. Unlike the other
		// buttons, text has no fallback.
		btnNeu.setVisibility(View.VISIBLE);
		viewMid1.setVisibility(View.VISIBLE);
		
		btnNeu.setText(text);
		if (listener == null)
			listener = getDismissListener();
		btnNeu.setOnClickListener(listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener)
	{
		if ("".equals(text) || text == null)
			text = mContext.getString(R.string.cancel);
		btnNag.setText(text);
		if (listener == null)
			listener = getDismissListener();
		btnNag.setOnClickListener(listener);
	}

	/**
	 * Always uses the OK string. Use the two-argument overload for custom text.
	 */
	public void setPositiveButton(View.OnClickListener listener)
	{
		String text;
		text = mContext.getString(R.string.ok);
		btnPos.setText(text);
		if (listener == null)
			listener = getDismissListener();
		btnPos.setOnClickListener(listener);
	}

	public void setNegativeButton(View.OnClickListener listener)
	{
		String text;
		text = mContext.getString(R.string.cancel);
		btnNag.setText(text);
		if (listener == null)
			listener = getDismissListener();
		btnNag.setOnClickListener(listener);
	}

	public void hidePositiveButton()
	{
		// Hides view_mid2 and gives the remaining negative button the single-button background. It
		// uses the ripple drawable on API 21 and above.
		viewMid2.setVisibility(View.GONE);
		int bg_btnStyle = R.drawable.bg_btn_base_dialog;
		if (androidOSVersion >= Build.VERSION_CODES.LOLLIPOP)
			bg_btnStyle = R.drawable.ripple_btn_base_dialog;
		btnNag.setBackgroundResource(bg_btnStyle);
		btnPos.setVisibility(View.GONE);
	}

	public void hideNagativeButton()
	{
		viewMid2.setVisibility(View.GONE);
		int bg_btnStyle = R.drawable.bg_btn_base_dialog;
		if (androidOSVersion >= Build.VERSION_CODES.LOLLIPOP)
			bg_btnStyle = R.drawable.ripple_btn_base_dialog;
		btnPos.setBackgroundResource(bg_btnStyle);
		btnNag.setVisibility(View.GONE);
	}

	public void dismiss()
	{
		// Example: on API 21 and above the delay is 50 + 150 = 200 ms. Posting on dialogView runs
		// the dismissal on the UI thread after that delay.
		int delayTime = 50;
		if (androidOSVersion >= Build.VERSION_CODES.LOLLIPOP)
			delayTime += 150;
		dialogView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mDialog.dismiss();
			}
		}, delayTime);
	}

	public void setTitle(String title)
	{
		tvTitle.setText(title);
	}

	public void setTitle(int title)
	{
		tvTitle.setText(title);
	}

	public void setMessage(String message)
	{
		// Replaces whatever the content area held, including a custom view or check box.
		dialogView.removeAllViews();
		TextView textView = new TextView(mContext);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setTextColor(Color.parseColor("#676767"));
		// A null or empty message shows the literal "null." rather than a blank area.
		textView.setText(message == null || "".equals(message) ? "null." : message);
		dialogView.addView(textView);
	}

	public void setMessage(int message)
	{
		dialogView.removeAllViews();
		TextView textView = new TextView(mContext);
		// Uses 16sp, while the String overload uses 18sp.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setTextColor(Color.parseColor("#676767"));
		textView.setText(message);
		dialogView.addView(textView);
	}

	/**
	 * Appends rather than replaces, so call it after setMessage or setCustomView, which clear the
	 * content area.
	 */
	public void setCheckBox(String text, CompoundButton.OnCheckedChangeListener listener)
	{
		CheckBox checkBox = new CheckBox(mContext);
		checkBox.setText(text);
		checkBox.setPadding(0, 0, 0, 0);
		checkBox.setGravity(Gravity.CENTER_VERTICAL);
		if (listener != null)
			checkBox.setOnCheckedChangeListener(listener);
		dialogView.addView(checkBox);
	}

	public void setCustomView(View view)
	{
		// A null view just leaves the content area empty.
		dialogView.removeAllViews();
		if (view != null)
			dialogView.addView(view);
	}

	private int getAndroidOSVersion()
	{
		int osVersion;
		try
		{
			// Build.VERSION.SDK is the API level as a string. If it can't be parsed the value
			// becomes 0.
			osVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		}
		catch (NumberFormatException e)
		{
			osVersion = 0;
		}
		return osVersion;
	}

	/**
	 * Each call returns a new listener that uses this dialog's delayed dismiss.
	 */
	private View.OnClickListener getDismissListener()
	{
		View.OnClickListener dismissListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		};
		return dismissListener;
	}

	public void setCanceledOnTouchOutside(boolean cancel)
	{
		mDialog.setCanceledOnTouchOutside(cancel);
	}

	public void setCancelable(boolean cancel)
	{
		mDialog.setCancelable(cancel);
	}

	public boolean isShowing()
	{
		return mDialog.isShowing();
	}
}

/*
 * Shows a full-screen popup with a dark translucent backdrop, a prompt line, two configurable item
 * rows and a cancel row. The constructor inflates everything once. Tapping the backdrop or cancel
 * closes the window. show() first sizes the bottom spacer view to the height passed in, then
 * places the popup relative to the anchor's position on screen. Item listeners come from the
 * caller and don't close the window by themselves.
 */
package linktop.bw.uis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.kidproject.R;

/**
 * 底部弹出窗口
 */
public class BottomWindow
{
	private TextView tvPrompt;
	private TextView tvItemOne;
	private TextView tvItemTwo;
	private View viewBottom;
	private PopupWindow popupWindow;
	private Context context;

	public BottomWindow(Context context)
	{
		this.context = context;
		initUi();
	}

	@SuppressLint("InflateParams")
	public void initUi()
	{
		View popView = LayoutInflater.from(context).inflate(R.layout.layout_bottom_window, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The 0xac alpha in this ARGB string gives a mostly opaque black backdrop.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ac000000")));
		popupWindow.setAnimationStyle(R.style.window_anim_style_alpha);// 窗口动画效果
		popupWindow.setFocusable(true);// 窗口能够获取焦点
		popupWindow.setOutsideTouchable(true);// 响应popupwindow外部的点击
		// Applies the focus and outside-touch settings above to the popup.
		popupWindow.update();

		// 初始化控件
		tvPrompt = (TextView) popView.findViewById(R.id.tv_window_prompt);
		tvItemOne = (TextView) popView.findViewById(R.id.tv_item_1);
		tvItemTwo = (TextView) popView.findViewById(R.id.tv_item_2);

		// Clicks on the root view, which is the backdrop around the items, dismiss the window.
		popView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		popView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		viewBottom = popView.findViewById(R.id.viwe_bottom);
	}

	public void setOneItem(String text, View.OnClickListener clickListener)
	{
		tvItemOne.setText(text);
		// Replaces any earlier listener. If the window should close after this action, the
		// listener has to call dismiss itself.
		tvItemOne.setOnClickListener(clickListener);
	}

	public void setTwoItem(String text, View.OnClickListener clickListener)
	{
		tvItemTwo.setText(text);
		tvItemTwo.setOnClickListener(clickListener);
	}

	public void show(View anchor, int bottomHeight)
	{
		ViewGroup.LayoutParams params = viewBottom.getLayoutParams();
		// The spacer's height is set in pixels from bottomHeight. Its width always fills the
		// parent.
		params.height = bottomHeight;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		viewBottom.setLayoutParams(params);

		int[] location = new int[2];
		anchor.getLocationOnScreen(location); // 获得anchor在屏幕中的位置

		// Gravity 0 positions the popup by absolute screen coordinates. x is the anchor's left
		// edge and y is its top minus the popup's configured height.
		popupWindow.showAtLocation(anchor, 0, location[0], location[1] - popupWindow.getHeight());// 这里设置显示PopuWindow之后在窗口在父控件的位置
	}

	public boolean isShowing()
	{
		return popupWindow.isShowing();
	}

	public void dismiss()
	{
		popupWindow.dismiss();
	}

	public void showNotify(String str)
	{
		// An empty or null str keeps the previous prompt text, but the prompt is still made
		// visible.
		if (!TextUtils.isEmpty(str))
			tvPrompt.setText(str);
		tvPrompt.setVisibility(View.VISIBLE);
	}
}

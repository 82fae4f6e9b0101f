/*
 * Holds references to the views inside a toolbar and offers setters that fill its left, center and
 * right slots, a two-button radio group, a select-all checkbox and a message dot.
 * findAndRegisterView must run first, since every setter dereferences the view fields it assigns.
 * setToolbar dispatches on TOOL_LEFT, TOOL_CENTER or TOOL_RIGHT to a private setter. The left slot
 * also turns the ICON_DEFAULT and TEXT_DEFAULT markers into a back icon and back text.
 */
package linktop.bw.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.kidproject.R;

import utils.common.KeyBoardUtils;

@SuppressLint("InflateParams")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class LQMBaseActivity {
	/**
	 * Slot selectors passed as flg to setToolbar; any other value makes setToolbar do nothing.
	 */
	public static final int TOOL_LEFT = -1;//toolbar 左边的左侧按钮
	public static final int TOOL_CENTER = 0;//toolbar  标题中间
	public static final int TOOL_RIGHT = 1;//toolbar  右边的右侧按钮
	public static final int ICON_DEFAULT = -11;//toolbar  默认返回键item
	public static final String TEXT_DEFAULT="default";//toolbar  默认返回键文字
	
	public static final int DEVINFO = 0;//个人信息页面
	public static final int FENCE = 1;//电子围栏页面
	public static final int AWARD = 2;//，奖赏
	public static final int PEDOMETER = 3;//计步器
	public static final int LOGS = 4;//日志
	public static final int SETTING = 5;//设置
	public static final int CONTACTS = 6;//联系人
	public static final int ADDDEV = 7;//添加设备
	public static final int DEVMANAG = 8;//设备管理

	public static final String InitMapKind = "InitMapKind";
	public static final int Map_Locate = 0;//地图定位功能
	public static final int Map_Hitstory = 1;//轨迹功能
	public static final int Map_SafeField = 2;//安全区域

	protected CheckBox mCheckbox;
	public AppCompatActivity mContext;
	private Toolbar mToolbar;
	private TextView textLeft, textCenter, textRight;
	private View contentView;
	protected RadioGroup radioGroup;
	protected RadioButton radioLeft, radioRight;
	protected View viewToolAnchor;
	private ImageView ivMsgRedot;

	/**
	 * Each lookup searches only inside the given toolbar. An id missing from its layout leaves
	 * that field null, and the setter that uses it then throws a NullPointerException.
	 */
	public void findAndRegisterView(Toolbar toolbar){
		this.mToolbar = toolbar;
		ivMsgRedot = (ImageView) mToolbar.findViewById(R.id.iv_msg_redot);
		textLeft = (TextView) mToolbar.findViewById(R.id.text_left);
		textCenter = (TextView) mToolbar.findViewById(R.id.text_center);
		textRight = (TextView) mToolbar.findViewById(R.id.text_right);
		mCheckbox = (CheckBox) mToolbar.findViewById(R.id.cb_allchoice);
		radioGroup = (RadioGroup) mToolbar.findViewById(R.id.rb_group);
		radioLeft = (RadioButton) mToolbar.findViewById(R.id.rb_left);
		radioRight = (RadioButton) mToolbar.findViewById(R.id.rb_right);
		viewToolAnchor = mToolbar.findViewById(R.id.view_tool_anchor);
	}
	/**
	 * 设置左侧按钮点击事件
	 */
	public void openmenu(View.OnClickListener l){
		textLeft.setOnClickListener(l);
	}

	/**
	 * Called for TOOL_LEFT. string must be non-null because equals is called on it. For example,
	 * setToolbar(TOOL_LEFT, ICON_DEFAULT, "default", l, c) shows R.drawable.icon_back with the
	 * text of R.string.back, and any other values are used as given.
	 */
	private void setLeft(int integer, String string,
			android.view.View.OnClickListener l, Context c) {
		textLeft.setVisibility(View.VISIBLE);
		integer = (integer == ICON_DEFAULT) ? R.drawable.icon_back : integer;
		string = (string.equals(TEXT_DEFAULT)) ? c.getString(R.string.back)
				: string;
		// The drawable goes on the start side of the text; passing 0 shows no icon.
		textLeft.setCompoundDrawablesWithIntrinsicBounds(integer, 0, 0, 0);
		textLeft.setText(string);
		textLeft.setOnClickListener(l);
	}

	public void setLeftCannotTouch(){
		textLeft.setClickable(false);
	}

	public void setLeftCanTouch(){
		textLeft.setClickable(true);
	}
	/**
	 * text_center
	 */
	private void setCenter(int integer, String string,
			android.view.View.OnClickListener l) {
		textCenter.setVisibility(View.VISIBLE);
		// The center and right slots put the icon after the text, unlike the left slot.
		textCenter.setCompoundDrawablesWithIntrinsicBounds(0, 0, integer, 0);
		textCenter.setText(string);
		textCenter.setOnClickListener(l);
	}

	/**
	 * text_right
	 */
	private void setRight(int integer, String string,
			android.view.View.OnClickListener l) {
		// Unlike the left and center setters, this leaves visibility alone, so the right text
		// appears only if the layout or a caller has already made it visible.
		textRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, integer, 0);
		textRight.setText(string);
		textRight.setOnClickListener(l);
	}

	/**
	 * rb_left / rb_right
	 */
	public void setToolbarRadioGroup(String string0, String string1,
			android.view.View.OnClickListener l0,
			android.view.View.OnClickListener l1) {
		radioGroup.setVisibility(View.VISIBLE);
		radioLeft.setText(string0);
		radioRight.setText(string1);
		radioLeft.setOnClickListener(l0);
		radioRight.setOnClickListener(l1);
	}

	/**
	 * checkBox
	 */
	public void setToolbarCheckBox(String string, boolean check,
			android.view.View.OnClickListener l) {
		mCheckbox.setVisibility(View.VISIBLE);
		mCheckbox.setText(string);
		mCheckbox.setChecked(check);
		mCheckbox.setOnClickListener(l);
	}

	/**
	 * Editing mode shows the checkbox and hides the radio group and left text. Normal mode
	 * reverses this and also clears the checkbox, so re-entering editing always starts unchecked.
	 */
	public void setToolbarEditor(boolean isEditor){
		if (isEditor) {
			mCheckbox.setVisibility(View.VISIBLE);
			radioGroup.setVisibility(View.GONE);
			textLeft.setVisibility(View.GONE);
		} else {
			mCheckbox.setVisibility(View.GONE);
			mCheckbox.setChecked(false);
			radioGroup.setVisibility(View.VISIBLE);
			textLeft.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置toolbar左、中、右位置的图标、文字和点击事件
	 *            注意：对于不用的参数，传0或""
	 */
	public void setToolbar(int flg, int integer, String string,
			android.view.View.OnClickListener l, Context c) {
		// Unused parameters can be 0 or "", but the left slot still needs a non-null string and c,
		// because it calls equals on the string and getString on c.
		switch (flg) {
		case TOOL_LEFT:
			setLeft(integer, string, l, c);
			break;
		case TOOL_CENTER:
			setCenter(integer, string, l);
			break;
		case TOOL_RIGHT:
			setRight(integer, string, l);
			break;
		}
	}

	/**
	 * Finishes the given activity and then hides its soft keyboard; InputVerifyCodeActivity passes
	 * this as the back action for its left slot.
	 */
	protected View.OnClickListener getDefualtClickListener(
			final AppCompatActivity activity) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
				KeyBoardUtils.hideKeybord(activity);
			}
		};
	}
	
	public Toolbar getToolBar(){
		return mToolbar;
	}
	
	protected View  getContentView(){
		return contentView;
	}

	protected void showMsgRedot() {
		ivMsgRedot.setVisibility(View.VISIBLE);
	}
	
	protected void hideMsgRedot() {
		ivMsgRedot.setVisibility(View.GONE);
	}
}

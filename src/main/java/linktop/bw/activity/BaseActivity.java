/*
 * Base screen for the app's activities: onCreate installs a shared layout holding a toolbar and a
 * LinearLayout, caches the toolbar's child views, and subclasses then add their own screen through
 * setContentLayout and fill toolbar slots through setToolbar and the other toolbar setters. The
 * cached views, the reused progress dialog and the current content view are shared fields that
 * every helper reads. The toolbar helpers dereference the cached views directly, so they only work
 * after super.onCreate has run.
 */
package linktop.bw.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.kidproject.R;

import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.SystemBarTintManager;

@SuppressLint("InflateParams")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class BaseActivity extends AppCompatActivity {
	public static final String InitMapKind = "InitMapKind";
	public static final int Map_Locate = 0;
	public static final int Map_Hitstory = 1;
	public static final int Map_SafeField = 2;

	/**
	 * Codes from 0 to 8, each value distinct; nothing in this class reads them.
	 */
	public static final int ADDDEV = 7;
	public static final int SETTING = 5;
	public static final int CONTACTS = 6;
	public static final int LOGS = 4;
	public static final int PEDOMETER = 3;
	public static final int AWARD = 2;
	public static final int FENCE = 1;
	public static final int DEVINFO = 0;
	public static final int DEVMANAG = 8;
	/**
	 * Sentinels for setLeft: TEXT_DEFAULT becomes the back label and ICON_DEFAULT the back icon;
	 * the icon sentinel is negative, so it cannot equal a generated resource id.
	 */
	public static final String TEXT_DEFAULT = "default";
	public static final int ICON_DEFAULT = -11;
	/**
	 * Slot selectors for setToolbar; any other value makes setToolbar do nothing.
	 */
	public static final int TOOL_LEFT = -1;
	public static final int TOOL_CENTER = 0;
	public static final int TOOL_RIGHT = 1;
	/**
	 * Set to this in onCreate, or to the context passed to setContentLayout(int, Context), which
	 * casts it and throws ClassCastException if it is not a BaseActivity.
	 */
	public BaseActivity mContext;
	/**
	 * Created lazily by showProgressDialog, reused by later calls, and dismissed in onDestroy.
	 */
	protected ProgressDialog mProgressDialog;

	protected RadioButton radioLeft;
	protected RadioButton radioRight;
	protected RadioGroup radioGroup;
	protected View viewToolAnchor;
	protected CheckBox mCheckbox;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// state is intentionally not saved
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only API 19 exactly gets the translucent status flag; newer versions skip it.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		// The base layout must be in place before findAndRegisterView, or the view lookups below
		// return null.
		setContentView(R.layout.layout_baseactivity);

		// 创建状态栏的管理实例
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// 激活状态栏设置
		tintManager.setStatusBarTintEnabled(true);
		// 设置一个颜色给系统栏
		tintManager.setTintColor(getResources().getColor(android.R.color.black));
		// Must follow setContentView: if the toolbar is not found, mToolbar is null and the child
		// lookups throw NullPointerException.
		findAndRegisterView();
		mContext = this;
	}

	private LinearLayout mBaselayout;
	private Toolbar mToolbar;

	/**
	 * Repeats the lookups through the decor view; setContentLayout(int, Context) calls it after
	 * re-setting the base layout so the cached fields point at the new views.
	 */
	private void findAndRegisterView1() {

		View v = getWindow().getDecorView();
		mBaselayout = (LinearLayout) v.findViewById(R.id.baseLayout);
		mToolbar = (Toolbar) v.findViewById(R.id._toolbar);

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

	private void findAndRegisterView() {
		mBaselayout = (LinearLayout) findViewById(R.id.baseLayout);
		mToolbar = (Toolbar) findViewById(R.id._toolbar);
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
	 * Replaces any listener set earlier on the left toolbar text, including one from setLeft.
	 */
	public void openmenu(View.OnClickListener l) {
		textLeft.setOnClickListener(l);
	}

	private ImageView ivMsgRedot;
	private TextView textLeft;
	private TextView textCenter;
	private TextView textRight;

	/**
	 * Shows the left slot, swapping in the defaults: setToolbar(TOOL_LEFT, ICON_DEFAULT,
	 * TEXT_DEFAULT, l) shows icon_back with the back string and runs l on click. A null text
	 * throws NullPointerException, since equals is called on it.
	 */
	private void setLeft(int drable, String text, View.OnClickListener linstener) {
		textLeft.setVisibility(View.VISIBLE);
		int i = drable == ICON_DEFAULT ? R.drawable.icon_back : drable;
		String s = text.equals(TEXT_DEFAULT) ? getString(R.string.back) : text;
		textLeft.setCompoundDrawablesWithIntrinsicBounds(i, 0, 0, 0);
		textLeft.setText(s);
		textLeft.setOnClickListener(linstener);
	}

	public void setLeftCannotTouch() {
		textLeft.setClickable(false);
	}

	public void setLeftCanTouch() {
		textLeft.setClickable(true);
	}

	/**
	 * The drawable goes on the right of the centre text; 0 draws none.
	 */
	private void setCenter(int drable, String text, View.OnClickListener linstener) {
		textCenter.setVisibility(View.VISIBLE);
		textCenter.setCompoundDrawablesWithIntrinsicBounds(0, 0, drable, 0);
		textCenter.setText(text);
		textCenter.setOnClickListener(linstener);
	}

	/**
	 * Leaves the right text's visibility as it currently is, unlike the left and centre setters.
	 */
	private void setRight(int drable, String text, View.OnClickListener linstener) {
		textRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, drable, 0);
		textRight.setText(text);
		textRight.setOnClickListener(linstener);
	}

	public void setToolbarRadioGroup(String leftText, String rightText, View.OnClickListener leftListener, View.OnClickListener rightListener) {
		radioGroup.setVisibility(View.VISIBLE);
		radioLeft.setText(leftText);
		radioRight.setText(rightText);
		radioLeft.setOnClickListener(leftListener);
		radioRight.setOnClickListener(rightListener);
	}

	public void setToolbarCheckBox(String text, boolean falg, View.OnClickListener listener) {
		mCheckbox.setVisibility(View.VISIBLE);
		mCheckbox.setText(text);
		mCheckbox.setChecked(falg);
		mCheckbox.setOnClickListener(listener);
	}

	/**
	 * Edit mode swaps the left text and radio group for the checkbox; leaving edit mode also
	 * unchecks the box, so the next edit session starts unchecked.
	 */
	public void setToolbarEditor(boolean canEdit) {
		if (canEdit) {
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
	 * Cases 0 and 1 are the values of TOOL_CENTER and TOOL_RIGHT.
	 */
	public void setToolbar(int loc, int drable, String text, View.OnClickListener linstener) {
		switch (loc) {
		case TOOL_LEFT:
			setLeft(drable, text, linstener);
			break;
		case 0:
			setCenter(drable, text, linstener);
			break;
		case 1:
			setRight(drable, text, linstener);
			break;
		}

	}
	
	

	/**
	 * Finishes the given activity, then hides its soft keyboard.
	 */
	protected View.OnClickListener getDefualtClickListener(final AppCompatActivity activity) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
				KeyBoardUtils.hideKeybord(activity);
			}
		};
	};

	public Toolbar getToolBar() {
		return mToolbar;
	}

	private View contentView;

	/**
	 * Inflating with a null parent drops the root's XML layout params, so MATCH_PARENT with weight
	 * 1 is set explicitly to fill the space the toolbar leaves in the LinearLayout. If the base
	 * layout was not found, contentView is kept but never attached.
	 */
	protected void setContentLayout(int layoutResID) {
		LogUtils.d("setContentLayout");
		contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResID, null);
		LayoutParams l = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		contentView.setLayoutParams(l);
		if (mBaselayout != null) {
			mBaselayout.addView(contentView);
		}
	}

	/**
	 * Re-sets the whole base layout, so earlier content and toolbar settings are replaced by fresh
	 * views, which findAndRegisterView1 then re-caches.
	 */
	protected void setContentLayout(int layoutResID, Context context) {
		LogUtils.d("setContentLayout");
		setContentView(R.layout.layout_baseactivity);
		findAndRegisterView1();
		mContext = (BaseActivity) context;
		contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResID, null);
		LayoutParams l = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		contentView.setLayoutParams(l);
		if (mBaselayout != null) {
			mBaselayout.addView(contentView);
		}
	}

	/**
	 * The view keeps its own layout params; contentView changes only when the base layout exists.
	 */
	protected void setContentLayout(View v) {
		if (mBaselayout != null) {
			contentView = v;
			mBaselayout.addView(v);
		}
	}

	protected View getContentView() {
		return contentView;
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog before the window goes away, so it is not left attached to a
		// destroyed activity.
		dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	protected void showMsgRedot() {
		ivMsgRedot.setVisibility(View.VISIBLE);
	}

	protected void hideMsgRedot() {
		ivMsgRedot.setVisibility(View.GONE);
	}

	/**
	 * Message and touch-outside cancelling are updated on every call, even while the dialog is
	 * showing; show is skipped when it is already visible.
	 */
	protected void showProgressDialog(String msg, boolean canCancle) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setCanceledOnTouchOutside(canCancle);
		mProgressDialog.setMessage(msg);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * Any exception thrown by dismiss is swallowed.
	 */
	protected void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Null views are ignored here and in hideView.
	 */
	protected void showView(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	protected void hideView(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}
}

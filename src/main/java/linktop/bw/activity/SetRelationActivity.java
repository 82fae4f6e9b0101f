/*
 * Lets the user pick their relation to the child tied to the device id passed in, then sends it to
 * the server. Six checkboxes act as a single choice: checking one writes its label into tvRelation
 * and turns btnOther into an OK button, while an empty tvRelation makes btnOther open a dialog for
 * a custom relation instead. The text in tvRelation is what gets uploaded through
 * UpdateRelationAsync; on result code 200 it is stored locally and the screen either finishes or
 * restarts the app at MainActivity. The "typeIntent" extra decides whether the user may leave the
 * screen without choosing.
 */
package linktop.bw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.kidproject.R;
import com.umeng.analytics.MobclickAgent;

import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.interfaces.OnResultListener;
import utils.nets.UpdateRelationAsync;

/**
 * Needed because initCustomView inflates the dialog layout with a null parent.
 */
@SuppressLint("InflateParams")
public class SetRelationActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Value of the "typeIntent" extra that allows leaving the screen; any other value, or no
	 * extra, keeps canGoBack false.
	 */
	public static final String TYPE_BACK = "back";
	public static final String TYPE_NO_BACK = "noback";
	/**
	 * Set only in initIntent; it controls the toolbar back button, the back key and what
	 * setSuccess does after a successful upload.
	 */
	private boolean canGoBack; // 是否可返回！
	private String typeIntent;
	private String devid;
	private CheckBox mCbDad;
	private CheckBox mCbMom;
	private CheckBox mCbGrandfather;
	private CheckBox mCbGrandmother;
	private CheckBox mCbGrandpa;
	private EditText mEtText;
	private CheckBox mCbGrandma;
	private TextView tvDad;
	private TextView tvMom;
	private TextView tvGrandfather;
	private TextView tvGrandmother;
	private TextView tvGrandpa;
	private TextView tvGrandma;
	private Button btnOther;
	private TextView tvRelation;
	/**
	 * Initial relation from the "relation" extra; initView replaces null with "" before it is
	 * matched against the presets.
	 */
	private String mRelation; // 与孩子的关系！
	/**
	 * Grey label color for unselected relations, applied to every label except the selected one on
	 * each checkbox click.
	 */
	private int textColorDefault;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_set_relation);
		// Registers this screen so that BearApplication.finishActivities in setSuccess can close
		// it together with the others.
		BearApplication.getInstance().activities.add(this);
		// Must run before initToolBar and initView, which read canGoBack and mRelation.
		initIntent();
		initToolBar();
		textColorDefault = getResources().getColor(R.color.color_unchecked);
		initView();
	}

	private void initToolBar() {
		// The back button is added only in back mode; the title is set in both modes.
		if (canGoBack) {
			setToolbar(-1, -11, "default", getDefualtClickListener(this));
		}
		setToolbar(0, 0, getString(R.string.set_relation), null);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mCbDad = (CheckBox) findViewById(R.id.cb_dad);
		mCbMom = (CheckBox) findViewById(R.id.cb_mom);
		mCbGrandfather = (CheckBox) findViewById(R.id.cb_grandfather);
		mCbGrandmother = (CheckBox) findViewById(R.id.cb_grandmother);
		mCbGrandpa = (CheckBox) findViewById(R.id.cb_grandpa);
		mCbGrandma = (CheckBox) findViewById(R.id.cb_grandma);

		tvRelation = (TextView) findViewById(R.id.tv_relation);

		tvDad = (TextView) findViewById(R.id.tv_dad);
		tvMom = (TextView) findViewById(R.id.tv_mom);
		tvGrandfather = (TextView) findViewById(R.id.tv_grandfather);
		tvGrandmother = (TextView) findViewById(R.id.tv_grandmother);
		tvGrandpa = (TextView) findViewById(R.id.tv_grandpa);
		tvGrandma = (TextView) findViewById(R.id.tv_grandma);

		btnOther = (Button) findViewById(R.id.btn_other);
		btnOther.setOnClickListener(this);

		// Stops the equals calls in checkRelation from running on null when no "relation" extra
		// was passed.
		if (mRelation == null)
			mRelation = "";
		// Preselects the matching preset before listeners are attached, so no click handling runs
		// for it.
		checkRelation(mRelation);

		mCbDad.setOnClickListener(this);
		mCbMom.setOnClickListener(this);
		mCbGrandfather.setOnClickListener(this);
		mCbGrandmother.setOnClickListener(this);
		mCbGrandpa.setOnClickListener(this);
		mCbGrandma.setOnClickListener(this);

	}

	/**
	 * 选择关系！
	 * 
	 * @param relation
	 */
	private void checkRelation(String relation) {
		// Each test compares against a localized string resource, so a relation matches only if it
		// equals that text exactly. A match checks that box and colors its label; boxes and labels
		// that do not match are left as they are. For example, getString(R.string.mom) checks
		// mCbMom, and a custom name matches nothing.
		if (!"".equals(relation)
				&& relation.equals(getString(R.string.dad))) {
			mCbDad.setChecked(true);
			tvDad.setTextColor(getResources().getColor(R.color.color_dad));
		}

		if (!"".equals(relation) && relation.equals(getString(R.string.mom))) {
			mCbMom.setChecked(true);
			tvMom.setTextColor(getResources().getColor(R.color.color_mom));
		}

		if (!"".equals(relation)
				&& relation.equals(getString(R.string.grandfather))) {
			mCbGrandfather.setChecked(true);
			tvGrandfather.setTextColor(getResources().getColor(
					R.color.color_grandfather));
		}

		if (!"".equals(relation)
				&& relation.equals(getString(R.string.grandmother))) {
			mCbGrandmother.setChecked(true);
			tvGrandmother.setTextColor(getResources().getColor(
					R.color.color_grandmother));
		}

		if (!"".equals(relation)
				&& relation.equals(getString(R.string.grandpa))) {
			mCbGrandpa.setChecked(true);
			tvGrandpa.setTextColor(getResources()
					.getColor(R.color.color_grandpa));
		}

		if (!"".equals(relation)
				&& relation.equals(getString(R.string.grandma))) {
			mCbGrandma.setChecked(true);
			tvGrandma.setTextColor(getResources().getColor(
					R.color.color_grandma));
		}

	}

	/**
	 * 获取传入的参数：devid,是否需要返回！
	 */
	private void initIntent() {
		Intent intent = getIntent();
		devid = intent.getStringExtra("devid");
		typeIntent = intent.getStringExtra("typeIntent");
		mRelation = intent.getStringExtra("relation");
		if (TYPE_BACK.equals(typeIntent)) {
			canGoBack = true;
		}
	}

	/**
	 * A CheckBox has already toggled itself when onClick runs, so isChecked() reports the new
	 * state. Every checkbox branch then keeps at most one box checked and one label colored.
	 */
	@Override
	public void onClick(View v) {
		// 选择亲属！
		if (v.getId() == R.id.cb_dad) {
			// 选择爸爸！
			if (mCbDad.isChecked()) {
				// Newly checked: clear the other five boxes, reset their label colors, show this
				// relation and change btnOther to OK so the next press uploads it.
				mCbDad.setChecked(true);
				mCbMom.setChecked(false);
				mCbGrandfather.setChecked(false);
				mCbGrandmother.setChecked(false);
				mCbGrandpa.setChecked(false);
				mCbGrandma.setChecked(false);

				tvRelation.setText(R.string.dad);
				tvDad.setTextColor(getResources().getColor(R.color.color_dad));
				tvMom.setTextColor(textColorDefault);
				tvGrandfather.setTextColor(textColorDefault);
				tvGrandmother.setTextColor(textColorDefault);
				tvGrandpa.setTextColor(textColorDefault);
				tvGrandma.setTextColor(textColorDefault);
				btnOther.setText(R.string.ok);
			} else {
				// Unchecked again: clearing tvRelation makes btnOther open the custom relation
				// dialog on its next press.
				mCbDad.setChecked(false);
				tvDad.setTextColor(textColorDefault);
				tvRelation.setText("");
				btnOther.setText(R.string.relation_other);
			}

		} else if (v.getId() == R.id.cb_mom) {
			// 选择妈妈！
			if (mCbMom.isChecked()) {
				mCbDad.setChecked(false);
				mCbMom.setChecked(true);
				mCbGrandfather.setChecked(false);
				mCbGrandmother.setChecked(false);
				mCbGrandpa.setChecked(false);
				mCbGrandma.setChecked(false);

				tvRelation.setText(R.string.mom);
				tvDad.setTextColor(textColorDefault);
				tvMom.setTextColor(getResources().getColor(R.color.color_mom));
				tvGrandfather.setTextColor(textColorDefault);
				tvGrandmother.setTextColor(textColorDefault);
				tvGrandpa.setTextColor(textColorDefault);
				tvGrandma.setTextColor(textColorDefault);
				btnOther.setText(R.string.ok);
			} else {
				mCbMom.setChecked(false);
				tvMom.setTextColor(textColorDefault);
				tvRelation.setText("");
				btnOther.setText(R.string.relation_other);
			}

		} else if (v.getId() == R.id.cb_grandfather) {
			// 选择爷爷！
			if (mCbGrandfather.isChecked()) {
				mCbDad.setChecked(false);
				mCbMom.setChecked(false);
				mCbGrandfather.setChecked(true);
				mCbGrandmother.setChecked(false);
				mCbGrandpa.setChecked(false);
				mCbGrandma.setChecked(false);

				tvRelation.setText(R.string.grandfather);
				tvDad.setTextColor(textColorDefault);
				tvMom.setTextColor(textColorDefault);
				tvGrandfather.setTextColor(getResources().getColor(
						R.color.color_grandfather));
				tvGrandmother.setTextColor(textColorDefault);
				tvGrandpa.setTextColor(textColorDefault);
				tvGrandma.setTextColor(textColorDefault);
				btnOther.setText(R.string.ok);
			} else {
				mCbGrandfather.setChecked(false);
				tvGrandfather.setTextColor(textColorDefault);
				tvRelation.setText("");
				btnOther.setText(R.string.relation_other);
			}

		} else if (v.getId() == R.id.cb_grandmother) {
			// 选择奶奶！
			if (mCbGrandmother.isChecked()) {
				mCbDad.setChecked(false);
				mCbMom.setChecked(false);
				mCbGrandfather.setChecked(false);
				mCbGrandmother.setChecked(true);
				mCbGrandpa.setChecked(false);
				mCbGrandma.setChecked(false);

				tvRelation.setText(R.string.grandmother);
				tvDad.setTextColor(textColorDefault);
				tvMom.setTextColor(textColorDefault);
				tvGrandfather.setTextColor(textColorDefault);
				tvGrandmother.setTextColor(getResources().getColor(
						R.color.color_grandmother));
				tvGrandpa.setTextColor(textColorDefault);
				tvGrandma.setTextColor(textColorDefault);
				btnOther.setText(R.string.ok);
			} else {
				mCbGrandmother.setChecked(false);
				tvGrandmother.setTextColor(textColorDefault);
				tvRelation.setText("");
				btnOther.setText(R.string.relation_other);
			}

		} else if (v.getId() == R.id.cb_grandpa) {
			// 选择外公！
			if (mCbGrandpa.isChecked()) {
				mCbDad.setChecked(false);
				mCbMom.setChecked(false);
				mCbGrandfather.setChecked(false);
				mCbGrandmother.setChecked(false);
				mCbGrandpa.setChecked(true);
				mCbGrandma.setChecked(false);

				tvRelation.setText(R.string.grandpa);
				tvDad.setTextColor(textColorDefault);
				tvMom.setTextColor(textColorDefault);
				tvGrandfather.setTextColor(textColorDefault);
				tvGrandmother.setTextColor(textColorDefault);
				tvGrandpa.setTextColor(getResources().getColor(
						R.color.color_grandpa));
				tvGrandma.setTextColor(textColorDefault);
				btnOther.setText(R.string.ok);
			} else {
				mCbGrandpa.setChecked(false);
				tvGrandpa.setTextColor(textColorDefault);
				tvRelation.setText("");
				btnOther.setText(R.string.relation_other);
			}

		} else if (v.getId() == R.id.cb_grandma) {
			// 选择外婆！
			if (mCbGrandma.isChecked()) {
				mCbDad.setChecked(false);
				mCbMom.setChecked(false);
				mCbGrandfather.setChecked(false);
				mCbGrandmother.setChecked(false);
				mCbGrandpa.setChecked(false);
				mCbGrandma.setChecked(true);

				tvRelation.setText(R.string.grandma);
				tvDad.setTextColor(textColorDefault);
				tvMom.setTextColor(textColorDefault);
				tvGrandfather.setTextColor(textColorDefault);
				tvGrandmother.setTextColor(textColorDefault);
				tvGrandpa.setTextColor(textColorDefault);
				tvGrandma.setTextColor(getResources().getColor(
						R.color.color_grandma));
				btnOther.setText(R.string.ok);
			} else {
				mCbGrandma.setChecked(false);
				tvGrandma.setTextColor(textColorDefault);
				tvRelation.setText("");
				btnOther.setText(R.string.relation_other);
			}

		} else if (v.getId() == R.id.btn_other) {
			// 自定义关系！
			final String relation = tvRelation.getText().toString().trim();
			// Chooses between the two roles of btnOther. An empty label opens the dialog; any
			// other text, from a checkbox or from the dialog, is sent to the server as it is.
			if ("".equals(relation) || relation == null){
				showInsertRelationDlg();// 添加关系！！
			} else{
				updateToSrv(relation);// 上传关系！！
			}
		}
	}

	/**
	 * 添加自定义的关系！
	 */
	private void showInsertRelationDlg() {
		// The negative button gets no listener; only the positive button has handling code.
		final BaseDialog baseDialog = new BaseDialog(this);
		baseDialog.setTitle(getString(R.string.relation_other));
		baseDialog.setCustomView(initCustomView());
		baseDialog.setNegativeButton(null);
		baseDialog.setPositiveButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = mEtText.getText().toString();
				int length = name.length();
				// More than 7 UTF-16 chars is refused with a toast and the dialog stays open. An
				// 8-character name is rejected; 7 is accepted.
				if (length > 7) {
					ToastUtil.show(getBaseContext(),
							R.string.max_length_relation);
				} else {
					// A typed name equal to a preset checks that box as well; otherwise no box
					// changes.
					checkRelation(name);// 勾选与输入相符的关系checkbox！
					// An empty entry puts btnOther back into dialog mode, because tvRelation is
					// then set to "".
					if (!"".equals(name))
						btnOther.setText(R.string.ok);
					else
						btnOther.setText(R.string.relation_other);
					tvRelation.setText(name);
					baseDialog.dismiss();
				}

			}
		});

	}

	/**
	 * 初始化弹窗
	 * 
	 * @return 弹窗布局的根View
	 */
	private View initCustomView() {
		// The null parent means the layout gets no parent layout params, which is why the class
		// has the InflateParams suppression.
		View view = getLayoutInflater().inflate(R.layout.layout_edittext, null);
		// Replaced each time the dialog is built; the positive listener reads this field, so it
		// sees the EditText of the newest dialog.
		mEtText = (EditText) view.findViewById(R.id.editText1);
		mEtText.setHint(R.string.insert_other_relation);
		return view;
	}

	/**
	 * 上传所选的关系
	 * 
	 * @param relation
	 */
	private void updateToSrv(final String relation) {
		// The listener sorts results into three cases: 200 is success, -1 is a network problem,
		// and any other code is a failure toast.
		new UpdateRelationAsync(this, devid, relation, new OnResultListener() {

			@Override
			public void onResult(int resultCode, String body) {
				if (resultCode == 200) {

					ToastUtil.show(SetRelationActivity.this,
							R.string.set_relation_suc);
					// Only a 200 result goes on to store the relation and leave the screen.
					setSuccess(relation);
				} else if (resultCode == -1) {
					ToastUtil.show(SetRelationActivity.this,
							R.string.check_net);
				} else {
					ToastUtil.show(SetRelationActivity.this,
							R.string.set_relation_fail);
				}
			}
		}).execute();
	}

	/**
	 * 跳转到下一个页面
	 * 
	 * @param relation
	 */
	private void setSuccess(String relation) {

		// 刷新设备列表
		DevListUtil.getInstance().refresh(getApplicationContext(), false);
		// The account id under key "_userI" together with devid forms the key under which the
		// relation is stored locally.
		String username = SPUtils.getAccountString(this, "_userI");

		LogUtils.e("+++++++++++", "username: "+username+",devid: "+devid+",relation: "+relation);
		// Stored before either exit path, so the relation is saved in both modes.
		SPUtils.storeUserNDevRelation(this, username, devid, relation);
		// In back mode the caller's screen is still there, so the in-memory relation is updated
		// and this screen finishes. In the other mode every registered activity, this one
		// included, is closed and MainActivity starts fresh.
		if (canGoBack) {
			BearApplication.getInstance().setRelation(devid, relation, 0);

			finish();
		} else {
			BearApplication.getInstance().finishActivities();
			startActivity(new Intent(this, MainActivity.class));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume call to the analytics agent is paired with the onPause call below so that
		// page time is counted.
		MobclickAgent.onResume(this); // 友盟统计

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		// Outside back mode the back key is consumed: a toast asks for a relation and false is
		// returned without calling super, so the screen stays. Other keys, and back in back mode,
		// go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && !canGoBack) {
			ToastUtil.show(getBaseContext(),
					R.string.set_up_relationship_please);
			b = false;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
}

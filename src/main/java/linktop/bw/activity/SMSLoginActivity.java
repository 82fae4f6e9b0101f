/*
 * Login screen that takes an 11-digit phone number and a password and hands them to
 * LoadingActivity, with links to the password-reset and registration screens. On creation it
 * registers itself with BearApplication so that finishActivities can close it, blanks the stored
 * password and clears the isNewLogin flag. The number field is filled from the "number" extra when
 * that is present, and otherwise from the stored account.
 */
package linktop.bw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.kidproject.R;
import com.linktop.oauth.MiscUtil;
import com.umeng.analytics.MobclickAgent;

import linktop.bw.uis.ToastUtil;

import utils.common.CheckUtil;
import utils.common.KeyBoardUtils;
import utils.common.SPUtils;

@SuppressLint("HandlerLeak")
public class SMSLoginActivity extends BaseActivity implements
	View.OnClickListener {
    private EditText edit_nr_number;
    private String number;
    private Button btn_nr_ms;
    private String psw;
    private TextView tv_forget_psw;
    private TextView tv_regist;
    private EditText edit_nr_psw;
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentLayout(R.layout.activity_sms_login);
	BearApplication.getInstance().activities.add(this);
	// The key is the number derived from the stored "_userI" account, followed by "_passW";
	// writing an empty string under it forgets the saved password.
	SPUtils.storeAccountString(this, MiscUtil.getNumber(SPUtils.getAccountString(this, "_userI")) + "_passW", "");
	SPUtils.put(this, "isNewLogin", false);
	// 初始化toolbar
	initToolbar();
	// 初始化UI
	initUI();
    }

    private void initToolbar() {
	// 跳转
	setToolbar(1, 0, getString(R.string.Pass), new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		startActivity(new Intent(SMSLoginActivity.this,
			NotLoginActivity.class));
	    }
	});
	setToolbar(0, 0, getString(R.string.Login), null);
    }

    private void initUI() {
	edit_nr_number = (EditText) findViewById(R.id.edit_nr_number);
	CheckUtil.insertLimit(edit_nr_number, 11);
	edit_nr_psw = (EditText) findViewById(R.id.edit_nr_psw);
	CheckUtil.insertLimit(edit_nr_psw, 20);
	btn_nr_ms = (Button) findViewById(R.id.btn_nr_ms);
	tv_forget_psw = (TextView) findViewById(R.id.tv_forget_psw);
	tv_regist = (TextView) findViewById(R.id.tv_regist);
	String user = getIntent().getStringExtra("number");
	// 获取传输过来的number，不为空就进行赋值，为空就用保存的账号赋值
	String userNum = SPUtils.getAccountString(this, "_userI");
	userNum = MiscUtil.getNumber(userNum);
	// Example: arriving from SMSFogortActivity with a number fills in that number; with no extra,
	// the stored account number is used instead. The cursor then moves to the end of the text.
	if (user != null && !"".equals(user)) {
	    edit_nr_number.setText(user);
	} else {
	    edit_nr_number.setText(userNum);
	}
	edit_nr_number.setSelection(edit_nr_number.getText().length());

	btn_nr_ms.setOnClickListener(this);
	edit_nr_number.setOnClickListener(this);
	tv_forget_psw.setOnClickListener(this);
	tv_regist.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_nr_ms:
	    KeyBoardUtils.hideKeybord(SMSLoginActivity.this);
	    number = edit_nr_number.getText().toString().trim();
	    psw = edit_nr_psw.getText().toString().trim();
	    // The login name is the number plus a fixed suffix, the same form SMSFogortActivity uses
	    // for its login.
	    username = number + "@vendor.example";
	    // Empty fields are reported before the length check, so an empty number never shows the
	    // 11-digit message.
	    if (number.length() <= 0 || psw.length() <= 0) {
		ToastUtil.show(this, R.string.phone_psw_empty);
	    } else if (number.length() != 11) {
		ToastUtil.show(this, R.string.input_not_11phone);
	    } else {
		Intent intenth = new Intent(SMSLoginActivity.this,
			LoadingActivity.class);
		intenth.putExtra("username", username);
		intenth.putExtra("psw", psw);
		startActivity(intenth);
		// Closes the screens registered with BearApplication, this one included, once
		// LoadingActivity has been started.
		BearApplication.getInstance().finishActivities();
		// 设置activitiy切换时的特效
		overridePendingTransition(android.R.anim.fade_in,
			android.R.anim.fade_out);
	    }
	    break;
	case R.id.tv_forget_psw:
	    String phone_num = edit_nr_number.getText().toString().trim();
	    // The reset screen needs a full 11-character number, because SMSFogortActivity uses it as
	    // the account for the code request.
	    if (phone_num.length() == 11) {
		Intent intent = new Intent(SMSLoginActivity.this,
			SMSFogortActivity.class);
		intent.putExtra("number", phone_num);
		startActivity(intent);
	    } else {
		ToastUtil.show(this, R.string.input_regist_phone);
	    }
	    break;
	case R.id.tv_regist:
	    startActivity(new Intent(SMSLoginActivity.this,
		    SMSRegistActivity.class));
	    break;
	default:
	    break;
	}
    }

    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean result = false;
	switch (keyCode) {
	case KeyEvent.KEYCODE_BACK:
	    long secondTime = System.currentTimeMillis();
	    // Back needs two presses within 2000 ms to exit. With firstTime 0, a press at 10000 shows
	    // the hint and stores 10000; a next press at 11500 comes 1500 ms later, so all registered
	    // screens close and the process ends.
	    if (secondTime - firstTime > 2000) {
		ToastUtil.show(this, "再按一次退出程序");
		firstTime = secondTime;
		result = true;
	    } else {
		BearApplication.getInstance().finishActivities();
		System.exit(0);
	    }
	    break;
	default:
	    result = super.onKeyDown(keyCode, event);
	    break;
	}
	return result;
    }
    
    @Override
    public void onResume() {
	super.onResume();
	MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
	super.onPause();
	MobclickAgent.onPause(this);
    }
}

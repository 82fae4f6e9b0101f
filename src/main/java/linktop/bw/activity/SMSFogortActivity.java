/*
 * Resets the account password through an SMS verification code and then signs in with the new
 * password. The phone number comes from the launching intent. The code-request button sends the
 * request with hp as its reply target, and hp's case 20 reads the reply and starts a 120-second
 * countdown, driven by thread1 re-posting itself on hp. The submit button validates the code and
 * passwords and sends the reset with hp; on success hp's case 11 runs logoinTask on the logoin
 * thread. logoinTask turns the token reply into one result code for handler, which shows the
 * matching message and, on 200, moves to LoadingActivity.
 */
package linktop.bw.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.kidproject.R;
import com.linktop.API.CSSApi;
import com.linktop.API.CSSResult;
import com.umeng.analytics.MobclickAgent;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.CheckUtil;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.nets.APP2SVSrgister;
import utils.nets.HttpUtils;

@SuppressLint("HandlerLeak")
public class SMSFogortActivity extends BaseActivity implements
	View.OnClickListener {
    private EditText edit_nrp_num;
    private ProgressDialog dialog;
    /**
     * Phone number from the "number" extra; it is used for the code request, for the reset, and,
     * with a fixed suffix, as the login name.
     */
    private String user;
    private EditText edit_nrp_psw1;
    private EditText edit_nrp_psw2;
    /**
     * The new password kept for logoinTask; it is set only after the submit checks pass and the
     * reset request has been sent.
     */
    private String psw = "";
    private Button btn_nrp_gn;
    private TextView text_nrp;

    @SuppressLint("HandlerLeak")
    private Handler hp = new Handler() {
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 20:
		String message = (String) msg.obj;
		LogUtils.e("sms_num_fogort", "msg:" + message);
		if (message != null) {
		    // Example: "200l0" splits into ["200", "0"] and starts the countdown, and "200l1"
		    // shows the too-frequent message; a reply that does not split into exactly two parts
		    // changes nothing.
		    final String[] register_report = message.split("l");
		    runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    if (register_report.length == 2) {
				String report_report_code = register_report[0];
				String report_passw_status = register_report[1];
				if ("200".equals(report_report_code)) {
				    if ("0".equals(report_passw_status)) { // 成功
					btn_nrp_gn.setText(R.string.code_time);
					// Schedules the first tick one second later; from then on thread1 keeps the
					// ticks coming.
					countTime();
					ToastUtil.show(getBaseContext(),
						R.string.code_succ);
				    } else if ("1".equals(report_passw_status)) { // 太过频繁
					ToastUtil.show(getBaseContext(),
						R.string.code_too_fast);
					btn_nrp_gn
						.setText(R.string.code_get_again);
					// Each failure path stops any pending tick, makes the button clickable again
					// and resets count to 120, so the next request starts a full countdown.
					hp.removeCallbacks(thread1);
					btn_nrp_gn.setClickable(true);
					btn_nrp_gn
						.setBackgroundResource(R.drawable.bg_btn_yellow_corn);
					count = 120;
				    } else if ("2".equals(report_passw_status)) {
					ToastUtil.show(getBaseContext(),
						R.string.phone_num_check);
					btn_nrp_gn
						.setText(R.string.code_get_again);
					hp.removeCallbacks(thread1);
					btn_nrp_gn.setClickable(true);
					btn_nrp_gn
						.setBackgroundResource(R.drawable.bg_btn_yellow_corn);
					count = 120;
				    }
				} else {
				    // Any status code other than "200" is reported as a network problem.
				    ToastUtil.show(SMSFogortActivity.this,
					    R.string.check_network);
				    btn_nrp_gn.setText(R.string.code_get_again);
				    hp.removeCallbacks(thread1);
				    btn_nrp_gn.setClickable(true);
				    btn_nrp_gn
					    .setBackgroundResource(R.drawable.bg_btn_yellow_corn);
				    count = 120;
				}
			    }
			}
		    });
		}
		break;
	    case 1:
		// Each tick lowers count by one: from 120 the label shows 119, then 118 and so on. When
		// count reaches 0 the ticks stop, the button is restored and count goes back to 120.
		count--;
		runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
			if (count > 0) {
			    btn_nrp_gn.setText(String.format(
				    getString(R.string.second), count));
			} else if (count == 0) {
			    hp.removeCallbacks(thread1);
			    btn_nrp_gn
				    .setText(R.string.code_get_again);
			    btn_nrp_gn.setClickable(true);
			    btn_nrp_gn
				    .setBackgroundResource(R.drawable.bg_btn_yellow_corn);
			    count = 120;
			}
		    }
		});
		break;
	    case 11:
		String message_regist = (String) msg.obj;
		runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
			// The progress dialog opened by the submit click is closed before the reset result is
			// handled.
			if (dialog != null) {
			    dialog.dismiss();
			}
			final String[] register_report = message_regist
				.split("l");
			if (2 == register_report.length) {
			    String report_report_code = register_report[0];
			    String report_passw_status = register_report[1];
			    if ("200".equals(report_report_code)) {
				if ("0".equals(report_passw_status)) { // 成功
				    try {
					// After a successful reset, a new dialog covers the login that logoinTask
					// performs with the new password; handler closes it when the result arrives.
					dialog = new ProgressDialog(
						SMSFogortActivity.this);
					dialog.setMessage(getString(R.string.signing));
					dialog.show();
					// A Thread object can be started only once, so a finished one is replaced
					// with a new thread before starting.
					if (logoin!=null && logoin.getState() == Thread.State.TERMINATED) {
					    logoin = new Thread(logoinTask);
					}
					if (logoin!=null && !logoin.isAlive()) {
					    logoin.start();
					}
				    } catch (Exception e) {
					try {
					    logoin.stop();
					    ToastUtil
						    .show(SMSFogortActivity.this, "信号不稳定，请稍后重试");
					} catch (Exception mm) {
					}
				    }
				} else if ("1".equals(report_passw_status)) {
				    ToastUtil.show(SMSFogortActivity.this,
					    R.string.username_malformed);
				} else if ("2".equals(report_passw_status)) {
				    ToastUtil.show(SMSFogortActivity.this,
					    R.string.confirm_phone_num);
				} else if ("3".equals(report_passw_status)) {
				    ToastUtil.show(SMSFogortActivity.this,
					    R.string.confirm_code_format);
				} else if ("4".equals(report_passw_status)) {
				    ToastUtil.show(SMSFogortActivity.this,
					    R.string.confirm_code);
				} else if ("5".equals(report_passw_status)) {
				    ToastUtil.show(SMSFogortActivity.this,
					    R.string.account_already_exists);
				    // Status "5" sends the user to the login screen with the same number and
				    // closes this screen.
				    Intent intent = new Intent(
					    SMSFogortActivity.this,
					    SMSLoginActivity.class);
				    intent.putExtra("number", user);
				    startActivity(intent);
				    finish();
				}
			    } else {
				if (dialog != null) {
				    dialog.dismiss();
				}
				ToastUtil.show(SMSFogortActivity.this,
					R.string.check_network);
			    }
			}
		    }
		});
		break;
	    default:
		break;
	    }
	}

    };
    /**
     * Runs on the logoin thread. It clears the cached API state, logs in as user plus the fixed
     * suffix with psw, and reduces the token reply to a single code that it sends to handler as
     * msg.what.
     */
    private final Runnable logoinTask = new Runnable() {
	private boolean logoinissuccessful;
	private int reportcode;

	@Override
	public void run() {
	    CSSApi.clearCache(getBaseContext());
	    HttpUtils.newInstance(getBaseContext()).nullCssApi();
	    HttpUtils setUserInfo = HttpUtils.newInstance(getBaseContext())
		    .SetUserInfo(user + "@vendor.example", psw);
	    CSSResult<Integer, String> token = setUserInfo.getToken();
	    if (token.getStatus() == 200) {
		if (token.getResp() != null) {
		    JSONObject object;
		    try {
			object = new JSONObject(token.getResp());
			String token_str = object.optString("token");
			// The login counts only when the "token" field is longer than 11 characters; a shorter
			// or missing token, unparsable JSON or a null body all give 201.
			if (!"".equals(token_str) && token_str != null
				&& token_str.length() > 11) {
			    logoinissuccessful = true;
			    reportcode = 200;
			} else {
			    reportcode = 201;
			    logoinissuccessful = false;
			}
		    } catch (JSONException e) {
			reportcode = 201;
			logoinissuccessful = false;
			e.printStackTrace();
		    }
		} else {
		    reportcode = 201;
		    logoinissuccessful = false;
		}
	    } else if (token.getStatus() == -1) {
		logoinissuccessful = false;
		reportcode = -1;
	    } else if (token.getStatus() == 400) {
		logoinissuccessful = false;
		reportcode = 400;
	    } else {
		// Other statuses pass through unchanged, so a status such as 1010 or 1011 reaches the
		// matching case in handler.
		reportcode = token.getStatus();
	    }
	    if (logoinissuccessful) {
		// Marks that the next screen follows a fresh login; SMSLoginActivity sets this flag back
		// to false when it is created.
		SPUtils.put(SMSFogortActivity.this, "isNewLogin", true);
	    }
	    Message msg = new Message();
	    msg.what = reportcode;
	    handler.sendMessage(msg);
	}
    };
    /**
     * A single login thread shared by successive reset replies; case 11 starts it only when it is
     * not already running.
     */
    private Thread logoin = new Thread(logoinTask);
    /**
     * Maps the login result code to a message. Codes not listed here only close the dialog.
     */
    Handler handler = new Handler() {
	public void handleMessage(Message msg) {
	    runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    switch (msg.what) {
		    case 200:
			ToastUtil.show(SMSFogortActivity.this,
				R.string.modify_success);
			if (dialog != null) {
			    dialog.dismiss();
			}
			Intent intent = new Intent(SMSFogortActivity.this,
				LoadingActivity.class);
			startActivity(intent);
			// finishActivities closes the screens registered with BearApplication, such as
			// SMSLoginActivity, and then this screen finishes too.
			BearApplication.getInstance().finishActivities();
			finish();
			break;
		    case 0:
			ToastUtil.show(getBaseContext(), R.string.try_agin);
			if (dialog != null) {
			    dialog.dismiss();
			}
			break;
		    case -1:
			ToastUtil.show(getBaseContext(),
				R.string.check_network);
			if (dialog != null) {
			    dialog.dismiss();
			}
			break;
		    case 1010:
			ToastUtil.show(getBaseContext(),
				R.string.username_not_exist);
			if (dialog != null) {
			    dialog.dismiss();
			}
			break;
		    case 1011:
			ToastUtil.show(getBaseContext(), R.string.psw_error);
			if (dialog != null) {
			    dialog.dismiss();
			}
			break;
		    case 400:
			ToastUtil.show(getBaseContext(),
				R.string.server_check_error);
			if (dialog != null) {
			    dialog.dismiss();
			}
			break;
		    case 201:
			ToastUtil.show(getBaseContext(),
				R.string.server_returns_failure);
			if (dialog != null) {
			    dialog.dismiss();
			}
			break;
		    default:
			if (dialog != null) {
			    dialog.dismiss();
			}
			break;
		    }
		}
	    });
	}

    };
    private Button btn_nrp_gs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentLayout(R.layout.activity_sms_fogort);
	initToolbar();
	user = getIntent().getStringExtra("number");
	text_nrp = (TextView) findViewById(R.id.text_nrp);
	// The hint shows the number the code goes to; each code request makes it visible again.
	text_nrp.setText(getString(R.string.code_has_sent) + user);

	btn_nrp_gn = (Button) findViewById(R.id.btn_nrp_gn);
	btn_nrp_gn.setOnClickListener(this);

	edit_nrp_num = (EditText) findViewById(R.id.edit_nrp_num);
	// CheckUtil.insertLimit is given 6 for the code field and 20 for each password field, matching
	// the length checks in onClick.
	CheckUtil.insertLimit(edit_nrp_num, 6);
	edit_nrp_psw1 = (EditText) findViewById(R.id.edit_nrp_psw1);
	edit_nrp_psw2 = (EditText) findViewById(R.id.edit_nrp_psw2);
	CheckUtil.insertLimit(edit_nrp_psw1, 20);
	CheckUtil.insertLimit(edit_nrp_psw2, 20);
	btn_nrp_gs = (Button) findViewById(R.id.btn_nrp_gs);
	btn_nrp_gs.setOnClickListener(this);
    }

    // 初始化toolbar
    private void initToolbar() {
	setToolbar(0, 0, getString(R.string.change_password), null);
	// The second toolbar entry closes this screen without resetting the password.
	setToolbar(-1, -11, "default", new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		SMSFogortActivity.this.finish();
	    }
	});
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_nrp_gn:
	    // Sends the code request and disables the button at once. Any old tick is removed and
	    // count is reset, so the countdown starts only when case 20 reports success.
	    APP2SVSrgister.newInstance(this).reLosePsw(user, hp);
	    text_nrp.setVisibility(View.VISIBLE);
	    btn_nrp_gn.setText(R.string.code_time);
	    btn_nrp_gn.setClickable(false);
	    btn_nrp_gn.setBackgroundResource(R.drawable.btn_bg_round_corner);
	    count = 120;
	    hp.removeCallbacks(thread1);
	    break;
	case R.id.btn_nrp_gs:
	    KeyBoardUtils.hideKeybord(SMSFogortActivity.this);
	    String psw1 = edit_nrp_psw1.getText().toString().trim();
	    String psw2 = edit_nrp_psw2.getText().toString().trim();
	    String num = edit_nrp_num.getText().toString().trim();
	    // The checks run in order and only the first failure is shown: empty code, empty password,
	    // empty confirmation, a code length other than 6, a password length outside 6 to 20, and
	    // finally the two passwords must match.
	    if (num == null || "".equals(num)) {
		ToastUtil.show(getBaseContext(), R.string.code_empty);
	    } else if (psw1 == null || "".equals(psw1)) {
		ToastUtil.show(getBaseContext(), R.string.psw_empty);
	    } else if (psw2 == null || "".equals(psw2)) {
		ToastUtil.show(getBaseContext(), R.string.check_psw);
	    } else if (num.length() != 6) {
		ToastUtil.show(getBaseContext(), R.string.code_must_6);
	    } else if (!(psw1.length() >= 6 && psw1.length() <= 20)) {
		ToastUtil.show(getBaseContext(), R.string.input_6_20_psw);
	    } else if (psw1.equals(psw2)) {
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.data_updata));
		dialog.show();
		APP2SVSrgister.newInstance(this).reSetPsw(user, psw1, num, hp);
		// psw is stored only here, after the request has been sent, so logoinTask logs in with the
		// password just submitted.
		psw = psw1;
	    } else {
		ToastUtil.show(getBaseContext(), R.string.psw_not_match);
	    }
	    break;
	default:
	    break;
	}
    }

    /**
     * Seconds left on the resend countdown; every path that re-enables the button sets it back to
     * 120.
     */
    private int count = 120;
    Runnable thread1 = new Runnable() {
	@Override
	public void run() {
	    // Re-posts itself before sending the tick, so it keeps firing every second until
	    // removeCallbacks(thread1) is called.
	    hp.postDelayed(this, 1000);
	    Message m = new Message();
	    m.what = 1;
	    hp.sendEmptyMessage(m.what);
	}
    };

    private void countTime() {
	hp.postDelayed(thread1, 1000);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Drops pending ticks and result messages so that no handler callback touches the views after
	// the screen is destroyed.
	handler.removeCallbacksAndMessages(null);
	hp.removeCallbacksAndMessages(null);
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

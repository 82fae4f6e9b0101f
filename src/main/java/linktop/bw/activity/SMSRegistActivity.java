/*
 * Drives SMS sign-up in two stages. First the user requests a verification code and has the number
 * checked; then they submit a password and the app logs in with the new account. The code and
 * registration replies reach `handler` as strings split on the letter l; `mhandler` gets the
 * is-registered check and reveals the password rows. After a successful registration a background
 * thread fetches a token and reports a numeric code to `handler1`, which opens SMSUserNameActivity
 * on 200. The `thread` runnable reposts itself every second to drive a 120-second resend
 * countdown. user and psw must be set before the login thread starts, because it reads them.
 */
package linktop.bw.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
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

//短信方式注册
@SuppressLint("HandlerLeak")
public class SMSRegistActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_nr_ms,bt_regist_ok;
	private EditText edit_nr_number;
	private EditText edit_nr_code;

	/**
	 * Seconds left on the resend countdown. Each what=1 message decrements it, and it goes back to
	 * 120 when it reaches zero or a new code is requested.
	 */
	private  int count = 120;
	private EditText ed_psw_1;
	private EditText ed_psw_2;
	private TextView tv_aty_phone;
	private TextView tv_aty_phone_answer;
	private View Layout_psw_1;
	private View Layout_psw_2;

	/**
	 * dialog covers both the number check and the registration request; waitdialog covers only the
	 * login that follows a successful registration.
	 */
	private ProgressDialog dialog = null;
	private ProgressDialog waitdialog;
	private Button bt_regist_next;
	/**
	 * Runs on the main thread. Message obj strings are split on the letter l, so "200l0" gives
	 * status "200" and reason "0".
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				final String str = (String) msg.obj;
				LogUtils.e("sms_num", "msg:"+str);
				if(str != null){
					// Only a reply with exactly two parts is acted on. Any other shape leaves the
					// button disabled with its current text.
					final String[] strl =str.split("l");

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if(strl.length == 2){

								String report = strl[0];
								// Status 200 starts the one-second ticks. Any other status removes
								// the ticker and restores the button so the user can request
								// again.
								if("200".equals(report)){

									btn_nr_ms.setText(R.string.code_time);
									countTime();

								}else{
									ToastUtil.show(SMSRegistActivity.this, R.string.check_network);
									btn_nr_ms.setText(R.string.code_get_again);
									handler.removeCallbacks(thread);
									btn_nr_ms.setClickable(true);
									btn_nr_ms.setBackgroundResource(R.drawable.bg_btn_yellow_corn);
								}
							}
						}
					});
				}
				break;
			case 1:
				// count drops before it is checked. Starting from 120, the first tick shows 119,
				// and the 120th tick takes the reset branch.
				count--;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if(count>0){
							btn_nr_ms.setText(String.format(getString(R.string.second), count));
						}else if(count==0){
							// Removing the runnable ends its self-reposting loop. Resetting count
							// means the next request starts from 120 again.
							handler.removeCallbacks(thread);
							btn_nr_ms.setText(R.string.code_get_again);
							btn_nr_ms.setClickable(true);
							btn_nr_ms.setBackgroundResource(R.drawable.bg_btn_yellow_corn);
							count=120;
						}
					}
				});
				break;
			case 10:
				final String str1 = (String) msg.obj;
				LogUtils.e("sms_num10", "msg:"+str1);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if(dialog!=null&& dialog.isShowing()){
							dialog.dismiss();
						}

						// When the status is 200, reason "0" means registered and starts the
						// login. Reasons 1 to 5 show their matching toast, and any other reason
						// shows nothing.
						final String[] register_report =str1.split("l");
						if(2 == register_report.length){
							if("200".equals(register_report[0])){

								LogUtils.e("SMSRegistActivity", "register_report:"+register_report[1]);
								if ("0".equals(register_report[1])) {

									try {
										waitdialog = new ProgressDialog(SMSRegistActivity.this);
										waitdialog.setMessage(getString(R.string.signing));
										waitdialog.show();
										// A Thread object can be started only once, so a finished
										// one is replaced with a new thread before starting.
										if (logoin!=null && logoin.getState() == Thread.State.TERMINATED) {
											logoin = new Thread(logoinTask);
										}
										// The isAlive check stops a repeated reply from starting
										// the same thread twice while a login is still running.
										if(logoin!=null && !logoin.isAlive()){
											logoin.start();
										}
										
									} catch (Exception e) {
										try {
											logoin.stop();
											ToastUtil.show(SMSRegistActivity.this, "网络异常，请稍后重试");
										} catch (Exception e2) {
										}
									}
								}else if("1".equals(register_report[1])){
									ToastUtil.show(SMSRegistActivity.this, R.string.regist_state1);
								} else if("2".equals(register_report[1])){
									ToastUtil.show(SMSRegistActivity.this, R.string.confirm_code);
								} else if("3".equals(register_report[1])){
									ToastUtil.show(SMSRegistActivity.this, R.string.confirm_phone_num);
								}else if("4".equals(register_report[1])){
									ToastUtil.show(SMSRegistActivity.this, R.string.confirm_code);
								}else if("5".equals(register_report[1])){
									ToastUtil.show(SMSRegistActivity.this, R.string.regist_state5);
								}

							}else{
								ToastUtil.show(SMSRegistActivity.this, R.string.check_network);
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
	 * Each run reposts itself one second later and then sends what=1, so it ticks until
	 * removeCallbacks is called. countTime schedules the first run.
	 */
	Runnable thread = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(this, 1000);
			handler.sendEmptyMessage(1);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_sms_regist);
		initUI();
		initToolbar();
	}

	private void initToolbar() {
		setToolbar(0, 0, getString(R.string.Regist), null);
		setToolbar(-1, -11, "default", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SMSRegistActivity.this.finish();
			}
		});
	}

	private void initUI() {
		Layout_psw_1 = findViewById(R.id.LinearLayout02);
		Layout_psw_2 =  findViewById(R.id.LinearLayout03);

		btn_nr_ms = (Button) findViewById(R.id.btn_nr_ms);
		bt_regist_ok  =(Button) findViewById(R.id.bt_regist_ok);
		bt_regist_next  =(Button) findViewById(R.id.bt_regist_next);
		edit_nr_number = (EditText) findViewById(R.id.edit_nr_number);
		edit_nr_code = (EditText) findViewById(R.id.edit_nr_code);
		// The input caps match the checks in onClick: 11 characters for the phone, 6 for the code,
		// and 20 for each password.
		CheckUtil.insertLimit(edit_nr_number, 11);
		CheckUtil.insertLimit(edit_nr_code, 6);
		ed_psw_1 = (EditText) findViewById(R.id.ed_psw_1);
		ed_psw_2 = (EditText) findViewById(R.id.ed_psw_2);

		CheckUtil.insertLimit(ed_psw_1, 20);
		CheckUtil.insertLimit(ed_psw_2, 20);
		tv_aty_phone = (TextView) findViewById(R.id.tv_aty_phone);
		tv_aty_phone_answer = (TextView) findViewById(R.id.tv_aty_phone_answer);

		tv_aty_phone.setOnClickListener(this);
		btn_nr_ms.setOnClickListener(this);
		bt_regist_ok.setOnClickListener(this);
		bt_regist_next.setOnClickListener(this);

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears pending ticks and queued messages so that no callback touches the views after the
		// activity is destroyed.
		handler.removeCallbacks(thread);
		mhandler.removeCallbacksAndMessages(null);
		handler1.removeCallbacksAndMessages(null);
		
	}
	/**
	 * Handle for the running registration request. The dismiss listener built in myBuilder uses it
	 * to end that task.
	 */
	private  APP2SVSrgister.Register2SVSTask register;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nr_ms:{	//获取发送安全码

			String phone_num = edit_nr_number.getText().toString().trim();
			// Only the length is checked, so any 11-character entry goes ahead.
			if (phone_num.length() != 11) {
				ToastUtil.show(getBaseContext(), R.string.input_11phone);
			} else {
				btn_nr_ms.setClickable(false);
				btn_nr_ms.setBackgroundResource(R.drawable.btn_bg_round_corner);
				APP2SVSrgister.newInstance(this).sendNum2SVS(phone_num,handler);
				btn_nr_ms.setText(R.string.code_time);
				btn_nr_ms.setClickable(false);
				// Resetting count and removing the ticker keeps only one countdown alive; the
				// what=0 reply starts it again.
				count = 120;
				handler.removeCallbacks(thread);
			}

		} 
		break;
		case R.id.tv_aty_phone:{	
			if (tv_aty_phone_answer.isShown()) {

				// A visible answer fades out over 500 ms and then becomes INVISIBLE. Otherwise it
				// is made visible and fades in over one second.
				animateTvAnswer(tv_aty_phone_answer, true, 1000);

			} else {

				animateTvAnswer(tv_aty_phone_answer, false, 1000);
				tv_aty_phone_answer.setVisibility(View.VISIBLE);

			}
		}
		break;
		case R.id.bt_regist_next:{
			KeyBoardUtils.hideKeybord(this);
			String phone = edit_nr_number.getText().toString().trim();
			String num = edit_nr_code.getText().toString().trim();
			if (phone.length() != 11) {
				ToastUtil.show(getBaseContext(), R.string.input_11phone);
			} else if (num.length() != 6) {

				ToastUtil.show(SMSRegistActivity.this, R.string.input_code);

			} else {
				// mhandler dismisses dialog when the reply arrives, so it depends on dialog being
				// assigned by then.
				APP2SVSrgister.newInstance(this).isRegister(phone, mhandler);
				dialog = new ProgressDialog(SMSRegistActivity.this);
				dialog.setMessage(getString(R.string.data_updata));
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
			}
		} 
		break;
		case R.id.bt_regist_ok:{
			KeyBoardUtils.hideKeybord(this);
			 String psw1 = ed_psw_1.getText().toString().trim();
			 String psw2 = ed_psw_2.getText().toString().trim();
			 String num = edit_nr_code.getText().toString().trim();
			 String phone = edit_nr_number.getText().toString().trim();

			// These empty-field checks each show a toast but do not stop the flow. Only the length
			// and match checks below decide whether registration is sent.
			if (psw1 == null || "".equals(psw1)) {
				ToastUtil.show(this, R.string.input_psw);
			}if (psw2 == null || "".equals(psw2)) {
				ToastUtil.show(this, R.string.check_psw);
			}if (num == null || "".equals(num)) {
				ToastUtil.show(this, R.string.input_code);

			}
			// Example: a code of "12345" shows code_must_6, and "abc12" as the password fails the
			// 6–20 check. Two equal 8-character passwords with a 6-character code submit.
			if (num == null || num.length()!=6) {
				ToastUtil.show(getBaseContext(), R.string.code_must_6);

			}else if (psw1 != null && psw2 != null) {
				if (psw1.length()<6||psw1.length()>20) {

					ToastUtil.show(this, R.string.input_6_20_psw);
				}else{
					if (!psw1.equals(psw2)) {

						ToastUtil.show(this, R.string.psw_not_match);
					}else{
						LogUtils.e("---注册----", "user:"+ phone+"  num:"+ num);
						register = APP2SVSrgister.newInstance(this).register(phone, psw1, num,handler);
						// Stored for logoinTask, which builds the login account from the phone and
						// uses this password once registration succeeds.
						user = phone;
						psw = psw1;
						// The dialog from myBuilder ends the registration task when dismissed,
						// including when the what=10 reply dismisses it.
						dialog = myBuilder();
						dialog.show();
					}
				}
			}
		} 
		break;
		default:
			break;
		}

	}
	private String  user;
	private String  psw;

	/**
	 * Receives the result code from logoinTask's background thread. The switch itself runs on the
	 * UI thread.
	 */
	Handler handler1 =new Handler(){

		@Override
		public void handleMessage(final android.os.Message msg) {
			runOnUiThread(new Runnable(){

				@Override
				public void run() {

					switch (msg.what) {
					// -1 means the token call reported a network failure, 201 means the token was
					// missing or too short, and 400 is a server check error. Each of these
					// dismisses waitdialog.
					case -1:

						ToastUtil.show(getBaseContext(), R.string.check_network);
						if (waitdialog!=null) {
							waitdialog.dismiss();
						}
						break;
					case 200:
						if (waitdialog!=null) {
							waitdialog.dismiss();
						}
						//注册成功跳转到更改用户名页面
						Intent intent1 = new Intent(SMSRegistActivity.this,SMSUserNameActivity.class);
						intent1.putExtra("phone", user);
						startActivity(intent1);
						BearApplication.getInstance().finishActivities();
						finish();
						break;
					case 201:
						ToastUtil.show(getBaseContext(), R.string.server_returns_failure);
						if (waitdialog!=null) {
							waitdialog.dismiss();
						}
						break;
					// If the token status is not 200, -1 or 400, reportcode keeps its previous
					// value. On the first run that value is 0, which shows try_agin.
					case 0:
						ToastUtil.show(getBaseContext(), R.string.try_agin);
						if (waitdialog!=null) {
							waitdialog.dismiss();
						}
						break;
					case 400:
						ToastUtil.show(getBaseContext(), R.string.service_check_error);
						if (waitdialog!=null) {
							waitdialog.dismiss();
						}

						break;
					case 1010:

						ToastUtil.show(getBaseContext(), R.string.username_not_exist);
						if (dialog!=null) {
							dialog.dismiss();
						}
						break;
					case 1011:
						ToastUtil.show(getBaseContext(), R.string.psw_error);
						if (dialog!=null) {
							dialog.dismiss();
						}
						break;
					default:
						break;
					}

				}
			});
		}

	};
	
	/**
	 * Set on the login thread and sent as the message's what, so the switch in handler1 picks the
	 * outcome.
	 */
	private int reportcode;
	private boolean logoinissuccessful;
	/**
	 * Clears cached API state, then logs in with the phone-based account and the stored password.
	 * A token longer than 11 characters counts as success.
	 */
	private final Runnable logoinTask = new Runnable() {
		@Override
		public void run() {
			CSSApi.clearCache(getBaseContext());
			HttpUtils.newInstance(getBaseContext()).nullCssApi();
			HttpUtils	 httpUtils	 =HttpUtils.newInstance(getBaseContext()).SetUserInfo(user+"@accounts.example", psw);
			CSSResult<Integer, String> token = httpUtils.getToken();	
			if(token.getStatus()==200){
				if (token.getResp()!=null) {
					try {
						String token_str = new JSONObject(token.getResp()).optString("token");
						// Example: {"token":"abc"} yields 201, and a response without a token key
						// yields "" and also 201.
						if (!"".equals(token_str)&&token_str!=null&&token_str.length()>11) {
							logoinissuccessful=true;
							reportcode=200;
						}else {
							reportcode=201;logoinissuccessful=false;
						}
					} catch (JSONException e) {
						reportcode=201;logoinissuccessful=false;
						e.printStackTrace();
					}
				}else {
					reportcode=201;logoinissuccessful=false;
				}

			}else if(token.getStatus()==-1){
				logoinissuccessful=false;reportcode=-1;
			}else if(token.getStatus()==400){logoinissuccessful=false;reportcode=400;
			}
			// The isNewLogin preference is written only on success, before handler1 receives the
			// code.
			if(logoinissuccessful){SPUtils.put(SMSRegistActivity.this, "isNewLogin", true);}
			Message msg = new Message();msg.what=reportcode; handler1.sendMessage(msg);
		}
	};
	/**
	 * Created once with the activity. The what=10 path replaces it after it terminates, because a
	 * Thread cannot be restarted.
	 */
	private Thread logoin = new Thread(logoinTask);

	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String[] s = ((String) msg.obj).split("l");
			LogUtils.e("SMSRegistActivity", "s:"+s);
			if(s.length == 2){

				String report =s [0];//状态
				String state = s[1];//原因
				// Dismissed before branching, so every two-part reply closes the progress dialog;
				// the malformed-reply branch dismisses it as well.
				dialog.dismiss();
				if("200".equals(report)){
					LogUtils.e("SMSRegistActivity","state:"+ state);
					if("0".equals(state)){//未注册
						bt_regist_next.setVisibility(View.GONE);
						bt_regist_ok.setVisibility(View.VISIBLE);

						animateTvAnswer(Layout_psw_1, false, 1000);
						Layout_psw_1.setVisibility(View.VISIBLE);
						animateTvAnswer(Layout_psw_2, false, 2000);
						Layout_psw_2.setVisibility(View.VISIBLE);
					} else if("1".equals(state)){

						ToastUtil.show(getBaseContext(), R.string.phone_num_check);

					}else if("2".equals(state)){

						ToastUtil.show(getBaseContext(), R.string.phone_has_registered);
					}

				}else if("400".equals(report)){

					ToastUtil.show(getBaseContext(), R.string.server_busy);
				}
				else {
					ToastUtil.show(getBaseContext(), R.string.check_network);
				}
			}else {
				ToastUtil.show(getBaseContext(), R.string.phone_service_error);
				dialog.dismiss();
			}

		}

	};


	/**
	 * With isShow false, the view fades from 0 to 1 over time ms and the caller sets it VISIBLE.
	 * With isShow true, it fades out over a fixed 500 ms regardless of time, then becomes
	 * INVISIBLE.
	 */
	private void animateTvAnswer(final View view, boolean isShow, int time) {
		if (isShow == false) {

			ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(
					time).start();

		} else {

			ObjectAnimator objectAnimator= ObjectAnimator.ofFloat(view, "alpha", 1, 0);
			objectAnimator.setDuration(500);
			objectAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {

					view.setVisibility(View.INVISIBLE);

				}
			});
			objectAnimator.start();
		}
	}

	//创建ProgressDialog，关闭时结束注册任务
	protected ProgressDialog myBuilder(){

		ProgressDialog pDialog = new ProgressDialog(SMSRegistActivity.this);
		pDialog.setMessage(getString(R.string.data_updata));
		pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			APP2SVSrgister.newInstance(SMSRegistActivity.this).finishRegister2SVSTask(register);

			}
		});
		return pDialog;
	}
	/**
	 * Schedules the first tick one second from now; after that, thread keeps rescheduling itself.
	 */
	private void countTime(){

		handler.postDelayed(thread, 1000);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

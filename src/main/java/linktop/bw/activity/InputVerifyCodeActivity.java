/*
 * Runs a two-step follow flow for a device named by the qrcode, pid and akey extras. On creation
 * it requests a verification code. The success callback stores the returned devid, account and
 * mobile, shows the mobile number and starts a 120-second countdown that blocks re-requesting.
 * Typing at least four characters enables the next button, which submits devid, account and the
 * typed code. One shared listener receives every async result: a confirmed follow makes the device
 * current and opens SetRelationActivity, and a failed request closes the screen.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.kidproject.R;

import java.util.Timer;
import java.util.TimerTask;

import linktop.bw.uis.ToastUtil;

import utils.interfaces.OnFollowResultListener;
import utils.nets.FollowDeviceAsync;
import utils.nets.FollowDeviceRequestAsync;

public class InputVerifyCodeActivity extends BaseActivity implements
		View.OnClickListener {
	
	private String qrCode;
	private EditText mEtCode;
	private View mVerify;
	private TextView mTvMsg;
	private TextView mTvGetCode;

	protected Timer reGetCodeTimer;

	/**
	 * Seconds left before the re-request link is enabled again; set back to 120 whenever a
	 * countdown starts or ends.
	 */
	private int resetTime = 120;

	/**
	 * These stay empty until onFollowRequestSuccess fills them, and verify treats any empty one as
	 * a code request that never completed.
	 */
	protected String devid ="";
	protected String account="";
	protected String mobile="";
	private String pid;
	private String akey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_input_verify_code);
		initIntent();
		initView();
		initToolBar();
		// Requests a code at once, so the user does not have to tap the link on first entry.
		reGetCode();
	}
	
	

	
	/**
	 * 设置toolbar
	 */
	private void initToolBar(){
		setToolbar(LQMBaseActivity.TOOL_LEFT, LQMBaseActivity.ICON_DEFAULT,"default", getDefualtClickListener(this));
		setToolbar(LQMBaseActivity.TOOL_CENTER, 0,getString(R.string.follow), null);
	}
	
	
	private void initIntent(){
		Intent intent =getIntent();
		qrCode =intent.getStringExtra("qrcode");
		pid=intent.getStringExtra("pid");
		akey=intent.getStringExtra("akey");
	}
	
	private void initView() {
		mTvMsg = (TextView) findViewById(R.id.tv_msg);
		mTvGetCode =(TextView) findViewById(R.id.tv_get_verify_code);
		mTvGetCode.setOnClickListener(this);
		
		mEtCode=(EditText) findViewById(R.id.et_verify_code);
		mVerify = findViewById(R.id.next);
		mVerify.setOnClickListener(this);
		// Stays disabled until the watcher below sees at least four characters.
		mVerify.setClickable(false);
		
		mEtCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str =s.toString();
				// Four characters is the threshold: "123" keeps the button grey and unclickable,
				// and "1234" makes it yellow and clickable. Deleting back below four disables it
				// again.
				if(str != null && str.length() >= 4){
					mVerify.setClickable(true);
					mVerify.setBackgroundResource(R.drawable.bg_btn_yellow_corn);
				}
				else{
					mVerify.setClickable(false);
					mVerify.setBackgroundResource(R.drawable.bg_shape_geofence_list_press);
				}
			}
		});
		
	}
	@Override
	public void onClick(View v) {
			if(v.getId() == R.id.tv_get_verify_code){//重新获取验证码
				reGetCode();
			}
			else if(v.getId() == R.id.next){//点击验证
				verify();
			}
	}

	private void reGetCode(){
		new FollowDeviceRequestAsync(this, qrCode,pid,akey,resultListener).execute();
	}
	
	
	private void verify(){
		
		
		System.out.println(devid +"  account:"+ account+"   mobile:"+ mobile+"   code:"+ qrCode);
		// Without a completed code request there is nothing to verify against, so the screen shows
		// a failure toast and closes.
		if("".equals(devid) || "".equals(account) || "".equals(mobile)){
			ToastUtil.show(this,R.string.verify_fail);
			finish();
			return ;
		}
		String code =mEtCode.getText().toString();
		new FollowDeviceAsync(this, devid, account, code,resultListener).execute();
	}
	
	private OnFollowResultListener resultListener = new OnFollowResultListener() {
		
		@Override
		public void onFollowRequestSuccess(String devid, String account, String mobile) {
			InputVerifyCodeActivity.this.devid = devid;
			InputVerifyCodeActivity.this.account = account;
			InputVerifyCodeActivity.this.mobile = mobile;
			
			// The link stays disabled while the countdown runs, and the timer's final tick
			// re-enables it.
			mTvGetCode.setClickable(false);
			mTvGetCode.setBackgroundResource(R.drawable.bg_shape_geofence_list_press);
			
			mTvMsg.setText(String.format(getString(R.string.get_verify_code_from), mobile));
			setTimer();
		}
		
		@Override
		public void onFollowSuccess(String devid) {
			BearApplication.getInstance().setCurrentDevice(devid);
			Intent intent =new Intent(InputVerifyCodeActivity.this,SetRelationActivity.class);
			intent.putExtra("devid", devid);
			intent.putExtra("typeIntent", "noback");
			startActivity(intent);
			finish();
		}
		
		@Override
		public void onFollowRequestFail() {
			finish();
		}
	};
	
	/**
	 * Cancels any earlier timer first, so repeated code requests never leave two countdowns
	 * decrementing resetTime together.
	 */
	private void setTimer() {
		if(reGetCodeTimer != null){
			reGetCodeTimer.cancel();
		}
		resetTime = 120;
		reGetCodeTimer =new Timer();
		// Ticks every 1000 ms, starting at once. resetTime is post-decremented, so the first tick
		// shows 120 and the 121st finds 0 and restores the link. The view work goes through
		// runOnUiThread because Timer runs its tasks on its own thread.
		reGetCodeTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(resetTime ==0){
							mTvGetCode.setBackgroundResource(R.drawable.bg_btn_yellow_corn);
							mTvGetCode.setClickable(true);
							mTvGetCode.setText(R.string.reget);
							reGetCodeTimer.cancel();
							resetTime = 120;
						}else{
							mTvGetCode.setText(String.format(getString(R.string.second), resetTime--));
						}
					}
				});
			}
		},0,1000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no tick touches views after the activity is destroyed.
		if(reGetCodeTimer != null){
			reGetCodeTimer.cancel();
		}
		
	}
}

/*
 * Splash screen that decides where the app goes at launch. With username and psw extras it checks
 * registration for the part before '@', and on an accepted answer it fetches a token on a
 * background thread. The handler turns each result code into a toast and a return to
 * SMSLoginActivity, or on 200 into initData. initData fetches the device list and binds push, and
 * onResult then picks the current device and opens MainActivity or AddNewDeviceActivity, never
 * sooner than two seconds after onCreate. When the launch intent carries notify=true, its action
 * and extras are forwarded to MainActivity.
 */
package linktop.bw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.example.kidproject.R;
import com.linktop.API.CSSApi;
import com.linktop.API.CSSResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.common.UserHeadIconUtils;
import utils.interfaces.OnResultListener;
import utils.nets.APP2SVSrgister;
import utils.nets.GetDevIDList;
import utils.nets.HttpUtils;
import utils.nets.PushManage;

@SuppressLint("HandlerLeak")
public class LoadingActivity extends Activity implements OnResultListener {
	private long startTime;
	private String username;
	private String psw;
	private boolean logoinissuccessful;
	/**
	 * Result code from VerifyUserPsw, sent as msg.what. It reuses the handler's codes, so 200
	 * continues to initData and the others show a toast.
	 */
	private int reportcode = 1;
	/**
	 * Every code except 200 and the accepted case-0 answer ends in startLogin after its toast.
	 * Codes not listed get no toast but still return to login.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			runOnUiThread(new Runnable() {
				public void run() {
					String args;
					String s[];
					switch (msg.what) {
					case 200:
						initData();
						return;
					case 1:
						ToastUtil.show(getBaseContext(), R.string.try_agin);
						break;
					case -1:
						ToastUtil.show(getBaseContext(), R.string.check_network);
						break;
					case 400:
						ToastUtil.show(getBaseContext(), R.string.server_check_error);
						break;
					case 1010:
						ToastUtil.show(getBaseContext(), R.string.username_not_exist);
						break;
					case 1011:
						ToastUtil.show(getBaseContext(),R.string.psw_error);
						break;
					case 401:
						ToastUtil.show(getBaseContext(), R.string.psw_error_again);
						break;
					case 503:
						ToastUtil.show(getBaseContext(), R.string.network_busy);
						break;
					case 0:
						// Case 0 carries a string split on 'l' into report and state. For example,
						// "200l2" gives report 200 and state 2, which goes on to the password
						// check. "200l0" shows the not-registered toast and returns to login, and
						// any string that does not split into exactly two parts shows the
						// service-error toast.
						args = (String) msg.obj;
						s = args.split("l");
					
						if (s.length == 2) {
							String report = s[0];
							String state = s[1];
							if ("200".equals(report)) {
								if ("0".equals(state)) {
									ToastUtil.show(getBaseContext(),R.string.phone_not_registered);
								} else if ("1".equals(state)) {
									ToastUtil.show(getBaseContext(),R.string.phone_num_check);
								} else if ("2".equals(state)) {
									VerifyUserPsw(username,psw);
									return;
								}
							} else if ("400".equals(report)) {
								ToastUtil.show(getBaseContext(), R.string.server_busy);
							} else {
								ToastUtil.show(getBaseContext(),R.string.check_network);
							}
						} else {
							ToastUtil.show(getBaseContext(), R.string.phone_service_error);
						}
						break;
						
					case 201:
						ToastUtil.show(getBaseContext(),R.string.server_returns_failure);
						break;
					}
					startLogin();
					return;
				}
			});
		}
	};

	private void startLogin() {
		
		startActivity(new Intent(this, SMSLoginActivity.class));
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	private Intent intentw;
	private boolean needSendIntent = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		startTime = System.currentTimeMillis();
		
		intentw = getIntent();
		username = intentw.getStringExtra("username");
		psw = intentw.getStringExtra("psw");
		needSendIntent = false;
		if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(psw)) {
			// Only the part before the first '@' is checked, e.g. "abc@x" sends "abc".
			String str[] = username.split("@");
			String number = str[0];
			APP2SVSrgister.newInstance(this).isRegister( number,this.handler);
		}
		else{
			boolean isnotify = intentw . getBooleanExtra("notify", false);
			LogUtils.wtf("*************loading**************", "notify:"+isnotify);
			if(isnotify){
				initDataWithIntent();
			}
			else{
				initData();
			}
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages and the delayed startMain and startAddDev retries, so nothing is
		// launched after the activity is gone.
		handler.removeCallbacksAndMessages(null);
	
	}

	private void initData() {
		GetDevIDList getDevIDList = new GetDevIDList(this,this,true);
		getDevIDList . execute();
		
		new PushManage().executeBindPush(this,JPushInterface.getRegistrationID(this));
	}
	
	/**
	 * Same as initData, but it marks that the notification extras must be forwarded once
	 * MainActivity starts.
	 */
	private void initDataWithIntent() {
		GetDevIDList getDevIDList = new GetDevIDList(this,this,true);
		getDevIDList . execute();
		
		needSendIntent = true;
		new PushManage().executeBindPush(this,JPushInterface.getRegistrationID(this));
	}
	
	

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Runs the token request on a new thread and reports back only through handler, which moves
	 * the result to the UI thread.
	 */
	private void VerifyUserPsw(final String username, final String psw) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				CSSApi.clearCache(getBaseContext());
				HttpUtils.newInstance(getBaseContext()).nullCssApi();
				HttpUtils setUserInfo = HttpUtils.newInstance(getBaseContext()).SetUserInfo(username, psw);
				CSSResult<Integer,String> cssResult = setUserInfo.getToken();
				if(cssResult.getStatus().intValue() == 200)
				{
					if(cssResult.getResp()!= null)
					{					
						try {
							JSONObject  jsonObject = new JSONObject(cssResult.getResp());
							String userid = jsonObject.optString("token");
							// A token counts as valid only when it is longer than 11 characters.
							// An empty or shorter token, a null body or unparsable JSON all give
							// 201.
							if(!"".equals(userid) ){
								if(userid != null && userid.length() >11){
									logoinissuccessful = true;
									reportcode = 200;
								}
								else{
									reportcode = 201;
									logoinissuccessful = false;
								}
							}else{
								reportcode = 201;
								logoinissuccessful = false;
							}
						} catch (JSONException e) {
							reportcode = 201;
							logoinissuccessful = false;
							e.printStackTrace();
						}	
					}else{
						reportcode = 201;
						logoinissuccessful = false;
					}				
					
				}else{	
					if(cssResult.getStatus().intValue()  == -1)
					{
						logoinissuccessful = false;
						reportcode = -1;
						}
					else if(cssResult.getStatus().intValue()  == 400)
					{
						logoinissuccessful = false;
						reportcode = 400;
						}
					else if(cssResult.getStatus().intValue()  == 401)
					{
						logoinissuccessful = false;
						reportcode = 401;
						}
					else
					{
						// Any other status is passed through unchanged, so the handler shows a
						// toast only for codes it knows before returning to login.
						reportcode = cssResult.getStatus().intValue();
					}
				}
				
				if(logoinissuccessful)
				{
					// isNewLogin is stored only on success, and before the message is posted.
					SPUtils.put(LoadingActivity.this, "isNewLogin", true);
					System.out.println(" SPUtils.ISLOGIN");
				}
				Message msg = new Message();
				msg.what = reportcode;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	
	@Override
	public void onResult(int report, String result) {
		if (report == 200) {
			if (result != null) {
				String username = SPUtils.getAccountString(this, "_userI");
				String deviceid = SPUtils.getCurrentDeviceId(this,username);
				// result.contains is a substring match: the saved device stays current when its id
				// appears anywhere in the response. Otherwise the first entry of DevListUtil's
				// list is used, or the add-device screen opens when that list is empty.
				if (!"".equals(deviceid) && result.contains(deviceid)) {
					BearApplication.getInstance().setCurrentDevice(deviceid);
					startMain();
				} else {
					ArrayList<HashMap<String, String>> mlist = DevListUtil . getInstance() . getDevList();
					if (mlist.size() == 0) {
						startAddDev();
					} else {
						HashMap<String, String> itemdata = mlist.get(0);
						BearApplication.getInstance().setCurrentDevice(itemdata.get("id"));
						startMain();
					}
				}
			} else {
				ToastUtil.show(this, R.string.get_data_fail);
				startLogin();
			}
		}
		else if(report == -1){
			ToastUtil.show(this, R.string.check_net);
			startLogin();
		}
		else {
			ToastUtil.show(this, R.string.get_data_fail);
			startLogin();
		}
	}

	private void startMain() {
		// Keeps the splash up at least two seconds. For example, a result at 500 ms reschedules
		// for 2500 ms, where the elapsed time exceeds 2000 and the launch proceeds.
		if (System.currentTimeMillis()-startTime > 2000) {
			UserHeadIconUtils.newInstance(this).doRandom();
			Intent intent = new Intent(this, MainActivity.class);
			intent.setClass(this, MainActivity.class);
			
			LogUtils.wtf("*************loading**************", "needSendIntent:"+needSendIntent);
			if(needSendIntent)
			{
				Bundle bundle = intentw.getExtras();
				String pid = bundle.getString("pid");
				// Makes the notification's pid current when it differs from
				// BearApplication.deviceId, so MainActivity starts with that device selected.
				if(!BearApplication.deviceId.equals(pid))
				{
					BearApplication.getInstance().setCurrentDevice(pid);
				}
				String action = intentw.getAction();
				// Passes notify=true, the original action and all original extras on to
				// MainActivity.
				intent.putExtra("notify",true);
				 intent.setAction(action);
				 intent.putExtras(bundle);
				 
				 LogUtils.wtf("startMain", "action:"+action+"*******************"+bundle.toString());
			}
			
			startActivity(intent);
			finish();
		} else {
			handler.postDelayed(new Runnable() {
				public void run() {
					startMain();
					return;
				}
			}, 2000);
			return;
		}
	}

	private void startAddDev() {
		// Same two-second minimum as startMain. The type extra carries this class's simple name to
		// AddNewDeviceActivity.
		if (System.currentTimeMillis() - startTime > 2000) {
			Intent intent = new Intent(this, AddNewDeviceActivity.class);
			intent.putExtra("type", LoadingActivity.class.getSimpleName());
			startActivity(intent);
			finish();
		} else {
			handler.postDelayed(new Runnable() {
				public void run() {
					startAddDev();
					return;
				}
			}, 2000);
			return;
		}
	}

}

/*
 * Splash screen that checks server host settings on a worker thread, then, back on the UI thread,
 * schedules navigation through the handler after TIME milliseconds unless the activity has been
 * destroyed. into reads stored preferences to choose the destination: SpanlishActivity on first
 * launch, MainActivity with the stored account and password when a login is recorded, and
 * SMSLoginActivity otherwise. onDestroy drops pending handler messages and raises the static
 * isWelcomAtyFinished flag.
 */
package linktop.bw.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.example.kidproject.R;
import com.linktop.API.CSSApi;
import com.linktop.oauth.MiscUtil;
import com.umeng.analytics.MobclickAgent;

import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.common.UserHeadIconUtils;

@TargetApi(19)
public class WelcomeActivity extends Activity {
	private View view;
	/**
	 * Delay in milliseconds between the host check finishing and the next screen starting.
	 */
	private static int TIME = 2100;// 启动页 持续时间
	private boolean first;//是不是新用户
	private String value;//之前用户的用户名
	private boolean logoin=false;//是否已经登录
	private boolean checkExpireTime;
	private boolean isDestory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status bar is applied only on API 19 exactly.
		if (Build.VERSION.SDK_INT==Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		view = View.inflate(this, R.layout.activity_welcome, null);
		setContentView(view);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		MobclickAgent.setDebugMode(true);
		MobclickAgent.setSessionContinueMillis(1000);
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		// 后台线程获取服务器地址，完成后跳转
		getHost$Ports();
		// into runs synchronously here, while the worker's UI callback is queued behind onCreate,
		// so the fields it sets are ready before navigation reads them.
		into();
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/**
	 * 防止内存泄露
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this handler's messages, including the delayed navigation posted by leaveWelcomeAct.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		isWelcomAtyFinished = true;
		isDestory = true;
	}
	private void into() {
		//是否是新用户第一次启动
		first = (Boolean) SPUtils.get(this, "isNewFirst_1", true);
		//获取之前登录的用户名
		value = SPUtils.getAccountString(this, "_userI").split("@")[0];
		LogUtils.e("WelcomeActivity","value:"+value);
		//获取之前这个用户名是不是登录过
		if (!"".equals(value)) {
			logoin = (Boolean) SPUtils.get(this, "isNewLogin", false);
		} else {
			logoin = false;
		}
		LogUtils.e("WelcomeActivity","logoin:"+logoin);
	}


	/*
	* 离开welcome界面
	* */
	private void leaveWelcomeAct() {
		handler.postDelayed(new Runnable() {

			private Intent intent;

			@Override
			public void run() {
				if (first) {
					intent = new Intent(WelcomeActivity.this,
							SpanlishActivity.class);
				} else {
					if (logoin) {
						UserHeadIconUtils.newInstance(WelcomeActivity.this).doRandom();
						if ("".equals(value)) {
							intent = new Intent(WelcomeActivity.this,
									MainActivity.class);
							intent.putExtra("user", value);
						} else {
							intent = new Intent(WelcomeActivity.this,
									MainActivity.class);
							String username = SPUtils.getAccountString(WelcomeActivity.this, "_userI");
							String userNum = MiscUtil.getNumber(username);
							// The password is stored under a key built from the account number
							// plus "_passW".
							String psw = SPUtils.getAccountString(WelcomeActivity.this, userNum+"_passW");
							intent.putExtra("username", username);
							intent.putExtra("psw", psw);
						}
					} else {
						intent = new Intent(WelcomeActivity.this,
								SMSLoginActivity.class);
					}
				}
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				finish();
			}
		}, TIME);
	}
	boolean stopThere = false;

	private void getHost$Ports() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				stopThere = true;
				checkExpireTime = CSSApi.checkHostports(getBaseContext());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Navigation is scheduled only while the activity is alive.
						if(checkExpireTime){
                            if(!isDestory) leaveWelcomeAct();
							stopThere = false;
						}else if(!isDestory){
							leaveWelcomeAct();
						}
					}
				});
			}
		}).start();
	}
	@SuppressLint("HandlerLeak") private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// What 0 only raises stopThere, and what 2 schedules the same delayed navigation.
			switch(msg.what){
			case 0:
				stopThere = true;
				break;
			case 2:
				leaveWelcomeAct();
			}
		}
	};
	/**
	 * Raised in onDestroy and not reset to false in this class.
	 */
	public static boolean isWelcomAtyFinished = false;
}

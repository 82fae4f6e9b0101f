/*
 * Shows and edits the settings of one watch device at a time, picked from the shared device list,
 * and lets the user step to the previous or next device. onResume reloads the list and the device
 * index through initData, and setCurrentDevInfos fills the views and fields that the click
 * handlers then read. Commands reach the watch in one of two ways: through network tasks, or as
 * SMS text when the device is bound and its profile command value is 0. SMS send and delivery
 * results come back through sendSmsResult. Unbind and unfollow run on a worker pool and report
 * through mHandler, which prunes the shared lists and closes the screen with a result code.
 */
package linktop.bw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.kidproject.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import linktop.bw.broadcast.SleepSetReceiver;
import linktop.bw.broadcast.SmsResultReceiver;
import linktop.bw.fragment.RealTimeTrackFragment;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.BottomWindow;
import linktop.bw.uis.ShSwitchView;
import linktop.bw.uis.ToastUtil;

import utils.common.DelDevInfo;
import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.common.NotifyUtils;
import utils.common.SPUtils;
import utils.common.TelUtils;
import utils.common.TextSpanUtls;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.HttpUtils;
import utils.nets.RemoteShutdown;
import utils.nets.SelectTimeModeTask;
import utils.nets.UnBindDeviceRunnable;
import utils.nets.UploadDevInfoRunnable;
import utils.objects.Device;
import utils.objects.ProfileBean;

@SuppressLint({ "InflateParams", "HandlerLeak" })
/**
 * 设备管理
 * 
 */
public class DevManageActivity extends BaseActivity implements OnClickListener,
		SmsResultReceiver.OnSmsResult {

	// Values stored in sendTag before a command, so that sendSmsResult can tell a power-off reply
	// from a time-format reply.
	private static final String TAG_POWER_OFF = "power_off";
	private static final String TAG_TIME_FORMAT = "time_format";
	// Put under "tag" in every SMS bundle; sendSmsResult ignores results whose tag differs.
	public static final String SMS_TAG = "devmanage";
	// Result code set when the current device at exit differs from comingPid; 21 below is set
	// after an unbind or unfollow.
	public static final int CHANGE_AVA = 20;
	public static final int UNBINDE_DEV = 21;

	private TextView dev_manage_who, dev_manage_time, tv_sleeping_mode,
			dev_manage_name;

	private ImageView dev_manage_left, dev_manage_right;

	private ShSwitchView dev_manage_voice, dev_manage_vibrate,
			dev_manage_line;

	private Button dev_manage_unbind;

	private String currentId;

	private ArrayList<String> pidList;

	private HashMap<String, Device> deviceMap;

	// Index into pidList of the device being shown; the left and right clicks move it by one,
	// staying between 0 and size minus 1.
	private int position;

	private View dev_manage_shutdown, dev_manage_sleeping, dev_change_volume,
			view_anchor;

	private SleepSetReceiver receiver;

	private SmsResultReceiver mSmsResultReceiver;

	// True for a bound device, false for one that is only followed. It picks the unbind or
	// unfollow wording and whether the sleep and shutdown rows show, and it is passed to
	// UnBindDeviceRunnable.
	private boolean isBindDev;

	private String account, nameOfKid, relation, devID, simCode;

	private Device devInfo;

	// Current device id captured in onCreate; on exit it is compared with the current id to decide
	// whether to set CHANGE_AVA.
	private String comingPid;

	/** 当前设备是否是可以发送短信指令 **/
	private boolean isCmdSMS = false;

	// Reset to empty once the matching send or delivery result has been handled.
	private String sendTag = "";

	/** 免打扰模式 **/
	private int mode;
	/** 休眠时间 **/
	private String inTime, isToday, outTime;

	// Receives the unbind result. Message what 7 carries the server code under "unbindDevice" and
	// the device id under "unbindDevId", with arg1 0 for unbind and 1 for unfollow. Only code 200
	// counts as success; any other code shows the failure toast that matches arg1.
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 7:
				// 根据返回成功码回来
				int unbindDevice = msg.getData().getInt("unbindDevice");

				// _id
				String unbindDevId = msg.getData().getString("unbindDevId");

				if (unbindDevice == 200) {
					if (msg.arg1 == 0) {
						unbindDeviceSuccess(unbindDevId);
					} else if (msg.arg1 == 1) {
						unfollowSuccess(unbindDevId);
					}
				} else {
					if (msg.arg1 == 0) {
						ToastUtil.show(DevManageActivity.this, "解绑失败");
					}

					if (msg.arg1 == 1) {
						ToastUtil.show(DevManageActivity.this, "取消关注失败");
					}
				}
				// Dismissed on every outcome, because the progress dialog is posted 2000 ms after
				// the request starts; a post still pending is removed first.
				removeCallbacksAndMessages(null);
				dismissProgressDialog();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_dev_manage);

		// Registering here lets AdapterUpdate close this screen along with the others through
		// finishActivities when the last device is removed.
		BearApplication.getInstance().activities.add(this);
		comingPid = BearApplication.deviceId;

		initToolbar();
		initUI();
		initBroadcast();
	}

	/**
	 * 创建广播接收者
	 */
	private void initBroadcast() {

		receiver = new SleepSetReceiver(DevManageActivity.this);

		IntentFilter filter = receiver.getFilter();

		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only once, so changes made in the sleep, relation or device
		// info screens show on return.
		initData();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are registered during onCreate (the SMS one inside initUI), so both are
		// unregistered here.
		unregisterReceiver(mSmsResultReceiver);
		unregisterReceiver(receiver);
		// Drops a pending progress-dialog post so it cannot run after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void initToolbar() {
		setToolbar(-1, -11, "default", new OnClickListener() {
			public void onClick(View v) {
				// The back arrow uses the same exit rule as the back key: if the user stepped to
				// another device here, the caller gets CHANGE_AVA.
				if (!BearApplication.deviceId.equals(comingPid))
					setResult(CHANGE_AVA);
				finish();

			}
		});
		setToolbar(0, 0, getString(R.string.devmanage), null);
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		tv_sleeping_mode = (TextView) findViewById(R.id.tv_sleeping_mode);
		dev_manage_name = (TextView) findViewById(R.id.dev_manage_name);
		dev_manage_left = (ImageView) findViewById(R.id.dev_manage_left);
		dev_manage_right = (ImageView) findViewById(R.id.dev_manage_right);
		dev_manage_who = (TextView) findViewById(R.id.dev_manage_who);
		dev_manage_time = (TextView) findViewById(R.id.dev_manage_time);
		dev_manage_voice = (ShSwitchView) findViewById(R.id.dev_manage_voice);
		dev_manage_vibrate = (ShSwitchView) findViewById(R.id.dev_manage_vibrate);
		dev_manage_line = (ShSwitchView) findViewById(R.id.dev_manage_line);
		dev_manage_sleeping = findViewById(R.id.dev_manage_sleeping);
		dev_manage_shutdown = findViewById(R.id.dev_manage_shutdown);
		dev_change_volume = findViewById(R.id.dev_change_volume);
		view_anchor = findViewById(R.id.view_anchor);

		dev_manage_unbind = (Button) findViewById(R.id.dev_manage_unbind);

		findViewById(R.id.dev_layout_who).setOnClickListener(this);
		findViewById(R.id.dev_manage_code).setOnClickListener(this);
		findViewById(R.id.dev_time_layout).setOnClickListener(this);

		dev_manage_left.setOnClickListener(this);
		dev_manage_right.setOnClickListener(this);
		dev_manage_shutdown.setOnClickListener(this);
		dev_manage_sleeping.setOnClickListener(this);
		dev_change_volume.setOnClickListener(this);

		dev_manage_unbind.setOnClickListener(this);

		dev_manage_voice.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			public void onSwitchStateChange(boolean isOn) {
				// Turning voice on plays a sample through NotifyUtils; turning it off only stores
				// the value. These switch values are stored per account, so they stay the same
				// when stepping to another device.
				if (isOn) {
					NotifyUtils.voice(getBaseContext());
				}
				SPstore("voice", isOn);
			}
		});
		dev_manage_vibrate.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			public void onSwitchStateChange(boolean isOn) {
				if (isOn) {
					// "vibrate" is stored as true before the sample vibration, then stored again
					// with isOn.
					SPstore("vibrate", true);
					long[] pattern = { 100, 200, 100, 200 };
					NotifyUtils.Vibrate(getBaseContext(), pattern, false);
				}
				SPstore("vibrate", isOn);
			}
		});
		dev_manage_line.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChange(boolean isOn) {
				int strRes = isOn ? R.string.open_trajectory : R.string.close_trajectory;
				SPstore("trajectory", isOn);
				ToastUtil.show(DevManageActivity.this, strRes);
			}
		});

		/** 注册sms广播 **/
		mSmsResultReceiver = new SmsResultReceiver();
		mSmsResultReceiver.setOnSendSmsResultListener(this);
		IntentFilter filter = mSmsResultReceiver.getIntentFilter();
		registerReceiver(mSmsResultReceiver, filter);

	}

	private void initData() {
		currentId = BearApplication.deviceId;
		// These are the same list and map objects that DevListUtil holds, so removals in
		// AdapterUpdate change the shared data too.
		pidList = DevListUtil.getInstance().pidList;
		deviceMap = DevListUtil.getInstance().deviceMap;

		// There is no break, so if the id appears twice the last match wins. If the id is absent,
		// position keeps its previous value, which is 0 on the first call.
		for (int i = 0; i < pidList.size(); i++) {
			if (pidList.get(i).equals(currentId)) {
				position = i;
			}
		}
		setCurrentDevInfos(position);
	}

	private void setCurrentDevInfos(int pos) {
		// An empty list leaves every view as it was.
		if (null == pidList || pidList.size() == 0)
			return;
		String newDevID = pidList.get(pos);
		// A device id with no entry in deviceMap shows a loading toast and returns before devID or
		// the current device change.
		if (null == deviceMap.get(newDevID) || null == newDevID || "".equals(newDevID)) {
			ToastUtil.show(this, "正在努力搬运数据中...");
			return;
		}
		devID = newDevID;
		BearApplication.getInstance().setCurrentDevice(devID);
		devInfo = deviceMap.get(pidList.get(pos));
		nameOfKid = devInfo.getNameOfKid();
		account = SPUtils.getAccountString(this, "_userI");
		/** 获取该设备类型 **/
		isBindDev = BearApplication.getInstance().isBindDev(devID);
		/** 获取该设备追踪关系 **/
		relation = SPUtils.getUserNDevRelation(this, account, devID, "家长");

		ProfileBean profile = BearApplication.getInstance().getProfile(devID);

		// A missing profile gives -1, so such a device never uses SMS commands.
		int profi_cmd = profile == null ? -1 : profile.getCmd();

		// SMS mode needs both a bound device and a profile command value of 0. Only then is the
		// volume row shown, because volume changes exist only as SMS commands.
		if (isBindDev && profi_cmd == 0) {
			isCmdSMS = true;
			dev_change_volume.setVisibility(View.VISIBLE);
		} else {
			isCmdSMS = false;
			dev_change_volume.setVisibility(View.GONE);
		}

		// With no profile, simCode keeps the value from the device shown before, and that value is
		// still copied to BearApplication.simCode.
		if (null != profile) {
			// The phone number is preferred and the tid is the fallback.
			String tel = profile.getTel();
			if (null == tel || "".equals(tel)) {
				simCode = profile.getTid();
			} else {
				simCode = tel;
			}
		}
		BearApplication.simCode = simCode;

		LogUtils.e("---DevManage", "devID: " + devID + " ,currentId: " + currentId + " ,account: "
				+ account + " ,relation" + relation + ", nameOfKid: " + nameOfKid + ", simCode: "
				+ simCode);

		if (isBindDev) {
			/** 睡眠模式是否设置 **/
			dev_manage_sleeping.setVisibility(View.VISIBLE);
			dev_manage_sleeping.setVisibility(View.VISIBLE);
			dev_manage_shutdown.setVisibility(View.VISIBLE);
			dev_manage_unbind.setText("解除绑定");
		} else {
			dev_manage_sleeping.setVisibility(View.GONE);
			dev_manage_sleeping.setVisibility(View.GONE);
			dev_manage_shutdown.setVisibility(View.GONE);
			dev_manage_unbind.setText("解除关注");
		}

		// A null name falls back to "宝贝"; the relation defaults to "家长" when none is stored.
		dev_manage_name.setText(null == nameOfKid ? "宝贝" : nameOfKid);
		dev_manage_who.setText(relation);

		/** 设置上下个设备按钮状态 **/
		setIConSrc(pos);

		/** 设置按钮选择 **/
		boolean isvibrate = SPUtils.getSysSetting(this, account, "vibrate");
		boolean isvoice = SPUtils.getSysSetting(this, account, "voice");
		boolean istrajectory = SPUtils.getSysSetting(this, account, "trajectory");
		dev_manage_voice.setOn(isvoice);
		dev_manage_vibrate.setOn(isvibrate);
		dev_manage_line.setOn(istrajectory);

		String timeFormat = devInfo.getTimeFormat();
		// Any value other than "12", including null, shows the 24-hour label.
		if ("12".equals(timeFormat)) {
			dev_manage_time.setText(R.string.time_12);
		} else {
			dev_manage_time.setText(R.string.time_24);
		}
		/** 校验睡眠设置模式 **/
		isSetSleeping();
	}

	/***
	 * 初始化睡眠模式的数据
	 */
	public void initSleepMessage() {
		// Sources are tried in order: the sleep mode saved locally for devID, then the device's
		// own sleep time when the saved value is null or "0", then a built-in default.
		String str = SPUtils.getSleepMode(this, devID);
		if (str == null || "0".equals(str)) {
			str = devInfo.getSleepTime();
		}
		if (str == null || "".equals(str)) {
			str = "3-22:00-次日-06:00-0";
		}
		// The string needs at least four dash-separated parts with a numeric first part, or the
		// indexing or Integer.valueOf below throws. The default splits into mode 3, inTime
		// "22:00", isToday "次日" and outTime "06:00"; the fifth part is not read.
		String[] split = str.split("-");

		mode = Integer.valueOf(split[0]);
		inTime = split[1];
		isToday = split[2];
		outTime = split[3];
		/** 免打扰模式 **/
		if (mode == 2) {
			String today = "";
			if (!"今日".equals(isToday)) {
				today = isToday;
			}
			SpannableStringBuilder spanString = TextSpanUtls.getSpanString(inTime + "-" + today
					+ outTime, today, 0, 10);
			tv_sleeping_mode.setText(spanString);
		} else if (mode == 1) {
			tv_sleeping_mode.setText("从不休眠");
		} else {
			tv_sleeping_mode.setText("默认");
		}
	}

	/***
	 * 刷新睡眠模式的显示
	 */

	public void isSetSleeping() {
		initSleepMessage();
	}

	// Both arrows are reset to active, then greyed at the ends. With three devices, pos 0 greys
	// the left arrow, pos 2 greys the right one, and pos 1 keeps both active; with one device both
	// are grey.
	private void setIConSrc(int pos) {
		dev_manage_left.setImageResource(R.drawable.icon_left);
		dev_manage_right.setImageResource(R.drawable.icon_right);
		if (pos - 1 < 0)
			dev_manage_left.setImageResource(R.drawable.icon_left_empty);
		if (pos + 1 >= pidList.size())
			dev_manage_right.setImageResource(R.drawable.icon_right_empty);
		if (pos > 0 && pos + 1 < pidList.size()) {
			dev_manage_left.setImageResource(R.drawable.icon_left);
			dev_manage_right.setImageResource(R.drawable.icon_right);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dev_manage_left:
			// Switching devices is refused while RealTimeTrackFragment reports a command in
			// progress.
			if (RealTimeTrackFragment.isStartCmd()) {
				ToastUtil.show(this, "命令正在执行，请稍后切换");
				return;
			}
			if (pidList.size() != 0 && position - 1 >= 0) {
				position--;
				setCurrentDevInfos(position);
			}
			break;
		case R.id.dev_manage_right:
			if (RealTimeTrackFragment.isStartCmd()) {
				ToastUtil.show(this, "命令正在执行，请稍后切换");
				return;
			}
			if (pidList.size() != 0 && position + 1 < pidList.size()) {
				position++;
				setCurrentDevInfos(position);
			}
			break;
		case R.id.dev_layout_who:// 设置绑定关系
			SetRelation();
			break;
		case R.id.dev_time_layout:// 时间选择
			// sendTag is set before the window opens, so the SMS result handler knows which reply
			// to expect.
			sendTag = TAG_TIME_FORMAT;
			SelectTimeMode();
			break;
		case R.id.dev_manage_code:// 查看设备信息
			startActivity(new Intent(this, DeviceInfosActivity.class));
			break;
		case R.id.dev_change_volume:// 设置音量大小
			showVolumeWindow();
			break;
		case R.id.dev_manage_shutdown:// 关机
			sendTag = TAG_POWER_OFF;
			Shutdown();
			break;
		case R.id.dev_manage_sleeping:// 睡眠模式
			Intent intent = new Intent(this, SleepingModeActivity.class);
			// The sleep fields parsed by initSleepMessage are passed on, so the next screen starts
			// from the current setting.
			intent.putExtra("mode", mode);
			intent.putExtra("intime", inTime);
			intent.putExtra("isToday", isToday);
			intent.putExtra("outtime", outTime);
			startActivity(intent);
			break;
		case R.id.dev_manage_unbind:// 解除设备绑定
			UnbindDev();
			break;
		}
	}

	/**
	 * 解绑或者取消关注设备对话框
	 */
	private void UnbindDev() {
		final BaseDialog baseDialog = new BaseDialog(DevManageActivity.this);
		if (isBindDev) {
			baseDialog.setTitle("解除绑定");
		} else {
			baseDialog.setTitle("解除关注");
		}
		baseDialog.setMessage("即将清除所有与宝贝的手表绑定的号码和数据，请谨慎操作!");
		baseDialog.setPositiveButton(new OnClickListener() {
			@Override
			public void onClick(View arg0) {// 确定按钮逻辑
				// Unbinds when isBindDev is true and unfollows otherwise; the result comes back as
				// message 7 on mHandler.
				UnBindDeviceRunnable runnable = new UnBindDeviceRunnable(DevManageActivity.this,
						isBindDev, devID, mHandler);
				EventHandlingPoolUtils.newInstance().execute(runnable);
				baseDialog.dismiss();
				mHandler.postDelayed(new Runnable() {
					public void run() {
						showProgressDialog("解绑中...", false);
					}
				}, 2000);
			}
		});
	}

	// Steps run in this order: the local record is deleted, the device list is requested again,
	// and the whitelist flag is cleared. A Device with its personal fields set to null and time
	// format "24" is then uploaded for devID, and the shared lists are pruned in AdapterUpdate.
	protected void unbindDeviceSuccess(String devID) {
		// 先本地数据库删除绑定的信息
		DelDevInfo.del(this, devID);

		// 后刷新设备列表信息
		HttpUtils.newInstance(this).deviceList();

		/** 清除白名单信息 **/
		SPUtils.setWhiteList(this, devID, false);

		String currentID = BearApplication.deviceId;
		LogUtils.e("--DevManage--", "unbindDevId: " + devID + ", currentID: " + currentID);
		ToastUtil.show(this, "解绑成功");
		Device.Builder builder = new Device.Builder(DevManageActivity.this, devID);
		Device device = builder.admin(null).birthday(null).grade(null).
				nameOfKid(null).qrCode(null).receipt(null).sex(null).
				timeFormat("24").build();

		EventHandlingPoolUtils.newInstance().execute(new UploadDevInfoRunnable(this, device, null));

		AdapterUpdate(devID, currentID);
	}

	// Works like unbindDeviceSuccess, but it neither clears the whitelist nor uploads a reset
	// record.
	protected void unfollowSuccess(String devID) {
		// 先本地数据库删除绑定的信息
		DelDevInfo.del(this, devID);

		// 后刷新设备列表信息
		HttpUtils.newInstance(this).deviceList();

		String currentID = BearApplication.deviceId;
		LogUtils.e("--DevManage--", "unbindDevId: " + devID + ", currentID: " + currentID);
		ToastUtil.show(this, "取消关注");
		AdapterUpdate(devID, currentID);
	}

	private void AdapterUpdate(String unbindDevId, String currentID) {
		pidList.remove(unbindDevId);
		deviceMap.remove(unbindDevId);

		// If the removed device was the current one and others remain, the first remaining device
		// becomes current.
		if (pidList.size() > 0 && unbindDevId.equals(currentID)) {
			BearApplication.getInstance().setCurrentDevice(pidList.get(0));
		}

		// When no device remains, the add-device screen opens with type set to LoadingActivity's
		// simple name, and every registered activity, this one included, is finished.
		if (null != pidList && pidList.size() == 0) {
			// 如果设备列表等于0， 跳到添加新设备
			startActivity(new Intent(DevManageActivity.this, AddNewDeviceActivity.class).putExtra(
					"type", LoadingActivity.class.getSimpleName()));
			BearApplication.getInstance().finishActivities();
		}

		DevListUtil.getInstance().refresh(this, false);

		// After a successful unbind or unfollow the caller always gets UNBINDE_DEV (21), and this
		// screen closes.
		setResult(UNBINDE_DEV);
		finish();
	}

	/**
	 * 选择12/24的时间格式
	 */
	private void SelectTimeMode() {

		final BottomWindow bottomWindow = new BottomWindow(DevManageActivity.this);
		bottomWindow.setOneItem("24小时", new OnClickListener() {
			public void onClick(View v) {
				// In SMS mode the user confirms first and "TIME_FORMAT:24" is sent. Otherwise
				// SelectTimeModeTask sets 24 over the network and is given the label and devInfo
				// to update.
				if (isCmdSMS) {
					showPromptDialog("24");
				} else {
					LogUtils.e("---Dev_SelectTimeMode", isCmdSMS + " " + "24");
					new SelectTimeModeTask(DevManageActivity.this, devID, 24, dev_manage_time,
							devInfo).execute();
				}
				bottomWindow.dismiss();
			}
		});

		bottomWindow.setTwoItem("12小时", new OnClickListener() {
			public void onClick(View v) {
				if (isCmdSMS) {
					showPromptDialog("12");
				} else {
					LogUtils.e("---SelectTimeMode", isCmdSMS + " " + "12");
					new SelectTimeModeTask(DevManageActivity.this, devID, 12, dev_manage_time,
							devInfo).execute();
				}
				bottomWindow.dismiss();
			}
		});
		bottomWindow.show(dev_manage_time, 0);
	}

	/**
	 * sms模式下弹出对话框
	 * 
	 * @param timeFormat
	 */
	private void showPromptDialog(final String timeFormat) {
		final BaseDialog baseDialog = new BaseDialog(this);
		baseDialog.setTitle(R.string.comment);
		baseDialog.setMessage(R.string.time_format_warn);
		baseDialog.setPositiveButton(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The text sent to the watch, such as "TIME_FORMAT:12". timeFormat also goes in
				// the bundle as "tf", so the result handler knows which format was sent.
				final String msg = "TIME_FORMAT:" + timeFormat;
				sendCodeBySms(msg, timeFormat);
				baseDialog.dismiss();
			}
		});
	}

	/**
	 * 更改监护关系
	 */
	private void SetRelation() {
		Intent intent = new Intent(this, SetRelationActivity.class);
		intent.putExtra("devid", devID);
		// 传递当然绑定关系给下个界面
		intent.putExtra("relation", relation);
		intent.putExtra("typeIntent", "back");
		startActivity(intent);
	}

	/**
	 * 设置音量大小
	 */
	private void showVolumeWindow() {
		final BottomWindow bottomWindow = new BottomWindow(this);
		// Volume change is offered only in SMS mode, so both items send text commands:
		// "Volume:Add" or "Volume:Reduce".
		bottomWindow.showNotify(null);
		bottomWindow.setOneItem("增大音量   +", new OnClickListener() {
			public void onClick(View v) {
				String msg = "Volume:Add";
				sendCodeBySms(msg, null);
				bottomWindow.dismiss();
			}
		});
		bottomWindow.setTwoItem("减小音量   -", new OnClickListener() {
			public void onClick(View v) {
				String msg = "Volume:Reduce";
				sendCodeBySms(msg, null);
				bottomWindow.dismiss();
			}
		});
		bottomWindow.show(view_anchor, 0);
	}

	/**
	 * 关机
	 */
	private void Shutdown() {
		final BaseDialog baseDialog = new BaseDialog(this);
		baseDialog.setTitle(R.string.shut_down);
		if (isCmdSMS) {
			baseDialog.setMessage(R.string.shut_down_sms_warn);
		} else {
			baseDialog.setMessage(R.string.shut_down_warn);
		}
		baseDialog.setPositiveButton(new OnClickListener() {
			@Override
			// 关机按钮
			public void onClick(View arg0) {
				// SMS mode sends "POWER_OFF:NOW"; otherwise RemoteShutdown requests the shutdown
				// over the network.
				if (isCmdSMS) {
					String msg = "POWER_OFF:NOW";
					sendCodeBySms(msg, null);
				} else {
					new RemoteShutdown(DevManageActivity.this, devID).execute();
				}
				baseDialog.dismiss();
			}
		});
	}

	/**
	 * 指令发送
	 * 
	 * **/
	public void sendCodeBySms(String msg, String TIME_FORMAT) {
		// The bundle travels with the SMS and comes back in sendSmsResult; "tf" is null for volume
		// and shutdown commands.
		Bundle bundle = new Bundle();
		bundle.putString("tag", SMS_TAG);
		bundle.putString("tf", TIME_FORMAT);
		try {
			LogUtils.e("---sendMsmToWatch", "simCode: " + simCode + "msg: " + msg);
			// An IllegalArgumentException from sending is caught here and reported as a failure;
			// otherwise the "sending" toast is shown.
			TelUtils.sendMsmToWatch(this, simCode, msg, bundle);
		} catch (IllegalArgumentException e) {
			ToastUtil.show(getBaseContext(), "指令发送失败");
			return;
		}
		ToastUtil.show(getBaseContext(), "指令发送中...");
	}

	/**
	 * 用户的个性设置保存在SP中
	 * 
	 * @param type
	 *            button名
	 * @param value
	 */
	private void SPstore(String type, boolean value) {
		// Keys are per account, not per device.
		SPUtils.storeSysSetting(this, account, type, value);
	}

	@Override
	public void sendSmsResult(boolean sendSuccess, String action, Bundle bundle) {
		// Called with action "action_msm_send" once the SMS is sent and "action_msm_delivered"
		// once it is delivered.
		String tag = bundle.getString("tag");
		/*** 判断一下这个广播是不是我发的 **/
		if (SMS_TAG.equals(tag)) {
			if (sendSuccess) {
				if ("action_msm_send".equals(action)) {
					// devInfo is uploaded after any sent command, and its format stays the one it
					// already holds unless sendTag marks a time-format command. Example: after
					// "TIME_FORMAT:12" is sent, the label shows "12小时", 12 is stored for devID and
					// devInfo is uploaded with "12".
					String timeFormat = devInfo.getTimeFormat();
					if (TAG_TIME_FORMAT.equals(sendTag)) {
						timeFormat = bundle.getString("tf");
						if ("12".equals(timeFormat)) {
							dev_manage_time.setText("12小时");
							SPUtils.storeTimeFormat(this, devID, 12);
						} else {
							dev_manage_time.setText("24小时");
							SPUtils.storeTimeFormat(this, devID, 24);
						}
						sendTag = "";
					}
					devInfo.setTimeFormat(timeFormat);

					EventHandlingPoolUtils.newInstance().execute(
							new UploadDevInfoRunnable(this, devInfo, null));
					ToastUtil.show(getBaseContext(), "指令发送成功");
				}
				if ("action_msm_delivered".equals(action)) {
					// A delivery confirms power-off only while sendTag still holds TAG_POWER_OFF;
					// a non-null "tf" marks a time-format command.
					if (TAG_POWER_OFF.equals(sendTag)) {
						ToastUtil.show(getBaseContext(), "手表关机成功");
						sendTag = "";
					}

					if (null != bundle.getString("tf")) {
						ToastUtil.show(getBaseContext(), "时间格式设置成功");
					}
				}
			} else {
				// A failed send or delivery shows the same failure toast whatever the action.
				ToastUtil.show(getBaseContext(), "指令发送失败");
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same exit rule as the toolbar arrow; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!BearApplication.deviceId.equals(comingPid))
				setResult(CHANGE_AVA);
			finish();
		} else {
			return super.onKeyDown(keyCode, event);			
		}
		return false;

	}

}

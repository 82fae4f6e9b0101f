/*
 * Lets the user pick one of three sleep modes for the current device (default, never or custom)
 * and, for custom, a start and end time in half-hour steps on two pairs of wheels. The start and
 * end TextViews are the working copy: the wheels write into them, JudgeTime reads them to label
 * the span as same day, next day or invalid, and SaveDate sends them. Each mode goes out through
 * setSleepModeAsync after a confirm dialog. isSuc then stores the result locally, updates the
 * cached Device and uploads it. Leaving by the back key or the toolbar goes through isChangeInfo,
 * which checks for unsaved custom times.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.kidproject.R;
import com.umeng.analytics.MobclickAgent;

import linktop.bw.broadcast.SleepSetReceiver;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.MyNumberPicker;
import linktop.bw.uis.ToastUtil;

import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.UploadDevInfoRunnable;
import utils.nets.setSleepModeAsync;
import utils.objects.Device;

/**
 * 描述：休眠模式
 * 
 */
public class SleepingModeActivity extends BaseActivity implements
		android.view.View.OnClickListener, setSleepModeAsync.onsetSleepMode {

	/**
	 * Mode codes. The same numbers arrive in the "mode" extra, lead the stored sleep string that
	 * updateMode parses, and are passed to SPUtils.storeSleepMode.
	 */
	private final int DEFAULT = 0;
	private final int NEVER = 1;
	private final int CUSTOM = 2;
	/**
	 * Wheel state for the start (In) and end (Out) time. Once a minute wheel has been moved its
	 * value is 0 or 30, because the minute wheels show only those two labels.
	 */
	protected int InHour = 22;
	protected int InMinute;
	protected int OutHour;
	protected int OutMinute;
	/**
	 * selectMode is the mode shown as selected and decides what isSuc stores. mode is the mode
	 * last loaded from the intent or updateMode, and resetSleepMode falls back to it.
	 */
	private int selectMode;
	private int mode;
	/**
	 * intime and outtime hold "HH:mm" as loaded. They stay null when the intent carries none, and
	 * isChangeInfo then treats the screen as having nothing to save.
	 */
	private String intime, outtime, isToday;
	private String deviceId;
	/**
	 * Set once a save succeeds, so that leaving no longer asks to save.
	 */
	private boolean isSave;

	/**
	 * Labels for minute wheel indices 0 to 7, alternating 30 and 0. Index 0 shows 30 and index 1
	 * shows 0, which InOrOutTime relies on when it positions a wheel.
	 */
	private String[] displayedValues = { "30", "0", "30", "0", "30", "0", "30",
			"0" };
	/** 4个选择位置的图标，包括默认，永不，自定义；两个时间段 */
	private View iv_default, iv_never, iv_custom, layout_custom, layout_intime,
			layout_outtime;

	/** 时间轴上的时间显示，包括开始时间，结束时间，是否次日 */
	private TextView tv_begin, tv_end, tv_time_begin, tv_time_end, tv_tomorrow;

	/**
	 * Start and end wheels: hours 0 to 23, with minutes shown through displayedValues.
	 */
	private MyNumberPicker intime_hours, intime_minute, outtime_hours,
			outtime_minute;

	private Button sleeping_ok;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private SleepSetReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. The views and wheels must exist before initData runs, because
		// whichMode writes the loaded times into the TextViews that JudgeTime later parses.
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_sleeping_mode);
		initUI();
		initWheelView();
		initTitleBar();
		initData();
		initBroadcast();
	}

	private void initUI() {
		iv_default = findViewById(R.id.iv_default);
		iv_never = findViewById(R.id.iv_never);
		iv_custom = findViewById(R.id.iv_custom);

		tv_begin = (TextView) findViewById(R.id.tv_begin);
		tv_end = (TextView) findViewById(R.id.tv_end);
		tv_tomorrow = (TextView) findViewById(R.id.tv_tomorrow);

		// Rows for the three modes. The iv_* check icons show which of them is selected.
		findViewById(R.id.sleeping_default).setOnClickListener(this);
		findViewById(R.id.sleeping_never).setOnClickListener(this);
		findViewById(R.id.sleeping_custom).setOnClickListener(this);

		layout_custom = findViewById(R.id.layout_custom);

		tv_time_begin = (TextView) findViewById(R.id.tv_time_begin);
		tv_time_end = (TextView) findViewById(R.id.tv_time_end);
		sleeping_ok = (Button) findViewById(R.id.sleeping_ok);
		// Hidden until a time panel is opened. Tapping it asks the user to confirm the custom
		// save.
		sleeping_ok.setOnClickListener(this);

		// Tapping the start or end time toggles that time's wheel panel through InOrOutTime.
		findViewById(R.id.sleeping_end).setOnClickListener(this);
		findViewById(R.id.sleeping_begin).setOnClickListener(this);

		layout_intime = findViewById(R.id.layout_intime);

		layout_outtime = findViewById(R.id.layout_outtime);
	}

	private void initBroadcast() {
		// The receiver is given this activity and supplies its own filter.
		receiver = new SleepSetReceiver(this);
		IntentFilter filter = receiver.getFilter();
		registerReceiver(receiver, filter);
	}

	private void initTitleBar() {
		// The listener passed here sends the toolbar's back action through the same unsaved-change
		// check as the back key.
		setToolbar(-1, -11, "default", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isChangeInfo();
			}
		});
		setToolbar(0, 0, getString(R.string.sleep_setting), null);
	}

	private void initData() {
		deviceId = BearApplication.deviceId;
		Intent data = getIntent();
		// If the extras are missing, the mode is DEFAULT and the times are null.
		mode = data.getIntExtra("mode", DEFAULT);
		isToday = data.getStringExtra("isToday");
		intime = data.getStringExtra("intime");
		outtime = data.getStringExtra("outtime");
		whichMode();
	}

	/** 判断改变后的模式 */
	private void whichMode() {

		selectPosition(mode);
		// Only CUSTOM needs times. intime and outtime must then be "HH:mm", or the split and parse
		// throw. For example, "23:30" gives InHour 23 and InMinute 30.
		if (mode == CUSTOM) {
			InHour = Integer.valueOf(intime.split(":")[0]);
			InMinute = Integer.valueOf(intime.split(":")[1]);
			OutHour = Integer.valueOf(outtime.split(":")[0]);
			OutMinute = Integer.valueOf(outtime.split(":")[1]);
			tv_time_begin.setText(intime);
			tv_time_end.setText(outtime);
			tv_tomorrow.setText(isToday);
		}
	}

	public void updateMode() {
		String str = SPUtils.getSleepMode(this, deviceId);
		// A stored value of length 2 or less is treated as nothing stored. Otherwise the parts
		// split on "-" are read in the order mode, start, day label, end, and any later part is
		// ignored.
		if (str.length() > 2) {
			String[] split = str.split("-");
			mode = Integer.valueOf(split[0]);
			intime = split[1];
			isToday = split[2];
			outtime = split[3];
			whichMode();
		}
	}

	@SuppressWarnings("deprecation")
	private void isChangeInfo() {

		// Compares the shown times with the loaded ones. A mismatch counts as unsaved unless a
		// save has already succeeded or no times were loaded.
		boolean sameIntime = tv_time_begin.getText().toString().equals(intime);
		boolean sameOuttime = tv_time_end.getText().toString().equals(outtime);
		if ((sameIntime && sameOuttime) || isSave || (intime == null && outtime == null)) {
			finish();
		} else {

			showExistDilog();
		}

	}

	/** 初始化滚轮的选择 */
	private void initWheelView() {

		// Minute wheels use indices 0 to 7 and show displayedValues, so their real minute comes
		// from getCurValue, not from the index.
		intime_hours = (MyNumberPicker) findViewById(R.id.intime_hour_picker);
		intime_hours.setMinValue(0);
		intime_hours.setMaxValue(23);

		intime_minute = (MyNumberPicker) findViewById(R.id.intime_minute_picker);
		intime_minute.setMinValue(0);
		intime_minute.setMaxValue(7);
		intime_minute.setDisplayedValues(displayedValues);

		intime_hours.setOnScrollListener(new MyNumberPicker.OnScrollListener() {

			@Override
			public void onScrollStateChange(MyNumberPicker view, int scrollState) {

				// The TextView is refreshed from the fields only when the scroll state is 0 or 4.
				// The value-change listeners below update only the fields, so the shown time lags
				// until the wheel reaches one of these states.
				if (scrollState == 0 || scrollState == 4) {
					tv_time_begin.setText(formatTime(InHour, InMinute));
					tv_tomorrow.setText(JudgeTime());
				}
			}
		});
		intime_minute.setOnScrollListener(new MyNumberPicker.OnScrollListener() {

			@Override
			public void onScrollStateChange(MyNumberPicker view, int scrollState) {

				if (scrollState == 0 || scrollState == 4) {
					tv_time_begin.setText(formatTime(InHour, InMinute));
					tv_tomorrow.setText(JudgeTime());
				}
			}
		});
		intime_hours.setOnValueChangedListener(new MyNumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(MyNumberPicker picker, int oldVal,
					int newVal) {
				// JudgeTime parses the TextViews, not InHour, so this label reflects the text as
				// it stood before this change.
				InHour = newVal;
				tv_tomorrow.setText(JudgeTime());
			}
		});

		intime_minute.setOnValueChangedListener(new MyNumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(MyNumberPicker picker, int oldVal,
					int newVal) {
				// The index maps to "30" or "0" through displayedValues, so parsing the shown text
				// gives the minute itself.
				String str = intime_minute.getCurValue();
				int curValue = Integer.valueOf(str);
				InMinute = curValue;

				tv_tomorrow.setText(JudgeTime());
			}
		});
		outtime_hours = (MyNumberPicker) findViewById(R.id.outtime_hour_picker);
		outtime_hours.setMinValue(0);
		outtime_hours.setMaxValue(23);

		outtime_minute = (MyNumberPicker) findViewById(R.id.outtime_minute_picker);
		outtime_minute.setMinValue(0);
		outtime_minute.setMaxValue(7);
		outtime_minute.setDisplayedValues(displayedValues);

		// The end wheels mirror the start wheels, writing OutHour, OutMinute and tv_time_end.
		outtime_hours.setOnScrollListener(new MyNumberPicker.OnScrollListener() {
			@Override
			public void onScrollStateChange(MyNumberPicker view, int scrollState) {

				if (scrollState == 0 || scrollState == 4) {
					tv_time_end.setText(formatTime(OutHour, OutMinute));
					tv_tomorrow.setText(JudgeTime());
				}
			}
		});
		outtime_minute.setOnScrollListener(new MyNumberPicker.OnScrollListener() {
			@Override
			public void onScrollStateChange(MyNumberPicker view, int scrollState) {
				if (scrollState == 0 || scrollState == 4) {
					tv_time_end.setText(formatTime(OutHour, OutMinute));
					tv_tomorrow.setText(JudgeTime());
				}
			}
		});
		outtime_hours.setOnValueChangedListener(new MyNumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(MyNumberPicker picker, int oldVal,
					int newVal) {
				OutHour = newVal;
				tv_tomorrow.setText(JudgeTime());
			}
		});
		outtime_minute.setOnValueChangedListener(new MyNumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(MyNumberPicker picker, int oldVal,
					int newVal) {
				String str = outtime_minute.getCurValue();
				int curValue = Integer.valueOf(str);
				OutMinute = curValue;
				tv_tomorrow.setText(JudgeTime());
			}
		});
	}

	/**
	 * true为开始时间
	 * 
	 * @param flag
	 */
	private void InOrOutTime(boolean flag) {

		// Parses the shown time back into the wheels and fields, toggles the tapped panel and
		// hides the other one. The OK button follows the tapped panel's visibility. For example, a
		// begin text of "22:30" sets the hour wheel to 22 and the minute wheel to index 0, which
		// shows 30.
		int curHours;
		int curMinutes;
		if (flag) {// 开始时间
			String[] split = tv_time_begin.getText().toString().split(":");
			LogUtils.e("---Sleeping", "BEGIN_split: " + split[0] + ":"
					+ split[1]);
			curHours = Integer.valueOf(split[0]);
			curMinutes = Integer.valueOf(split[1]);
			// isShown is true only while the panel and all its ancestors are visible, so a second
			// tap closes the panel.
			if (layout_intime.isShown()) {
				sleeping_ok.setVisibility(View.GONE);
				layout_intime.setVisibility(View.GONE);
			} else {
				sleeping_ok.setVisibility(View.VISIBLE);
				layout_intime.setVisibility(View.VISIBLE);
			}
			layout_outtime.setVisibility(View.GONE);
			// Highlights the start labels and returns the end labels and the day label to black.
			tv_begin.setTextColor(getResources().getColor(R.color.yellow2));
			tv_time_begin.setTextColor(getResources()
					.getColor(R.color.yellow2));
			tv_time_end.setTextColor(getResources().getColor(R.color.black));
			tv_end.setTextColor(getResources().getColor(R.color.black));
			tv_tomorrow.setTextColor(getResources().getColor(R.color.black));
			intime_hours.setValue(curHours);
			InHour = curHours;
			InMinute = curMinutes;
			// Any minute other than 30 is placed on index 1, which shows 0.
			if (curMinutes == 30) {
				intime_minute.setValue(0);
			} else {
				intime_minute.setValue(1);
			}
		} else {// 结束时间
			String[] split = tv_time_end.getText().toString().split(":");
			LogUtils.e("---Sleeping", "END_split: " + split[0] + ":" + split[1]);
			curHours = Integer.valueOf(split[0]);
			curMinutes = Integer.valueOf(split[1]);
			// Same steps for the end time, except that here the day label is highlighted together
			// with the end labels.
			layout_intime.setVisibility(View.GONE);
			if (layout_outtime.isShown()) {
				sleeping_ok.setVisibility(View.GONE);
				layout_outtime.setVisibility(View.GONE);
			} else {
				sleeping_ok.setVisibility(View.VISIBLE);
				layout_outtime.setVisibility(View.VISIBLE);
			}
			tv_begin.setTextColor(getResources().getColor(R.color.black));
			tv_time_begin.setTextColor(getResources().getColor(R.color.black));
			tv_time_end.setTextColor(getResources()
					.getColor(R.color.yellow2));
			tv_end.setTextColor(getResources().getColor(R.color.yellow2));
			tv_tomorrow.setTextColor(getResources().getColor(R.color.yellow2));
			outtime_hours.setValue(curHours);
			OutHour = curHours;
			OutMinute = curMinutes;
			if (curMinutes == 30) {
				outtime_minute.setValue(0);
			} else {
				outtime_minute.setValue(1);
			}
		}

	}

	private String formatTime(int hour, int minute) {
		// Zero-pads both parts to two digits: (6, 0) gives "06:00" and (22, 30) gives "22:30".
		String h = (hour < 10) ? ("0" + hour) : String.valueOf(hour);
		String s = (minute < 10) ? ("0" + minute) : String.valueOf(minute);
		return new StringBuilder(String.valueOf(h)).append(":")
				.append(String.valueOf(s)).toString();
	}

	private void selectPosition(int mode) {
		// Recorded so that isSuc later stores the mode that was sent. Values other than CUSTOM and
		// NEVER fall to the default branch, and INVISIBLE keeps the custom area's space in the
		// layout.
		selectMode = mode;
		if (mode == CUSTOM) {
			iv_default.setVisibility(View.GONE);
			iv_never.setVisibility(View.GONE);
			iv_custom.setVisibility(View.VISIBLE);
			layout_custom.setVisibility(View.VISIBLE);
		} else if (mode == NEVER) {
			iv_default.setVisibility(View.GONE);
			iv_never.setVisibility(View.VISIBLE);
			iv_custom.setVisibility(View.GONE);
			layout_custom.setVisibility(View.INVISIBLE);
		} else {
			iv_default.setVisibility(View.VISIBLE);
			iv_never.setVisibility(View.GONE);
			iv_custom.setVisibility(View.GONE);
			layout_custom.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置退出
	 */
	private void showExistDilog() {

		// The negative button finishes without saving. The positive button runs SaveDate, which
		// goes through the same time check and network call as the OK button.
		final BaseDialog dialog = new BaseDialog(this);
		dialog.setTitle(R.string.comment);
		dialog.setMessage("休眠设置已改变，是否保存？");
		dialog.setNegativeButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(
				getString(R.string.umeng_fb_contact_save),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SaveDate();
						dialog.dismiss();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed so that back goes through isChangeInfo instead of finishing
		// directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isChangeInfo();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void SaveDate() {
		// Reads the shown times, not the wheel fields, and closes both panels before validating.
		String in_ts = tv_time_begin.getText().toString().trim();
		String out_ts = tv_time_end.getText().toString().trim();
		layout_intime.setVisibility(View.GONE);
		layout_outtime.setVisibility(View.GONE);
		// A start equal to the end, or an end less than 30 minutes after the start on the same
		// day, is rejected with a toast and nothing is sent.
		if ("无效".equals(JudgeTime())) {
			ToastUtil.show(this,
					getResources().getString(R.string.sleep_time_warn));
		} else {
			// Seconds are appended so the times go out as "HH:mm:ss", e.g. "22:30:00". The last
			// two arguments are the same fixed values the default mode sends.
			setSleepModeAsync async_ok = new setSleepModeAsync(this, deviceId,
					in_ts + ":00", out_ts + ":00", "180", "3600");
			async_ok.setSleepMode(this);
			async_ok.execute();
		}

	}

	/**
	 * Converts both shown times to minutes after midnight and labels the span. An end before the
	 * start crosses midnight (次日), an end at least 30 minutes later is the same day (今日), and a
	 * zero or smaller gap is invalid (无效). For example, 22:00 to 06:00 gives 360 - 1320 = -960, so
	 * 次日, and 08:00 to 08:30 gives 30, so 今日.
	 */
	public String JudgeTime() {
		String in_ts = tv_time_begin.getText().toString().trim();
		String out_ts = tv_time_end.getText().toString().trim();

		Integer in_h = Integer.valueOf(in_ts.split(":")[0]);
		Integer in_m = Integer.valueOf(in_ts.split(":")[1]);
		Integer out_h = Integer.valueOf(out_ts.split(":")[0]);
		Integer out_m = Integer.valueOf(out_ts.split(":")[1]);
		int In = in_h.intValue() * 60 + in_m.intValue();
		int Out = out_h.intValue() * 60 + out_m.intValue();
		int delta_T = Out - In;
		return (delta_T == 0) ? "无效" : (delta_T >= 30) ? "今日" : (delta_T < 0) ? "次日"
				: "无效";
	}

	@Override
	public void onClick(View v) {
		// Default and never ask for confirmation at once. Custom only reveals the time area, and
		// its confirmation waits for the OK button.
		switch (v.getId()) {
		case R.id.sleeping_default:
			selectPosition(DEFAULT);
			ShowDialog(0);

			break;
		case R.id.sleeping_never:
			selectPosition(NEVER);
			ShowDialog(1);

			break;
		case R.id.sleeping_custom:
			selectPosition(CUSTOM);

			break;
		case R.id.sleeping_begin:
			InOrOutTime(true);
			break;
		case R.id.sleeping_end:
			InOrOutTime(false);
			break;
		case R.id.sleeping_ok:
			ShowDialog(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the user to confirm sending a mode; the parameter shadows the selectMode field.
	 * Confirming custom goes through SaveDate, never sends 00:00:00 to 00:00:00 with zero values,
	 * and default sends 22:00:00 to 06:00:00. Cancelling restores the last loaded mode.
	 */
	private void ShowDialog(final int selectMode) {
		final BaseDialog baseDialog = new BaseDialog(this);
		baseDialog.setTitle(R.string.comment);
		baseDialog.setMessage(getResources().getString(
				R.string.sleep_set_warn));
		baseDialog.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (selectMode == CUSTOM) {
					SaveDate();

				} else if (selectMode == NEVER) {
					setSleepModeAsync async_never = new setSleepModeAsync(
							SleepingModeActivity.this, deviceId, "00:00:00",
							"00:00:00", "0", "0");
					async_never.setSleepMode(SleepingModeActivity.this);
					async_never.execute();
				} else if (selectMode == DEFAULT) {
					setSleepModeAsync async_default = new setSleepModeAsync(
							SleepingModeActivity.this, deviceId, "22:00:00",
							"06:00:00", "180", "3600");
					async_default.setSleepMode(SleepingModeActivity.this);
					async_default.execute();
				}
				baseDialog.dismiss();
			}
		});
		baseDialog.setNegativeButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetSleepMode();
				baseDialog.dismiss();
			}
		});
	}

	/**
	 * Restores the selection from mode (and, for custom, the times from intime and outtime), then
	 * closes both panels and hides OK.
	 */
	private void resetSleepMode() {
		whichMode();
		layout_intime.setVisibility(View.GONE);
		layout_outtime.setVisibility(View.GONE);
		sleeping_ok.setVisibility(View.GONE);
	}

	/**
	 * Result callback of setSleepModeAsync. On success the sent mode is stored locally with the
	 * token tk. The device record's sleep time is then rebuilt as mode-start-dayLabel-end-tk from
	 * the shown times and uploaded in the background. On failure the screen reverts.
	 */
	@Override
	public void isSuc(boolean isSuc, String na, String tk, String op) {
		if (isSuc) {
			String in_ts = tv_time_begin.getText().toString().trim();
			String out_ts = tv_time_end.getText().toString().trim();
			// 手表确认前为未成功，TimeTickReceiver 25分钟后提示失败
			SPUtils.storeSleepSucc(this, deviceId, "false", System.currentTimeMillis());
			// Never and default store the fixed 22:00 to 06:00 times, while the device record
			// below always uses the shown times.
			if (selectMode == CUSTOM) {
				SPUtils.storeSleepMode(SleepingModeActivity.this, deviceId,
						2, in_ts, JudgeTime(), out_ts, tk);
			} else if (selectMode == NEVER) {
				SPUtils.storeSleepMode(SleepingModeActivity.this, deviceId,
						1, "22:00", "次日", "06:00", tk);
			} else if (selectMode == DEFAULT) {
				SPUtils.storeSleepMode(SleepingModeActivity.this, deviceId,
						0, "22:00", "次日", "06:00", tk);
			}
			Device devInfo = DevListUtil.getInstance().deviceMap.get(deviceId);
			devInfo.setSleepTime(selectMode + "-" + in_ts + "-" + JudgeTime()
					+ "-" + out_ts + "-" + tk);
			EventHandlingPoolUtils.newInstance().execute(
					new UploadDevInfoRunnable(mContext, devInfo, null));
			ToastUtil.show(this,
					getResources().getString(R.string.sleep_set_suc));
			// From here on, leaving no longer prompts, even if the times are changed again.
			isSave = true;
		} else {
			resetSleepMode();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the page start and stop to the analytics agent.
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
		// Pairs with the registration in initBroadcast.
		unregisterReceiver(receiver);
	}
}

/*
 * Lets the user create, edit or only view one geofence, held as a GeofenceBean, and sends it to
 * the server. onCreate reads the intent and either builds a new bean with default times and all
 * days, or takes a serialized bean. It then fills the name, enter and leave times and the seven
 * day chips from that bean. The name, time and day dialogs write their choices straight into the
 * bean and into the shared day-flag array. The OK button sends the bean through
 * AddOrUpdateGeofenceAsync as an add (action 0) or an update (action 2), and on a 200 reply the
 * screen sets result 500 and finishes.
 */
package linktop.bw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.kidproject.R;

import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.ConvertUtil;
import utils.common.LogUtils;
import utils.common.ValidDatesViewUtil;
import utils.db.Geofence;
import utils.interfaces.OnResultListener;
import utils.nets.AddOrUpdateGeofenceAsync;
import utils.objects.GeofenceBean;

@SuppressLint("InflateParams")
public class GeofenceEditActivity extends BaseActivity implements OnClickListener {
	/**
	 * The single bean that every dialog edits in place and that addToServer or updata sends. It is
	 * null only if a non-create intent carries no bean, and setViewValue then leaves the views
	 * blank.
	 */
	private GeofenceBean geofenceBean;
	/**
	 * Name input of the most recent name dialog. It stays null until initSetGeoNameView inflates
	 * that view, which is also the only place the preset-name buttons are wired to this listener.
	 */
	private EditText mEtGeoNmae;
	private View rlGeoName;
	private TextView geoName;
	private View rlGeoIntoTime;
	private TextView geoIntoTime;
	private View rlGeoOutTime;
	private TextView geoOutTime;
	private View rlGeoAvailableTime;
	private TextView geoAvailableTime;
	/**
	 * Picker of the most recent time dialog. Each enter or leave dialog inflates a new one and
	 * replaces this field, so that dialog's OK button reads the picker it showed.
	 */
	private TimePicker mTimePicker;
	private Button rlOk;
	/**
	 * Screen mode taken from the intent; it falls back to view-only (2) when the extra is missing.
	 */
	private int geoType;

	/**
	 * 1:建立电子围栏 0 ：修改电子围栏 2：只查看
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_geofence_edit);
		initToolBar();
		// Must run before initView, which hides OK and skips the day listeners based on geoType,
		// and before setViewValue, which reads the bean.
		initIntent();
		initView();
		setViewValue();
	}
	private void initView(){
		rlGeoName = findViewById(R.id.rl_geoName);
		geoName = (TextView) findViewById(R.id.geofence_name);
		rlGeoIntoTime = findViewById(R.id.rl_into_geo_time);
		geoIntoTime = (TextView) findViewById(R.id.into_time);
		rlGeoOutTime = findViewById(R.id.rl_out_geo_time);
		geoOutTime = (TextView) findViewById(R.id.out_time);
		rlGeoAvailableTime = findViewById(R.id.rl_available_time);
		geoAvailableTime = (TextView) findViewById(R.id.avail_time);
		rlOk = (Button) findViewById(R.id.btn_ok);
		rlOk.setOnClickListener(this);
		rlGeoName.setOnClickListener(this);
		rlGeoIntoTime.setOnClickListener(this);
		rlGeoOutTime.setOnClickListener(this);
		rlGeoAvailableTime.setOnClickListener(this);
		if (geoType == 2) {
			rlOk.setVisibility(View.INVISIBLE);
		}
		initDays();
	}

	/**
	 * Day chip ids in Monday-to-Sunday order. Index i here, in avalidChoice and in tvDays means
	 * the same day, matching the positions that onClick passes to changeValidDays.
	 */
	private final int[] daysId = { R.id.tv_mon, R.id.tv_tue, R.id.tv_wed,
			R.id.tv_thu, R.id.tv_fri, R.id.tv_sat, R.id.tv_sun };
	/**
	 * Selected state of each day, indexed as daysId. It is filled from the bean's workDay at
	 * start, toggled by chip taps, and replaced whole by the available-days dialog.
	 */
	private boolean[] avalidChoice = new boolean[7];
	private TextView[] tvDays = new TextView[7];

	private void initDays() {
		final int length = daysId.length;
		for (int i = 0; i < length; i++) {
			TextView tv = (TextView) findViewById(daysId[i]);
			// Chips react to taps only in create or edit mode; in view-only mode they just display
			// state.
			if (geoType == 1 || geoType == 0) {
				tv.setOnClickListener(this);
			}
			tvDays[i] = tv;
		}
	}

	private void initIntent() {
		Intent intent = getIntent();
		String geoAddr = intent.getStringExtra("geo_addr");
		geoType = intent.getIntExtra("type_geofence", 2);
		if (geoType == 1) {
			double geoLat = intent.getDoubleExtra("geo_latitude", 0.0);
			double geoLng = intent.getDoubleExtra("geo_longitude", 0.0);
			// Missing extras fall back to 0.0 coordinates and a radius of 500.
			int geoRadius = intent.getIntExtra("geo_radius", 500);
			geofenceBean = new GeofenceBean();
			geofenceBean.setGeofenceAddr(geoAddr);
			geofenceBean.setDevID(BearApplication.deviceId);
			geofenceBean.setLatitude(geoLat);
			geofenceBean.setLongitude(geoLng);
			geofenceBean.setRadius(geoRadius);
			// 设置默认时间
			geofenceBean.setEnterTime(0);
			geofenceBean.setLeaveTime(2359);
			geofenceBean.setWorkDay(0x7F);
			geofenceBean.setSafeLevel(6);
		} else {
			// Edit and view modes use the passed bean as is; any other type value also lands here.
			geofenceBean = (GeofenceBean) intent
					.getSerializableExtra("geofence_bean");
		}
	}

	private void setViewValue() {
		if (geofenceBean != null) {
			if (geofenceBean.getGeofenceName() != null) {
				geoName.setText(geofenceBean.getGeofenceName());
			}
			// -1 marks an unset time and leaves the TextView's layout text in place.
			if (geofenceBean.getEnterTime() != -1) {
				geoIntoTime.setText(formatTime(geofenceBean.getEnterTime()));
			}
			if (geofenceBean.getLeaveTime() != -1) {
				geoOutTime.setText(formatTime(geofenceBean.getLeaveTime()));
			}
			if (geofenceBean.getWorkDay() != -1) {
				int workDay = geofenceBean.getWorkDay();
				// The bitmask becomes a list of day names, which addValidDaysChoiceList scans to
				// tick the flags before the text is swapped for a summary label.
				String dayWeek = ConvertUtil.num2day(this, workDay);
				addValidDaysChoiceList(dayWeek);
				// Known masks get a summary label: 0x7F is daily, 0b01100000 is labelled weekend,
				// 0b00011111 weekday, and 0 unchosen.
				if (workDay == 0x7F) {
					dayWeek = getString(R.string.daily);
				}
				if (workDay == 0b01100000) {
					dayWeek = getString(R.string.weekend);
				}
				if (workDay == 0b00011111) {
					dayWeek = getString(R.string.weekday);
				}
				if (workDay == 0) {
					dayWeek = getString(R.string.unchoice);
				}
				geoAvailableTime.setText(dayWeek);
			}
			// Also runs when workDay is -1, and then paints every chip unchecked.
			setValidDays();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so row clickability follows geoType; unknown types leave the rows
		// as set up in initView.
		switch (geoType) {
		case 0:
			setEditable();
			break;
		case 1:
			setEditable();
			break;
		case 2:
			setUnEditable();
			break;
		default:
			break;
		}
	}

	private void setEditable() {
		rlGeoName.setClickable(true);
		rlGeoIntoTime.setClickable(true);
		rlGeoOutTime.setClickable(true);
		rlGeoAvailableTime.setClickable(true);
	}

	private void setUnEditable() {
		rlGeoName.setClickable(false);
		rlGeoIntoTime.setClickable(false);
		rlGeoOutTime.setClickable(false);
		rlGeoAvailableTime.setClickable(false);
	}

	private void initToolBar() {
		setToolbar(-1, -11, "default", getDefualtClickListener(this));
		setToolbar(0, 0, getString(R.string.geofence), null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_geoName:
			setGeoName();
			break;
		case R.id.rl_into_geo_time:
			setIntoTime();
			break;
		case R.id.rl_out_geo_time:
			setOutTime();
			break;
		case R.id.rl_available_time:
			setAvailableTime(geoAvailableTime.getText().toString());
			break;
		case R.id.tv_mon:
			changeValidDays(0);
			break;
		case R.id.tv_tue:
			changeValidDays(1);
			break;
		case R.id.tv_wed:
			changeValidDays(2);
			break;
		case R.id.tv_thu:
			changeValidDays(3);
			break;
		case R.id.tv_fri:
			changeValidDays(4);
			break;
		case R.id.tv_sat:
			changeValidDays(5);
			break;
		case R.id.tv_sun:
			changeValidDays(6);
			break;
		case R.id.btn_ok:
			// Edit mode sends the update directly with no name checks, create mode first validates
			// the name through check(0), and view-only just returns result 500.
			switch (geoType) {
			case 0:
				updata();
				break;
			case 1:
				check(0);
				break;
			case 2:
				setResult(500);
				finish();
				break;
			default:
				break;
			}
			break;
		// These ids belong to the name dialog's layout and reach this listener only after
		// initSetGeoNameView, so mEtGeoNmae is already set.
		case R.id.home:// 居家
			mEtGeoNmae.setText(R.string.home);
			break;
		case R.id.home_grandmother:// 外婆家
			mEtGeoNmae.setText(R.string.home_grandmother);
			break;
		case R.id.home_grandma:// 奶奶家
			mEtGeoNmae.setText(R.string.home_grandma);
			break;
		case R.id.school:// 校园
			mEtGeoNmae.setText(R.string.school);
			break;
		case R.id.tutorial:// 导读
			mEtGeoNmae.setText(R.string.tutorial);
			break;
		case R.id.home_teacher:// 家教
			mEtGeoNmae.setText(R.string.home_teacher);
			break;
		default:
			break;
		}
	}

	// 点击选择有效天数
	private void changeValidDays(int pos) {
		// Flips one day and repaints its chip, then rebuilds the label, which also rewrites the
		// bean's workDay mask.
		TextView tv = tvDays[pos];
		boolean selected = avalidChoice[pos];
		if (selected) {
			tv.setBackgroundResource(R.drawable.bg_week_uncheck);
			tv.setTextColor(getResources().getColor(R.color.grey));
			avalidChoice[pos] = false;
		} else {
			tv.setBackgroundResource(R.drawable.bg_week_check);
			tv.setTextColor(getResources().getColor(R.color.base_color_press));
			avalidChoice[pos] = true;
		}
		String strChoiceValidDays = getChoiceValidDays(geofenceBean);
		geoAvailableTime.setText(strChoiceValidDays);
	}

	// 设置有效天数显示
	private void setValidDays() {
		final int length = avalidChoice.length;
		for (int i = 0; i < length; i++) {
			TextView tv = tvDays[i];
			if (avalidChoice[i]) {
				tv.setBackgroundResource(R.drawable.bg_week_check);
				tv.setTextColor(getResources().getColor(R.color.base_color_press));
			} else {
				tv.setBackgroundResource(R.drawable.bg_week_uncheck);
				tv.setTextColor(getResources().getColor(R.color.grey));
			}
		}
	}

	/**
	 * 点击调用获取有效天数set
	 * 
	 * @param geofenceBean
	 */
	private String getChoiceValidDays(GeofenceBean geofenceBean) {
		// Walks the seven flags in Monday-to-Sunday order, joining names with commas and counting
		// weekdays (indexes 0-4) and weekend days (5-6).
		int weekdayCount = 0;
		int weekendCount = 0;
		StringBuffer sb = new StringBuffer();
		String strChoiceValidDays = "";
		if (avalidChoice[0]) {
			sb.append(getString(R.string.monday)).append(",");
			weekdayCount++;
		}
		if (avalidChoice[1]) {
			sb.append(getString(R.string.tuesday)).append(",");
			weekdayCount++;
		}
		if (avalidChoice[2]) {
			sb.append(getString(R.string.wednesday)).append(",");
			weekdayCount++;
		}
		if (avalidChoice[3]) {
			sb.append(getString(R.string.thursday)).append(",");
			weekdayCount++;

		}
		if (avalidChoice[4]) {
			sb.append(getString(R.string.friday)).append(",");
			weekdayCount++;

		}
		if (avalidChoice[5]) {
			sb.append(getString(R.string.saturday)).append(",");
			weekendCount++;

		}
		if (avalidChoice[6]) {
			sb.append(getString(R.string.sunday)).append(",");
			weekendCount++;
		}
		strChoiceValidDays = sb.toString();
		// Drops the trailing comma; when nothing is chosen the string stays empty.
		int length = strChoiceValidDays.length();
		if (length != 0) {
			strChoiceValidDays = strChoiceValidDays.substring(0, length - 1);
		}
		// The bean's workDay is rewritten from the joined names before the label may be replaced,
		// so the mask follows the actual days, not the summary text.
		geofenceBean.setWorkDay(ConvertUtil.day2num(getBaseContext(),
				strChoiceValidDays));
		// Example: only Saturday and Sunday gives weekdayCount 0 and weekendCount 2, so the label
		// is weekend. A mix such as Monday and Saturday keeps the joined list of those two
		// localized names.
		if (weekdayCount + weekendCount == 0) {
			strChoiceValidDays = getString(R.string.unchoice);
		} else if (weekdayCount + weekendCount == 7) {
			strChoiceValidDays = getString(R.string.daily);
		} else if (weekdayCount == 5 && weekendCount == 0) {
			strChoiceValidDays = getString(R.string.weekday);
		} else if (weekdayCount == 0 && weekendCount == 2) {
			strChoiceValidDays = getString(R.string.weekend);
		}
		return strChoiceValidDays;
	}

	// 在初始化是有效天数设置选定
	private void addValidDaysChoiceList(String strValidDays) {
		// Only sets flags and never clears them, so it relies on avalidChoice starting all false.
		// Days are matched by substring in the localized list.
		if (strValidDays.contains(getString(R.string.monday))) {
			avalidChoice[0] = true;
		}
		if (strValidDays.contains(getString(R.string.tuesday))) {
			avalidChoice[1] = true;
		}
		if (strValidDays.contains(getString(R.string.wednesday))) {
			avalidChoice[2] = true;
		}
		if (strValidDays.contains(getString(R.string.thursday))) {
			avalidChoice[3] = true;
		}
		if (strValidDays.contains(getString(R.string.friday))) {
			avalidChoice[4] = true;
		}
		if (strValidDays.contains(getString(R.string.saturday))) {
			avalidChoice[5] = true;
		}
		if (strValidDays.contains(getString(R.string.sunday))) {
			avalidChoice[6] = true;
		}
		LogUtils.wtf("avalidChoice", avalidChoice + "");
	}

	/**
	 * Kept as a field so the anonymous continue listener can dismiss it.
	 */
	private BaseDialog baseDialog;

	/**
	 * A name must first be set through the name dialog. A name that already exists for this device
	 * builds a dialog that asks before going on; otherwise the code goes straight to addOrUpdate
	 * with the same action.
	 */
	private void check(int action) {
		final int actionADD = action;
		if (geofenceBean.getGeofenceName() == null) {
			ToastUtil.show(this, R.string.null_geoname);
		} else if (isGeofenceNameExists(geofenceBean.getGeofenceName())) {
			baseDialog = new BaseDialog(this);
			baseDialog.setMessage(R.string.geofence_name_exists);
			baseDialog.setPositiveButton(getString(R.string.n_continue),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							baseDialog.dismiss();
							// actionADD is the final copy of action that this listener captures.
							addOrUpdate(actionADD);
						}
					});
		} else {
			addOrUpdate(action);
		}
	}

	private boolean isGeofenceNameExists(String name) {
		// Looks the name up in the local Geofence store for the current device id.
		Geofence geoFence = new Geofence.Builder(this).build();
		return geoFence.isGeofenceNameExists(BearApplication.deviceId, name);
	}

	// 0：添加 2：修改
	private void addOrUpdate(int action) {
		// Only 0 and 2 do anything; check passes 0 here.
		switch (action) {
		case 0:
			addToServer();
			break;
		case 2:
			updata();
			break;
		default:
			break;
		}
	}

	private void addToServer() {
		System.out.println("addToServer:" + geofenceBean.toString());
		// Action 0 asks the task to add. In the callback, code 200 is success, -1 gets the network
		// toast, and any other code is formatted into the failure message.
		AddOrUpdateGeofenceAsync addGeo = new AddOrUpdateGeofenceAsync(this,
				geofenceBean, 0, new OnResultListener() {

					@Override
					public void onResult(int code, String json) {
						switch (code) {
						case 200:
							ToastUtil.show(GeofenceEditActivity.this,
									R.string.addgeo_suc);
							// Result and finish happen only on success; on failure the screen
							// stays open so the user can try again.
							setResult(500);
							finish();
							break;
						case -1:
							ToastUtil.show(GeofenceEditActivity.this,
									R.string.check_net);
							break;
						default:
							ToastUtil.show(GeofenceEditActivity.this,
									String.format(
											getString(R.string.addgeo_fail),
											code));
							break;
						}
					}
				});
		addGeo.execute();
	}
	private void updata(){
		System.out.println("updata:"+geofenceBean.toString());
		// Same flow as addToServer, but with action 2 and the update messages.
		AddOrUpdateGeofenceAsync updateGeo = new AddOrUpdateGeofenceAsync(this,
				geofenceBean,2,new OnResultListener() {
					
					@Override
					public void onResult(int code, String json) {
						switch (code) {
						case 200:
							ToastUtil.show(GeofenceEditActivity.this,
									R.string.updategeo_suc);
							setResult(500);
							finish();
							break;
						case -1:
							ToastUtil.show(GeofenceEditActivity.this,
									R.string.check_net);
							break;
						default:
							ToastUtil.show(GeofenceEditActivity.this,
									String.format(
											getString(R.string.updategeo_fail),
											code));
							break;
						}
						
					}
				});
		updateGeo.execute();
	}

	/**
	 * 设置可用日期
	 */
	private void setAvailableTime(String strTime) {
		final BaseDialog baseDialogProv;
		baseDialogProv = new BaseDialog(this);
		baseDialogProv.setTitle(R.string.available_date);
		final ValidDatesViewUtil viewUtil = new ValidDatesViewUtil(this);
		baseDialogProv.setCustomView(viewUtil.getView());
		// Checks are seeded from the bean's current mask, which already reflects chip taps because
		// each tap rewrites it.
		viewUtil.setChecked(geofenceBean.getWorkDay());

		baseDialogProv.setNegativeButton(null);

		baseDialogProv.setPositiveButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps in the dialog's flag array, repaints all chips, then recomputes both the
				// label and the bean's mask from the new flags.
				avalidChoice = viewUtil.getValidDate();
				setValidDays();
				String strValidTime = getChoiceValidDays(geofenceBean);
				geoAvailableTime.setText(strValidTime);
				baseDialogProv.dismiss();
			}
		});
	}

	/**
	 * 设置离开围栏时间
	 */
	private void setOutTime() {
		final BaseDialog baseDialogProv;
		baseDialogProv = new BaseDialog(this);
		baseDialogProv.setTitle(R.string.out_geofence_time);
		baseDialogProv.setCustomView(initSetGeoTimeView());
		baseDialogProv.setNegativeButton(null);
		baseDialogProv.setPositiveButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker is 24-hour, so h runs 0-23. It is stored as h*100+m, so 9:05 becomes
				// 905.
				int h = mTimePicker.getCurrentHour();
				int m = mTimePicker.getCurrentMinute();
				geoOutTime.setText(formatTime(h, m));
				geofenceBean.setLeaveTime(h * 100 + m);
				baseDialogProv.dismiss();
			}

		});

	}

	/**
	 * 设置进入围栏时间
	 */
	private void setIntoTime() {
		final BaseDialog baseDialogProv;
		baseDialogProv = new BaseDialog(this);
		baseDialogProv.setTitle(R.string.into_geofence_time);
		baseDialogProv.setCustomView(initSetGeoTimeView());
		baseDialogProv.setNegativeButton(null);
		baseDialogProv.setPositiveButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same encoding as the leave time; it reads the picker that initSetGeoTimeView
				// just created for this dialog.
				int h = mTimePicker.getCurrentHour();
				int m = mTimePicker.getCurrentMinute();
				geoIntoTime.setText(formatTime(h, m));
				geofenceBean.setEnterTime(h * 100 + m);
				baseDialogProv.dismiss();
			}

		});
	}

	/**
	 * 初始化 TimerPicker
	 */
	private View initSetGeoTimeView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_timerpicker, null);
		mTimePicker = (TimePicker) view.findViewById(R.id.timePicker1);
		// 24-hour mode keeps getCurrentHour in 0-23, which fits the hour*100+minute encoding.
		mTimePicker.setIs24HourView(true);
		return view;
	}

	private String formatTime(int t) {
		// Splits hour*100+minute: 905 gives h 9 and m 5, which the two-argument overload shows as
		// 09:05.
		int h = t / 100;
		int m = t - (h * 100);
		return formatTime(h, m);
	}

	private String formatTime(int h, int m) {
		String time = "";
		// Zero-pads each part below 10 so times read as HH:mm, e.g. h 7, m 3 gives 07:03.
		if (h < 10) {
			time = "0" + h;
		} else {
			time = String.valueOf(h);
		}
		String minute = "";
		if (m < 10) {
			minute = "0" + m;
		} else {
			minute = String.valueOf(m);
		}
		time += ":" + minute;
		return time;
	}

	/**
	 * 设置围栏名称
	 */
	private void setGeoName() {
		final BaseDialog baseDialogProv;
		baseDialogProv = new BaseDialog(this);
		baseDialogProv.setTitle(R.string.geoName);
		baseDialogProv.setCustomView(initSetGeoNameView());
		baseDialogProv.setNegativeButton(null);
		baseDialogProv.setPositiveButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty names and names longer than 10 characters show a toast and keep the dialog
				// open; only a valid name goes into the bean and the row text.
				String geoName = mEtGeoNmae.getText().toString();
				if (("").equals(geoName)) {
					ToastUtil.show(GeofenceEditActivity.this,
							R.string.geo_name_empty);
				} else if (geoName.length() > 10) {
					ToastUtil.show(GeofenceEditActivity.this,
							R.string.geo_name_max_length);
				} else {
					geofenceBean.setGeofenceName(geoName);
					// Qualified with the class name because the local geoName string hides the
					// TextView field.
					GeofenceEditActivity.this.geoName.setText(geoName);
					baseDialogProv.dismiss();
				}
			}
		});
	}

	/**
	 * 初始化 围栏名称
	 */
	private View initSetGeoNameView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_set_geofence_name, null);
		// Preset buttons route to this activity's onClick, which copies the matching preset string
		// into the input.
		view.findViewById(R.id.home).setOnClickListener(this);
		view.findViewById(R.id.home_grandmother).setOnClickListener(this);
		view.findViewById(R.id.home_grandma).setOnClickListener(this);
		view.findViewById(R.id.school).setOnClickListener(this);
		view.findViewById(R.id.tutorial).setOnClickListener(this);
		view.findViewById(R.id.home_teacher).setOnClickListener(this);
		mEtGeoNmae = ((EditText) view.findViewById(R.id.editText1));
		return view;
	}
}

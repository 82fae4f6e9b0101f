/*
 * Shows one geofence on an AMap map in one of three modes: add, show or update. In add mode it
 * first asks the server for the device's GPS fix. If that fails, it starts the phone's own "lbs"
 * location updates, which run() stops after 12 seconds. Map taps, the search screen's result and
 * the radius seek bar change geofencePosition and geoRadius. These move the marker and circle,
 * animate the camera to a zoom picked from the radius, and start a reverse geocode whose address
 * fills geoAddr. The bottom button passes these values on to GeofenceEditActivity, while the
 * toolbar button switches show mode into update mode and uploads geofenceBean directly.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.example.kidproject.R;

import linktop.bw.uis.ToastUtil;

import utils.common.LogUtils;
import utils.interfaces.OnGetGpsLocResultListener;
import utils.interfaces.OnResultListener;
import utils.nets.AddOrUpdateGeofenceAsync;
import utils.nets.GetGpsLocAsync;
import utils.objects.GeofenceBean;
import utils.objects.LocBean;

/***
 * 说明:围栏类展示及编辑
 */
public class GeofenceMapSetActivity extends MapActivity
		implements View.OnClickListener, Runnable {
	/**
	 * intent key
	 */
	public static final String EXTRA_TYPE_GEOFENCE = "type_geofence"; // 围栏类型(0:编辑
																		// 1.新增
																		// 2.查看)
	public static final String EXTRA_LAT = "geo_latitude";
	/**
	 * Add mode sends these keys to GeofenceEditActivity; EXTRA_GEOFENCEBEAN carries the
	 * serializable bean in both directions for show and update mode.
	 */
	public static final String EXTRA_LNG = "geo_longitude";
	public static final String EXTRA_RADIUS = "geo_radius";
	public static final String EXTRA_ADDR = "geo_addr";
	public static final String EXTRA_GEOFENCEBEAN = "geofence_bean";
	/**
	 * 围栏类型(0:编辑 1.新增 2.查看)
	 */
	public static final int TYPE_GEOFENCE_UPDATE = 0;
	public static final int TYPE_GEOFENCE_ADD = 1;
	public static final int TYPE_GEOFENCE_SHOW = 2;
	/**
	 * result code
	 */
	public static final int RESULT_CODE_EDIT_FINISH = 500;
	/**
	 * 请求code
	 */
	private static final int REQUEST_CODE_SEARCH_ADDR = 1;
	/**
	 * When the edit screen answers with RESULT_CODE_EDIT_FINISH, this screen closes too.
	 */
	private static final int REQUEST_CODE_EDIT_GEOFENCE = 2;
	/**
	 * 围栏默认半径
	 */
	private int DEFAULT_RADIUS = 500;
	/**
	 * 控件
	 */
	private TextView mAddrTv, mRadiusTv;
	private LinearLayout mSearchTv;
	private Button mBtnSetGeofence;
	private SeekBar mSeekBarRadius;
	/**
	 * 围栏经纬度、半径、地址信息
	 */
	private LatLng geofencePosition;
	private GeofenceBean geofenceBean;
	/**
	 * Radius in metres, used directly as the AMap circle radius and as the input to getCameraZoom.
	 */
	private int geoRadius = DEFAULT_RADIUS;
	/**
	 * Stays empty until a reverse geocode succeeds, and setGeofence refuses to continue while it
	 * is empty.
	 */
	private String geoAddr = "";
	/**
	 * 类型
	 */
	private int geoType;
	/**
	 * 定位
	 */
	private LocationManagerProxy aMapLocManager;
	/**
	 * The last "lbs" fix; run() treats null as a failed location.
	 */
	private Object aMapLocation;
	private Handler handler = new Handler();
	/**
	 * The zoom last applied; starts at 0, so the first camera call always animates.
	 */
	private float currZoom;
	/**
	 * 地图标记
	 */
	private Circle geoCircle;
	private Marker locMarker;

	/**
	 * Lets only the first location fix place the marker. Show mode sets it up front, so location
	 * updates never move a stored fence.
	 */
	private boolean isSetLoc;
	// 标志是否编辑中
	protected boolean isEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(2, R.layout.activity_geofence_map_set);
		initToolBar();
		setAmap();
		initView();
		// Runs after setAmap and initView because show mode adds map shapes and hides views
		// straight away.
		initIntent();
		// 新增围栏时先获取设备的定位,失败则使用本机lbs定位
		if (geoType == TYPE_GEOFENCE_ADD) {
			new GetGpsLocAsync(this, new OnGetGpsLocResultListener() {

				@Override
				public void onResult(int resultCode, LocBean gpsLocInfo) {
					if (resultCode == 200 && gpsLocInfo != null) {// 有信息
						addMarkerAndCircle(gpsLocInfo.getLatitude(), gpsLocInfo.getLongitude());
						// The marker now exists, so this call only recentres, animates the camera
						// and asks for the address.
						setGeofencePostion(gpsLocInfo.getLatitude(), gpsLocInfo.getLongitude(), true);
					} else {
						initLocationManager();
					}
				}
			}).execute();
		}
	}

	/**
	 * 初始化Intent
	 * 
	 */
	private void initIntent() {
		Intent intent = getIntent();
		// A missing extra means add mode.
		geoType = intent.getIntExtra(EXTRA_TYPE_GEOFENCE, TYPE_GEOFENCE_ADD);
		// Only show mode loads a bean; otherwise geofenceBean stays null and every bean setter
		// below is skipped.
		if (geoType == TYPE_GEOFENCE_SHOW) {
			isSetLoc = true;
			geofenceBean = (GeofenceBean) intent.getSerializableExtra(EXTRA_GEOFENCEBEAN);
			setUnEditable();
			setViewValue();
			setToolbar(1, 0, getString(R.string.edit),
					new ToolRightClickListener());
		}
	}

	/**
	 * 设置控件值
	 * 
	 */
	private void setViewValue() {
		if (geofenceBean != null) {
			addMarkerAndCircle(geofenceBean.getLatitude(), geofenceBean.getLongitude());
			setGeofencePostion(geofenceBean.getLatitude(), geofenceBean.getLongitude(), true);
			// Applied after the circle exists, so the circle, the label and the bean all take the
			// stored radius.
			changeGeoRadius(geofenceBean.getRadius());
		}
	}

	/**
	 * 设置隐藏
	 */
	private void setUnEditable() {
		mSearchTv.setVisibility(View.GONE);
		mSeekBarRadius.setVisibility(View.GONE);
		mBtnSetGeofence.setText(R.string.show);
	}

	/**
	 * 设置显示
	 */
	private void setEditable() {
		mSearchTv.setVisibility(View.VISIBLE);
		mSeekBarRadius.setVisibility(View.VISIBLE);
		mBtnSetGeofence.setText(R.string.edit);
		// The inverse of onProgressChanged's +100; for example, a 500 m fence sets progress 400.
		mSeekBarRadius.setProgress(geofenceBean.getRadius() - 100);
	}

	/**
	 * 初始化标题栏
	 */
	private void initToolBar() {
		setToolbar(-1, -11, "default", getDefualtClickListener(this));
		setToolbar(0, 0, getString(R.string.geofence), null);
	}

	/**
	 * 设置地图设置
	 * 
	 */
	private void setAmap() {
		getAmap().getUiSettings().setZoomControlsEnabled(false);
	}

	/**
	 * 初始化定位
	 */
	private void initLocationManager() {
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// "lbs" provider, at least 2000 ms and 10 m between updates; fixes arrive in
		// onLocationChanged, and this activity's run() is the 12 s timeout.
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
		handler.postDelayed(this, 12000);
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void initView() {
		mSearchTv = (LinearLayout) findViewById(R.id.search_ll);
		mSearchTv.setOnClickListener(this);

		mBtnSetGeofence = (Button) findViewById(R.id.btn_set_geofence);
		mBtnSetGeofence.setOnClickListener(this);

		mAddrTv = (TextView) findViewById(R.id.tv_addr);

		mRadiusTv = (TextView) findViewById(R.id.tv_radius);
		mRadiusTv.setText(String.format(getString(R.string.georadius), DEFAULT_RADIUS));

		mSeekBarRadius = (SeekBar) findViewById(R.id.seekBar_radius);
		mSeekBarRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Ignore
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Ignore
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 is a 100 m radius; progress 250 gives 350 m.
				changeGeoRadius(progress + 100);
			}
		});
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		aMapLocation = location;
		// Fixes after the first only refresh aMapLocation.
		if (!isSetLoc) {
			isSetLoc = true;
			addMarkerAndCircle(location.getLatitude(), location.getLongitude());
			setGeofencePostion(location.getLatitude(), location.getLongitude(), true);
		}
	}

	/**
	 * 标示点和圆形
	 * 
	 * @param lat
	 * @param lng
	 */
	private void addMarkerAndCircle(double lat, double lng) {
		LatLng latLng = new LatLng(lat, lng);
		// 初始Marker位置
		MarkerOptions locMarkerOP = new MarkerOptions();
		locMarkerOP.position(latLng);
		// Centres the icon on the point instead of hanging it above it.
		locMarkerOP.anchor(0.5f, 0.5f);
		locMarkerOP.draggable(true);
		locMarkerOP.icon(BitmapDescriptorFactory.fromResource(R.drawable.point));
		locMarker = getAmap().addMarker(locMarkerOP);
		// 围栏圆
		CircleOptions geoCircleOP = new CircleOptions();
		geoCircleOP.center(latLng);
		// The circle starts at the current geoRadius; setViewValue applies a stored radius
		// afterwards through changeGeoRadius.
		geoCircleOP.radius(geoRadius);
		geoCircleOP.strokeColor(getResources().getColor(R.color.crl_stoke));
		geoCircleOP.fillColor(getResources().getColor(R.color.crl_fill));
		geoCircleOP.strokeWidth(8.0f);
		geoCircle = getAmap().addCircle(geoCircleOP);
		// 获取当前地址
		getAddrFromLatLngPoint(this, new LatLonPoint(lat, lng));
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Show mode ignores taps; once the toolbar switches to update mode, taps move the centre.
		if (geoType != TYPE_GEOFENCE_SHOW) {
			setGeofencePostion(latLng.latitude, latLng.longitude, true);
		}
	}

	/**
	 * 设置围栏中心
	 * 
	 * @param geoLat
	 * @param geoLng
	 * @param isGetAddress
	 */
	private void setGeofencePostion(Double geoLat, Double geoLng, boolean isGetAddress) {
		// In add mode this is the centre handed to the edit screen; the bean copy is what update
		// mode uploads.
		geofencePosition = new LatLng(geoLat, geoLng);
		if (geofenceBean != null) {
			geofenceBean.setLatitude(geoLat);
			geofenceBean.setLongitude(geoLng);
		}
		LogUtils.e("当前地理位置", geofencePosition.toString() + " ");
		// 移动Marker和Circle
		if (geoCircle != null && locMarker != null) {
			locMarker.setPosition(geofencePosition);
			geoCircle.setCenter(geofencePosition);
		} else {
			addMarkerAndCircle(geoLat, geoLng);
			// addMarkerAndCircle has already started an address lookup, so no second one is
			// requested.
			isGetAddress = false;
		}
		// 设置镜头
		setAnimationCamera(true);
		// 获取地址
		if (isGetAddress) {
			getAddrFromLatLngPoint(this, new LatLonPoint(geoLat, geoLng));
		}
	}

	/**
	 * 设置镜头作用域
	 * 
	 * @param isChangeAddress
	 */
	private void setAnimationCamera(boolean isChangeAddress) {
		float cameraZoom = getCameraZoom();
		// Example: moving from 450 m to 470 m stays in the 16.90 bucket and does nothing unforced,
		// while moving to 520 m changes to 16.60 and animates.
		if (currZoom != cameraZoom || isChangeAddress) {
			currZoom = cameraZoom;
			getAmap().animateCamera(CameraUpdateFactory.newLatLngZoom(geofencePosition, currZoom));
		}
	}

	/**
	 * 调整围栏半径(半径和缩放级别一一对应)
	 * 
	 * @param radius
	 */
	private void changeGeoRadius(int radius) {
		geoRadius = radius;
		if (geofenceBean != null) {
			geofenceBean.setRadius(radius);
		}
		if (geoCircle != null) {
			geoCircle.setRadius(radius);
		}
		mRadiusTv.setText(String.format(getString(R.string.georadius), radius));
		// 设置镜头放大或缩小用于显示full Circle
		setAnimationCamera(false);
	}

	/**
	 * 获取Camera镜头Zoom(按半径取值,默认15.0f)
	 * 
	 * @return
	 */
	private float getCameraZoom() {
		float zoom;
		// Integer division makes 100 m buckets: 100–199 m gives 18.80 and 1000–1099 m gives 15.20.
		// Below 100 m or from 1100 m up, it falls back to 15.0.
		switch (geoRadius / 100) {
		case 1:
			zoom = 18.80f;
			break;
		case 2:
			zoom = 17.90f;
			break;
		case 3:
			zoom = 17.35f;
			break;
		case 4:
			zoom = 16.90f;
			break;
		case 5:
			zoom = 16.60f;
			break;
		case 6:
			zoom = 16.30f;
			break;
		case 7:
			zoom = 16.00f;
			break;
		case 8:
			zoom = 15.80f;
			break;
		case 9:
			zoom = 15.45f;
			break;
		case 10:
			zoom = 15.20f;
			break;
		default:
			zoom = 15.0f;
			break;
		}
		return zoom;
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		LogUtils.e("逆地理编码回调", "逆地理编码回调");
		hideDialog();
		// 0 is handled as success, 27 is reported as a network error, 32 as a key error, and
		// anything else as a general error.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// Filling geoAddr is what lets setGeofence proceed.
				geoAddr = result.getRegeocodeAddress().getFormatAddress();
				mAddrTv.setText(geoAddr);
				if (geofenceBean != null) {
					geofenceBean.setGeofenceAddr(geoAddr);
				}
				System.out.println(geoAddr);
			} else {
				ToastUtil.show(GeofenceMapSetActivity.this, R.string.get_addr_fail);
			}
		} else if (rCode == 27) {
			ToastUtil.show(GeofenceMapSetActivity.this, R.string.check_net);
		} else if (rCode == 32) {
			ToastUtil.show(GeofenceMapSetActivity.this, R.string.error_key);
		} else {
			ToastUtil.show(GeofenceMapSetActivity.this, R.string.error_other);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;// 不消耗事件
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_ll:// 搜索
			searchAddr();
			break;
		case R.id.btn_set_geofence:// 设置围栏
			setGeofence();
			break;
		default:
			break;
		}

	}

	/**
	 * 设置围栏
	 */
	private void setGeofence() {
		// Until the first address lookup returns, the user is only asked to wait.
		if (geofencePosition == null || "".equals(geoAddr)) {
			ToastUtil.show(this, R.string.waiting);
			return;
		}
		Intent intent = new Intent(this, GeofenceEditActivity.class);
		// Add mode passes raw values because no bean exists; the other modes pass the bean, kept
		// current by setGeofencePostion, changeGeoRadius and onRegeocodeSearched.
		switch (geoType) {
		case TYPE_GEOFENCE_ADD:
			intent.putExtra(EXTRA_TYPE_GEOFENCE, TYPE_GEOFENCE_ADD);
			intent.putExtra(EXTRA_ADDR, geoAddr);
			intent.putExtra(EXTRA_LAT, geofencePosition.latitude);
			intent.putExtra(EXTRA_LNG, geofencePosition.longitude);
			intent.putExtra(EXTRA_RADIUS, geoRadius);
			break;
		case TYPE_GEOFENCE_UPDATE:
			intent.putExtra(EXTRA_TYPE_GEOFENCE, TYPE_GEOFENCE_UPDATE);
			intent.putExtra(EXTRA_GEOFENCEBEAN, geofenceBean);
			break;
		case TYPE_GEOFENCE_SHOW:
			intent.putExtra(EXTRA_TYPE_GEOFENCE, TYPE_GEOFENCE_SHOW);
			intent.putExtra(EXTRA_GEOFENCEBEAN, geofenceBean);
			break;
		default:
			break;
		}
		startActivityForResult(intent, REQUEST_CODE_EDIT_GEOFENCE);

	}

	// ============================搜索====================================
	private void searchAddr() {
		// The search screen's choice comes back through onActivityResult as "lat" and "lng".
		startActivityForResult(new Intent(GeofenceMapSetActivity.this, GeofencePoiSerachActivity.class),
				REQUEST_CODE_SEARCH_ADDR);
	}

	@Override
	public void run() {
		System.out.println("run:" + aMapLocation);
		// Fires 12 s after the location request and always stops the updates. If no fix came, the
		// failure is shown first; finally stops updates even if the toast throws.
		if (aMapLocation == null) {
			try {
				ToastUtil.show(GeofenceMapSetActivity.this, R.string.locfail);
			} catch (NullPointerException e) {
				return;
			} finally {
				stopLocation();
			}
		}
		stopLocation();
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
		}
		// Cleared so that a second call from run or onDestroy does nothing.
		aMapLocManager = null;
	}

	@Override
	protected void onDestroy() {
		// Drops a pending timeout so run does not fire after the screen is gone.
		handler.removeCallbacks(this);
		stopLocation();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_SEARCH_ADDR) {// 搜索页返回
			// Accepted only with result code 0 and data; missing coordinates default to 0,0.
			if (resultCode == 0 && data != null) {
				double lat = data.getDoubleExtra("lat", 0);
				double lng = data.getDoubleExtra("lng", 0);
				setGeofencePostion(lat, lng, true);
			}
		} else if (requestCode == REQUEST_CODE_EDIT_GEOFENCE) {// 保存后页面返回
			if (resultCode == RESULT_CODE_EDIT_FINISH) {
				finish();
			}
		}
	}

	/**
	 * Switches between show and update mode: the first tap enables editing, and the second uploads
	 * the bean.
	 */
	class ToolRightClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!isEdit) {
				isEdit = true;
				geoType = TYPE_GEOFENCE_UPDATE;
				setEditable();
				// The same listener is registered again under the "end" label, so the next tap
				// takes the upload branch.
				setToolbar(1, 0, getString(R.string.end), this);
			} else {
				System.out.println(geofenceBean.toString());
				new AddOrUpdateGeofenceAsync(GeofenceMapSetActivity.this, geofenceBean, 2,
						new OnResultListener() {

							@Override
							public void onResult(int resultCode, String body) {
								switch (resultCode) {
								case 200:// 成功
									ToastUtil.show(GeofenceMapSetActivity.this, R.string.updategeo_suc);
									// On success it returns to show mode; on any failure editing
									// stays on, so the user can try again.
									isEdit = false;
									geoType = TYPE_GEOFENCE_SHOW;
									setUnEditable();
									setToolbar(1, 0, getString(R.string.edit),
											ToolRightClickListener.this);
									break;
								case -1:// 无网络
									ToastUtil.show(GeofenceMapSetActivity.this, R.string.check_net);
									break;
								default:
									ToastUtil.show(GeofenceMapSetActivity.this,
											String.format(getString(R.string.updategeo_fail), resultCode));
									break;
								}

							}
						}).execute();
			}
		}

	}
}

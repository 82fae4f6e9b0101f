/*
 * Shows one system-log location on the map inherited from MapActivity: a marker, an accuracy
 * circle, time, date and message text, and a reverse-geocoded address. onCreate reads all the
 * intent extras first, because initView, initToolbar and initMap use the fields that initIntent
 * fills. The address is requested on every onResume and written by onRegeocodeSearched when the
 * asynchronous result arrives.
 */
package linktop.bw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.example.kidproject.R;
import com.umeng.analytics.MobclickAgent;

import utils.common.ConvertUtil;
import utils.common.GpsCorrect;
import utils.common.LogUtils;

/**
 * 地图显示活动页面
 */
public class LogsSysMapsActivity extends MapActivity {

    private LatLng latlng; // 列表中选中的点的经纬度
    /**
     * Same point as latlng in the geocoder's type, used for the reverse geocode query in onResume.
     */
    private LatLonPoint latPoint;
    private String msg; // 地址信息
    private int radius; // 范围
    private String title; // 标题

    private TextView map_locate;

    private long time; // 时间戳
    private GpsCorrect gpsChange; // 偏差纠正
    /**
     * Location source code from the intent; 1 triggers coordinate correction, and codes 1 to 4
     * select the marker icon.
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntent();
        initView();
        initToolbar();
        initMap();
    }

    /**
     * 传递参数
     */
    private void initIntent() {
        // Missing coordinates default to -1, as do a missing time and radius; no extra is checked
        // beyond the radius cap.
        double latitude = getIntent().getDoubleExtra("lat", -1);
        double longitude = getIntent().getDoubleExtra("lng", -1);

        from = getIntent().getIntExtra("from", 0);

        double lat = latitude;
        double lng = longitude;


        if (gpsChange == null) {
            gpsChange = new GpsCorrect();
        }

        // Only source 1 is corrected; elements 0 and 1 of the transform result replace latitude
        // and longitude.
        if (from == 1) {
            lat = gpsChange.transform(latitude, longitude)[0];
            lng = gpsChange.transform(latitude, longitude)[1];
        }

        msg = getIntent().getStringExtra("message");
        title = getIntent().getStringExtra("title");

        time = getIntent().getLongExtra("time", -1);

        radius = getIntent().getIntExtra("radius", -1);
        // Caps the circle radius at 500: 800 becomes 500, while 300 or a missing -1 pass through
        // unchanged.
        if (radius > 500) {
            radius = 500;
        }

        latlng = new LatLng(lat, lng);
        latPoint = new LatLonPoint(lat, lng);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Inflates the detail layout over the map through MapActivity.addView; the findViewById
        // calls below depend on this running first.
        addView(0, R.layout.activity_loglocatemap);

        TextView map_time = (TextView) findViewById(R.id.map_time);
        TextView map_data = (TextView) findViewById(R.id.map_data);
        TextView map_addr = (TextView) findViewById(R.id.map_addr);
        map_locate = (TextView) findViewById(R.id.map_locate);

        // 更新时间
        map_time.setText(ConvertUtil.convertToTime(time));
        // 更新日期
        map_data.setText(ConvertUtil.convertToDate(time));
        // 更新地址
        map_addr.setText(msg);
    }

    /**
     * 初始化ToolBar
     */
    private void initToolbar() {
        setToolbar(-1, -11,"default", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        setToolbar(0, 0, title,null);
    }

    /**
     * 标记点
     */
    private void initMap() {
        getAmap().getUiSettings().setZoomControlsEnabled(false);
        MarkerOptions markerOp = new MarkerOptions();
        markerOp.position(latlng);

        int icon = 0;
        switch (from) {
            case 1:
                icon = R.drawable.point_gps;
                break;
            case 2:
                icon = R.drawable.point_wifi;
                break;
            case 3:
                icon = R.drawable.point_mix;
                break;
            case 4:
                icon = R.drawable.point_cdma;
                break;
            default:
                break;
        }
        markerOp.icon(BitmapDescriptorFactory.fromResource(icon));

        markerOp.title("");
        markerOp.snippet("");

        Marker marker = getAmap().addMarker(markerOp);
        // The marker only pins the point; its info window is kept hidden here and in
        // onMarkerClick.
        marker.hideInfoWindow();

        // 将地图的中心移动到固定地点
        getAmap().animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 20));


        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(latlng);
        circleOptions.fillColor(getResources().getColor(R.color.crl_fill));
        circleOptions.strokeColor(getResources().getColor(R.color.crl_stoke));
        // The circle radius is in metres, so the circle draws the capped accuracy around the
        // point.
        circleOptions.radius(radius);
        circleOptions.strokeWidth(1);
        getAmap().addCircle(circleOptions).setVisible(true);
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.hideInfoWindow();
        // Returning true consumes the click, so the map's default marker handling does not run.
        return true;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        LogUtils.e("---LocateMap","rCode: "+rCode);
        // Only result code 0 updates the text, and other codes leave map_locate as it was. A code
        // 0 without a formatted address shows a fallback message.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                String address = result.getRegeocodeAddress()
                        .getFormatAddress();
                map_locate.setText(address);
            } else {
                map_locate
                        .setText("无法获取当前位置信息");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // 获取地址信息
        RegeocodeQuery query = new RegeocodeQuery(latPoint, 50, "autonavi");
        getGeocoderSearch().getFromLocationAsyn(query);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}

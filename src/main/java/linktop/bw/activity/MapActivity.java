/*
 * Abstract base for the map screens: it sets up the AMap MapView and a reverse geocoder, forwards
 * the activity lifecycle to the MapView, and offers an overlay frame where subclasses inflate
 * their own views. onCreate sets the base layout, creates the GeocodeSearch with this activity as
 * listener, then binds the map and registers for map and marker clicks. Subclasses supply
 * onRegeocodeSearched and onLocationChanged(AMapLocation). They can run a reverse geocode behind a
 * wait dialog through getAddrFromLatLngPoint. Overlay content goes in through addView or
 * setChildLayout, which need the frame found in initView.
 */
package linktop.bw.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.example.kidproject.R;

import utils.common.LogUtils;

/**
 * 定位地图基页面
 */
public abstract class MapActivity extends BaseActivity implements AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener,
AMap.OnMapClickListener, AMap.OnMarkerClickListener {

    private AMap aMap;

    private View contentView; // 子布局view

    private FrameLayout layout_mapadd; // 子布局
    private MapView mapView; // 地图
    /**
     * Created in initGeoSearch before initView; results of any query on it go to this activity's
     * onRegeocodeSearched.
     */
    protected GeocodeSearch geocoderSearch; // 逆地理编码查询

    private ProgressDialog progressDialog; // 弹出框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.layout_map_base);

        initGeoSearch();
        initView(savedInstanceState);
    }

    /**
     * 初始化控件
     *
     * @param savedInstanceState
     */
    private void initView(Bundle savedInstanceState) {
        layout_mapadd = (FrameLayout) findViewById(R.id.layout_mapadd);


        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before getMap is used; the other
        // lifecycle calls are forwarded below.
        mapView.onCreate(savedInstanceState);

        initMap();
    }


    /**
     * 子布局
     *
     * @param resId 布局ID
     */
    @SuppressWarnings("deprecation")
    protected void setChildLayout(int resId) {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the match-parent params are set by hand before the view is
        // added to the overlay frame.
        contentView = inflater.inflate(resId, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);
        // Clearing the background lets the map show through the overlay outside its own views.
        contentView.setBackgroundDrawable(null);
        // If the frame is absent, the view is inflated but never attached.
        if (layout_mapadd != null) {
            layout_mapadd.addView(contentView);
        }
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        // The map is fetched and the click listeners set only once, even if initMap runs again.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMapClickListener(this);
            aMap.setOnMarkerClickListener(this);
        }
    }

    public AMap getAmap() {
        return aMap;
    }

    public GeocodeSearch getGeocoderSearch() {
        return geocoderSearch;
    }

    /**
     * 初始化事件解析
     */
    private void initGeoSearch() {
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    /**
     * 获取主要布局
     *
     * @return
     */
    public FrameLayout getMainLayout() {
        return layout_mapadd;
    }

    /**
     * The child layout is added for every mType value.
     */
    public void addView(int mType, int childViewID) {
        setChildLayout(childViewID);
        switch (mType) {
            default:
                return;
        }
    }

    // ============================================================
    // ============================================================
    // activity生命周期
    // ============================================================
    // ============================================================

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away; markers and overlays are cleared
        // before the MapView itself is destroyed.
        hideDialog();
        super.onDestroy();
        aMap.clear();
        mapView.onDestroy();
    }

    // =============================================================
    // =============================================================
    // 复写方法
    // =============================================================
    // =============================================================

    @Override
    public abstract void onRegeocodeSearched(RegeocodeResult result, int rCode);

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    @Override
    public abstract void onLocationChanged(AMapLocation location);

    /**
     * Empty callbacks required by the location listener interface; this class ignores platform
     * location updates.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    // =============================================================
    // =============================================================
    // 工具方法
    // =============================================================
    // =============================================================

    /**
     * 请求地址信息
     *
     * @param latLonPoint
     */
    public void getAddrFromLatLngPoint(Context context, LatLonPoint latLonPoint) {
        // The wait dialog stays up until hideDialog runs, at the latest in onDestroy. The result
        // arrives asynchronously in onRegeocodeSearched, and the search radius here is 100 metres.
        showWaitDialog(context, R.string.waiting);
        LogUtils.e("响应逆地理编码", "响应逆地理编码");
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100,
                "autonavi");
        getGeocoderSearch().getFromLocationAsyn(query);
    }

    public void showWaitDialog(Context context, int resId) {
        // One dialog is created lazily and reused; later calls only change its message and show it
        // if it is hidden.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(getString(resId));
        try {
            // show can throw when the activity window is no longer valid; the error is logged and
            // the dialog is not shown.
            if (!progressDialog.isShowing())
                progressDialog.show();
        } catch (Exception e) {
            LogUtils.e("activity no running");
        }
    }

    public void hideDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }


}

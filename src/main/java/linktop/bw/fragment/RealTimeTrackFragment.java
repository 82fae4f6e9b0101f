/*
 * Shows a watch's reported position on an AMap map and lets the user send locate-once,
 * continuous-locate and listen/record commands to it. A click on one of the three command views
 * starts a CmdWatchedFirst thread (network) or, after a confirmation dialog, a CmdWatchedFirstSms
 * thread, and both report back through the shared handler. The handler stops the command
 * animations, clears the static isStartCmd flag and passes each LocBean to addMarker. addMarker
 * stores the marker with its bean in mapMakerInfos, opens its info window (built by
 * getInfoContents with an accuracy circle and optional recording playback) and starts reverse
 * geocoding in GeoTask. The phone's own fix is fed separately to the map's location layer through
 * activate and onLocationChanged, and is saved in onDestroy so the camera can start there next
 * time.
 */
package linktop.bw.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.example.kidproject.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.MainActivity;
import linktop.bw.broadcast.NetWorkConnectionStateReceiver;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.cmd.CmdWatchedFirst;
import utils.cmd.CmdWatchedFirstSms;
import utils.cmd.CmdWatcherFirstSms;
import utils.common.AudioUtils;
import utils.common.Config;
import utils.common.ConvertUtil;
import utils.common.GpsCorrect;
import utils.common.LogUtils;
import utils.common.PidJudgeUtils;
import utils.common.SPUtils;
import utils.common.SimCodeUtil;
import utils.common.TelUtils;
import utils.objects.LocBean;
import utils.objects.ProfileBean;
import utils.objects.TimeLineBean;

@SuppressLint("HandlerLeak")
public class RealTimeTrackFragment extends BaseFragment implements OnClickListener, OnMapClickListener, OnMarkerClickListener, OnInfoWindowClickListener,
        OnGeocodeSearchListener, InfoWindowAdapter, LocationSource, AMapLocationListener {

    /**
     * Also used as a filter in sendSmsResult, which only handles SMS report bundles whose "tag"
     * extra equals this value.
     */
    public static final String TAG = "RealTimeTrackFragment";

    // cmd 单次 与 连续 设置结果
    public static final int watchIsBusy = -11;
    /**
     * Negative msg.what codes are results that end a command; keeping them below zero stops them
     * from colliding with the positive handler_* ids in the same switch.
     */
    public static final int timeout = -13;
    public static final int otherError = -12;
    public static final int smsFail = -14;
    public static final int smsSuccess = -15;

    /**
     * Network error code; the handler treats it like the other failures and shows a network toast.
     */
    public static final int net = -1;

    // cmd message id
    public static final int handler_getOnceLoc = 1;
    /**
     * Positive msg.what ids carry results: handler_getMoreLoc only adds a marker and keeps the
     * command running, while handler_getMoreLoc6 ends continuous mode.
     */
    public static final int handler_getMoreLoc = 2;
    public static final int handler_getRec = 3;
    public static final int handler_getMoreLoc6 = 4;

    // cmd 类型
    public static String cmd1 = "normal_loc";
    public static String cmd2 = "urgent_loc";
    public static String cmd3 = "record";

    /**
     * Static, so it is shared by every instance of this fragment. It is set before a command
     * thread starts, onClick refuses new commands while it is true, and it is cleared by the
     * handler's terminal codes or by onDestroy.
     */
    public static boolean isStartCmd = false;
    /**
     * Selects the message and positive action in showNotifyDialog.
     */
    private static final int TYPE_CALL_PHONE = 1111;
    private static final int TYPE_SEND_SMS = 2222;
    private TextView viewUnconnect;
    private AMap aMap;
    private MapView mapView;
    private ImageView img_battery;
    private TextView info_s_c;
    private TextView info_s_s;
    private TextView info_address, info_time;
    private TextView info_b;
    private View play_record;
    private MainActivity mainActivity;
    /**
     * The view ids double as the command type: onClick and the SMS dialog pass them to the command
     * threads and compare against them to pick which animation to start.
     */
    private final int viewOnce = R.id.view_once;
    private final int viewMore = R.id.view_more;
    private final int viewLinsten = R.id.view_linsten;
    private AnimationDrawable once, more, listen;//定位 一次，连续，录音组件
    private AnimationDrawable recordAnimDra;
    private ImageButton callButton;
    /**
     * True from onPause until the next onStart; while it is set the handler drops toasts and
     * location results but still resets the command state.
     */
    private boolean rttfstop;//是否进入后台
    /**
     * Latest fix of the phone itself, written to preferences by storeLocation.
     */
    private AMapLocation currALocation;
    private MarkerOptions markerOption;
    // 标注图标资源
    private int locIconRes;//定位图标 gps，wifi,cdma,mix
    private Circle myCircle;
    // 存放每个Marker对应的坐标信息
    private LinkedHashMap<Marker, LocBean> mapMakerInfos = new LinkedHashMap<Marker, LocBean>();
    /**
     * Marker whose info window was most recently opened; onMapClick hides it and GeoTask reopens
     * it once its address arrives.
     */
    private Marker marker_show = null;
    /**
     * Applied in addMarker only to GPS-sourced positions (from == 1).
     */
    private GpsCorrect gpsChange;
    private ImageView s_f;
    /**
     * Supplied by the map's location layer; non-null only between activate and deactivate, and
     * onLocationChanged forwards fixes only while it is set.
     */
    private OnLocationChangedListener mListener;
    private LocationManagerProxy mAMapLocationManager;
    private MyLocationStyle mMyLoc;
    /**
     * Most recent recording path, set when a record result arrives and when playback starts; a
     * bean without its own file falls back to it.
     */
    private String recfile;
    /**
     * Compared with msg.arg1 of a handler_getRec message to tell a failed recording from a
     * successful one.
     */
    public  final int recFail = -2;
    public  final int recSus = 1;
    /**
     * Used by addMarker to skip a bean with the same device id and timestamp as the one added
     * last.
     */
    private LocBean lastLocBean;
    /**
     * Set before the view is created so that onCreateView can put its marker on the map
     * immediately.
     */
    private LocBean mInitLocBean;

    /**
     * Guards both stop methods and toggles the play_record click between start and stop.
     */
    boolean isPlaying = false;//是否正在播放监听

    public static boolean isStartCmd() {
        return isStartCmd;
    }

    //初始化定位标志位置
    public LocBean getmInitLocBean() {
        return mInitLocBean;
    }

    public void setmInitLocBean(LocBean mInitLocBean) {
        this.mInitLocBean = mInitLocBean;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity; the cast throws otherwise. Many methods null-check this
        // field before touching the activity.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mLayout = inflater.inflate(R.layout.layout_realtime, container, false);
        gpsChange = new GpsCorrect();//Gps坐标修正工具
        mapView = (MapView) mLayout.findViewById(R.id.map);
        // MapView needs its own onCreate with the saved state before getMap is called in initMap.
        mapView.onCreate(savedInstanceState);
        viewUnconnect = (TextView) mLayout.findViewById(R.id.tv_unconnect);
        viewUnconnect.setOnClickListener(this);
        // The banner's first state comes from the receiver's static connect flag; later changes
        // arrive through setInternetConnectState.
        setInternetConnectState(NetWorkConnectionStateReceiver.connect);
        {
            mLayout.findViewById(R.id.view_once).setOnClickListener(this);
            mLayout.findViewById(R.id.view_more).setOnClickListener(this);
            mLayout.findViewById(R.id.view_linsten).setOnClickListener(this);
            initAnimDrawble(mLayout);//初始化定位方式组件图标
            callButton = (ImageButton) mLayout.findViewById(R.id.call);
            callButton.setOnClickListener(this);
            initCallButton();
        }
        // Forces initMap to fetch the map from this new MapView and register the listeners on it,
        // even if the field still held a map from an earlier view.
        aMap = null;
        initMap();//初始化map地图界面
        /*初始化是否是由通知界面进入并且初始化定位模式， 初始加会传递定位场所的地址信息*/
        LogUtils.e(TAG, "mInitLocBean" + mInitLocBean);
        // A bean handed over before the view existed is drawn as soon as the map is ready.
        if (mInitLocBean != null) {
            addMarker(mInitLocBean);//添加指示点
        }
        return mLayout;
    }

    /**
     * The three ImageViews must hold AnimationDrawables in the layout or the casts throw. Each
     * animation is stopped and rewound to frame 0 so all three start idle.
     */
    private void initAnimDrawble(View mLayout) {
        ImageView imageView1 = (ImageView) mLayout.findViewById(R.id.imageView1);
        once = (AnimationDrawable) imageView1.getDrawable();
        ImageView imageView2 = (ImageView) mLayout.findViewById(R.id.imageView2);
        more = (AnimationDrawable) imageView2.getDrawable();
        ImageView imageView3 = (ImageView) mLayout.findViewById(R.id.imageView3);
        listen = (AnimationDrawable) imageView3.getDrawable();
        {
            once.stop();
            once.selectDrawable(0);
            more.stop();
            more.selectDrawable(0);
            listen.stop();
            listen.selectDrawable(0);
        }
    }

    /**
     * Takes the bean of the most recently inserted marker (LinkedHashMap keeps insertion order,
     * and re-putting a key in GeoTask does not move it), marks it as a recording location and
     * attaches a file path built from Config.audioPath plus the timeline reference if it has none
     * yet. An empty map does nothing.
     */
    public void reflashREC(TimeLineBean tlbean) {

        if (mapMakerInfos != null && mapMakerInfos.size() > 0) {
            ArrayList<LocBean> beans = new ArrayList<LocBean>();
            Iterator<Entry<Marker, LocBean>> iter = mapMakerInfos.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Marker, LocBean> entry = iter.next();
                LocBean val = entry.getValue();
                beans.add(val);
            }

            // With three markers added A, B, C in that order, the list is [A, B, C] and C is the
            // one updated.
            LocBean locBean = beans.get(beans.size() - 1);
            locBean.cmd = "record_loc";
            if (locBean.getRecordFile() == null) {
                String recordFile = Config.audioPath + tlbean.getRef();

                LogUtils.wtf("nmb", "recordFile:" + recordFile);
                locBean.setRecordFile(recordFile);
            }
        }
    }

    /**
     * 初始化简单呼叫应用中的 简单呼叫按钮
     */
    public void initCallButton() {
        // Called before BearApplication.simCode is read below.
        SimCodeUtil.instance().modifyApplicationSimCode();
        // Devices for which isAnHuiTel is true never show the call button; onClick sends their
        // listen command as a phone call instead.
        if (PidJudgeUtils.isAnHuiTel(BearApplication.deviceId)) {//判断当前设备是否是安徽电信设备
            callButton.setVisibility(View.GONE);
        } else {
            String tel = BearApplication.simCode;//判断电话号码是否正常
            if (tel != null && !"".equals(tel)) {
                // The button is shown only for a non-empty number of exactly 11 characters; a
                // 10-character value hides it.
                if (tel.length() == 11) {
                    callButton.setVisibility(View.VISIBLE);
                } else {
                    callButton.setVisibility(View.GONE);
                }
            } else {
                callButton.setVisibility(View.GONE);
            }
        }
    }

    //初始化地图信息
    private void initMap() {
        // Listeners and the location layer are set up only once per created view.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMapClickListener(this);
            aMap.setOnMarkerClickListener(this);
            aMap.setOnInfoWindowClickListener(this);
            aMap.getUiSettings().setZoomControlsEnabled(false);
            // Passing true restores the camera from the cached last phone position.
            initLoaction(true);
        }
    }

    //初始化定位信息
    public void initLoaction(boolean locationCashe) {
        // Does nothing until the map exists. The cached coordinates are the floats written by
        // storeLocation; any exception while reading them leaves both at 0. Enabling the location
        // layer with this fragment as LocationSource makes the map call activate.
        if (aMap != null) {
            //缓存定位信息
            if (locationCashe) {
                double lat = 0, lon = 0;
                try {
                    //初始化定位位置信息
                    Float pref_lat = (Float) SPUtils.get(mainActivity, "location_lat", 0f);
                    Float pref_lon = (Float) SPUtils.get(mainActivity, "location_lon", 0f);
                    lat = pref_lat;
                    lon = pref_lon;
                } catch (Exception e) {
                }
                // A zero latitude or longitude counts as no cached position, so the camera stays
                // where the map put it; otherwise it moves there at zoom 13.
                if (0D != lat && 0D != lon) {//变更当前为之前存储的位置信息
                    LatLng latLng = new LatLng(lat, lon);
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 13);
                    aMap.moveCamera(update);
                }
            }


            aMap.setLocationSource(this);// 设置定位监听
            aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        }
    }

    // 地址搜索
    private void searchAddress(Marker maker, LocBean loc) {
        // Beans already geocoded (isSearch true) are not looked up again. The lookup runs on a
        // background thread in GeoTask.
        if (!loc.isSearch()) {
            GeoTask geoTask = new GeoTask(maker, loc);
            geoTask.execute();
        }
    }

    /**
     * Does nothing before the map exists; otherwise goes through addMarker, including its
     * duplicate check.
     */
    public void resetView(LocBean bean) {
        if (aMap != null) {
            addMarker(bean);
        }
    }

    // 清空地图
    public void cleanMarker() {
        // Only the map overlays go away; mapMakerInfos, lastLocBean and myCircle keep their
        // values, so re-adding the last bean is still skipped as a duplicate.
        if (aMap != null) {
            aMap.clear();
        }
    }

    @Override
    public void onClick(View v) {
        // While any instance has a command running, every click, including call and settings, only
        // shows a toast.
        if (isStartCmd) {
            if (mainActivity != null) {
                ToastUtil.show(mainActivity, "手表正在执行命令,请稍候");
            }
        } else {
            int viewID = v.getId();
            if (viewID == viewOnce || viewID == viewMore || viewID == viewLinsten) {
                boolean isAnhuiTelDevice = PidJudgeUtils.isAnHuiTel(BearApplication.deviceId);
                // On these devices the listen view opens the phone-call dialog instead of sending
                // a command.
                if (isAnhuiTelDevice && viewID == viewLinsten) {
                    showNotifyDialog(TYPE_CALL_PHONE, v.getId());
                } else {
                    ProfileBean profile = BearApplication.getInstance().getProfile(BearApplication.deviceId);
                    // Defaults to the network path when there is no profile; a profile cmd of 0
                    // routes the command through SMS after confirmation, and any other value sends
                    // it directly.
                    int cmd = 1;
                    if (profile != null) {
                        cmd = profile.getCmd();
                    }
                    if (cmd == 0) {
                        showNotifyDialog(TYPE_SEND_SMS, v.getId());
                    } else {
                        // The flag is set before the thread starts so repeated taps are rejected
                        // at once; the handler clears it when a terminal result arrives.
                        isStartCmd = true;
                        if (mainActivity != null) {
                            new CmdWatchedFirst(v.getId(), mainActivity, handler, BearApplication.deviceId, mainActivity.geocodeSearch).start();
                            if (viewID == viewOnce) {
                                show(once);
                            }
                            if (viewID == viewMore) {
                                show(more);
                            }
                            if (viewID == viewLinsten) {
                                show(listen);
                            }
                        }
                    }
                }
            } else if (R.id.call == viewID) {
                showNotifyCallDialog();
            } else if (R.id.tv_unconnect == viewID) {
                Intent intent = new Intent();
                // API levels above 10 open wireless settings by action; older ones launch the
                // settings component explicitly.
                if (Build.VERSION.SDK_INT > 10) {
                    intent.setAction(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                } else {
                    ComponentName component = new ComponentName("com.android.settings",
                            "com.android.settings.WirelessSettings");
                    intent.setComponent(component);
                    intent.setAction("android.intent.action.VIEW");
                }
                mainActivity.startActivity(intent);
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        LogUtils.e(TAG, "onMarkerClick");
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        } else {
            marker.showInfoWindow();
            marker_show = marker;
        }
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        LogUtils.e(TAG, "onInfoWindowClick");
        marker.hideInfoWindow();
    }

    @Override
    public void onMapClick(LatLng latlng) {
        if (marker_show != null) {
            marker_show.hideInfoWindow();
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult arg0, int rCode) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult arg0, int rCode) {
    }

    @SuppressLint("InflateParams")
    @Override
    public View getInfoContents(Marker marker) {
        View infoContent = null;
        if (mainActivity != null) {
            infoContent = mainActivity.getLayoutInflater().inflate(R.layout.custom_info_window, null);
            initInfoWindow(infoContent, marker);
        }
        return infoContent;
    }

    private void initInfoWindow(View view, Marker marker) {
        play_record = view.findViewById(R.id.play_record);
        info_address = (TextView) view.findViewById(R.id.info_address);
        info_time = (TextView) view.findViewById(R.id.info_time);
        info_b = (TextView) view.findViewById(R.id.info_b);
        info_s_c = (TextView) view.findViewById(R.id.info_s_c);
        info_s_s = (TextView) view.findViewById(R.id.info_s_s);
        s_f = (ImageView) view.findViewById(R.id.s_f);
        img_battery = (ImageView) view.findViewById(R.id.img_battery);
        view.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
        // The marker must have been registered by addMarker; its bean supplies every value shown.
        LocBean locBean = mapMakerInfos.get(marker);
        setInfo2Window(locBean);
    }


    /**
     * info信息显示
     *
     * @param bean 设备定位的返回对象实例
     */
    private void setInfo2Window(final LocBean bean) {
        info_address.setText("" + bean.getAddress());
        int db_battery = 0;//电量图标
        if (bean.battery > 90) {
            db_battery = R.drawable.ic_marker_battery5;
        } else if (bean.battery <= 90 && bean.battery >= 70) {
            db_battery = R.drawable.ic_marker_battery5;
        } else if (bean.battery <= 70 && bean.battery >= 40) {
            db_battery = R.drawable.ic_marker_battery3;
        } else if (bean.battery <= 39 && bean.battery >= 20) {
            db_battery = R.drawable.ic_marker_battery1;
        } else if (bean.battery <= 19) {
            db_battery = R.drawable.ic_marker_battery1;
        }
        // Half the reported range, truncated to a multiple of 10. For range 257: 257 × 0.5 =
        // 128.5, which becomes 128 and then 120. GPS fixes (from 1) force 10 and from 4 forces
        // 500. An unlisted source keeps the computed range and the previous icon.
        int range = (int) (bean.range * 0.5) / 10 * 10;
        switch (bean.from) {
            case 1:
                range = 10;
                info_s_c.setText(R.string.gps_loc);
                locIconRes = (R.drawable.ic_marker_gps);
                break;
            case 2:
                info_s_c.setText(R.string.wifi_loc);
                locIconRes = (R.drawable.ic_marker_wifi);
                break;
            case 3:
                info_s_c.setText(R.string.mix_loc);
                locIconRes = (R.drawable.ic_marker_mix);
                break;
            case 4:
                range = 500;
                info_s_c.setText(R.string.cdma_loc);
                locIconRes = (R.drawable.ic_marker_cdma);
                break;
        }
        //xxxx米tag
        String locAccuracy = String.format(getString(R.string.loc_accuracy), range);
        info_s_s.setText(locAccuracy);
        /*添加定位精度圆*/
        addCircle(range, new LatLng(bean.getLatitude(), bean.getLongitude()));
        //设置录音播放
        {
            play_record.setClickable(false);
            info_b.setText(" " + bean.battery + "%");
            img_battery.setImageResource(db_battery);
            s_f.setImageResource(locIconRes);
            s_f.setClickable(false);

            // Playback is offered only for beans whose cmd is "record_loc" and that have a token
            // or a record file; otherwise play_record stays unclickable and the source icon
            // remains.
            if ("record_loc".equals(bean.getCmd())) {//"record_loc"是否是录音定位
                if ((bean.getToken() != null || (bean.getRecordFile() != null))) {
                    if (bean.isIsplayed()) {
                        s_f.setImageResource(R.drawable.anim_play_2);
                    } else {
                        s_f.setImageResource(R.drawable.img_audio_ready);
                    }

                    info_s_c.setText(R.string.cmd_record_success);
                    play_record.setClickable(true);
                    play_record.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mainActivity != null) {
                                {
                                    // The animated drawable is reloaded on every tap, so
                                    // recordAnimDra always belongs to the window that is currently
                                    // shown.
                                    s_f.setImageResource(R.drawable.anim_play);
                                    recordAnimDra = (AnimationDrawable) s_f.getDrawable();
                                }

                                if (!isPlaying) {
                                    {
                                        recordAnimDra.start();
                                    }
                                    // The bean's own file wins; without one, the fragment-wide
                                    // recfile from the last record result is played, and with
                                    // neither the animation just stops.
                                    String recordFile = bean.getRecordFile();
                                    if (recordFile != null) {
                                        recfile = recordFile;
                                    }
                                    if (recfile == null) {
                                        recordAnimDra.stop();
                                    } else {
                                        AudioUtils.newIntance().playAudio(mainActivity, recfile);
                                        isPlaying = true;
                                        bean.setIsplayed(true);
                                        // When playback ends the player is released, the static
                                        // "played" icon comes back and isPlaying is cleared so the
                                        // next tap plays again.
                                        AudioUtils.mediaplayer().setOnCompletionListener(new OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                mp.release();
                                                {
                                                    if (recordAnimDra != null) {
                                                        recordAnimDra.stop();
                                                    }

                                                    s_f.setImageResource(R.drawable.anim_play_2);
                                                    isPlaying = false;
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    {
                                        // A tap during playback stops it instead of starting
                                        // another one.
                                        stopPlayRecord();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
        // The timestamp is converted to display text by ConvertUtil.
        info_time.setText("" + ConvertUtil.convertToT(bean.getTimestamp()));
    }

    @Override
    public View getInfoWindow(Marker arg0) {
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView state must be saved alongside the fragment's so mapView.onCreate can restore it.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("realtimetrackfragment");
        // MapView lifecycle calls have to follow the fragment's.
        mapView.onResume();
        LogUtils.e(TAG, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Results are accepted again, and the adapter is registered on every start while the map
        // exists.
        rttfstop = false;
        if (aMap != null) {
            aMap.setInfoWindowAdapter(this);
        }
        LogUtils.e(TAG, "onStart");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the fragment as backgrounded and stops any recording playback.
        rttfstop = true;
        MobclickAgent.onPageEnd("realtimetrackfragment");
        mapView.onPause();
        stopRecord();
        LogUtils.e(TAG, "onPause");
    }


    @Override
    public void onStop() {
        super.onStop();
        // Drops only messages already queued; results sent later are still delivered and filtered
        // through rttfstop.
        handler.removeCallbacksAndMessages(null);
        LogUtils.e(TAG, "onStop");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the phone position, clears the map and resets the static flag, so a new instance
        // accepts commands even if a result never arrived.
        handler.removeCallbacksAndMessages(null);
        //存储定位信息
        storeLocation();

        if (aMap != null) {
            aMap.clear();
            aMap = null;
        }
        mapView.onDestroy();
        isStartCmd = false;
        LogUtils.e(TAG, "onDestroy");
    }

    //存储定位信息到本地
    private void storeLocation() {
        if (currALocation != null) {
            float latitude = (float) currALocation.getLatitude();
            float longitude = (float) currALocation.getLongitude();
            SPUtils.put(mainActivity, "location_lat", latitude);
            SPUtils.put(mainActivity, "location_lon", longitude);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.e(TAG, "onDestroyView");
    }

    // 停止播放录音
    public void stopRecord() {
        if (isPlaying) {
            if (recordAnimDra != null) {
                recordAnimDra.stop();
            }
            s_f.setImageResource(R.drawable.anim_play_2);
            AudioUtils.mediaplayer().stop();
            isPlaying = false;
        }
    }

    //判断动画是否在运行，重启动画
    private void show(AnimationDrawable anim) {
        if (anim != null && anim.isRunning()) {
            anim.stop();
            anim.selectDrawable(0);
            anim.start();
        } else {
            anim.start();
        }
    }

    /**
     * Stops and rewinds only the animations that are running; called for every terminal command
     * result.
     */
    public void hide() {
        if (once != null && once.isRunning()) {
            once.stop();
            once.selectDrawable(0);
        }
        if (more != null && more.isRunning()) {
            more.stop();
            more.selectDrawable(0);
        }
        if (listen != null && listen.isRunning()) {
            listen.stop();
            listen.selectDrawable(0);
        }
    }

    /**
     * Uses the raw bean range: above 400 zooms to 16, otherwise 17. For range 900 this gives 16,
     * and the info window's circle (radius 450) later asks for zoom 16 as well.
     */
    private void animateCamera(LocBean bean, int range) {
        float zoom = 17;
        if (range > 400) {
            zoom = 16;
        }
        CameraUpdate changeLatLng = CameraUpdateFactory.newLatLngZoom(new LatLng(bean.latitude, bean.longitude), zoom);
        aMap.animateCamera(changeLatLng);
    }

    //画定位精度圆
    private void addCircle(int radius, LatLng lat) {
        if (radius > 500) {
            radius = 500;
        }
        if (myCircle != null) {
            myCircle.remove();
        }

        CircleOptions cirOpt = new CircleOptions();
        cirOpt.center(lat);
        cirOpt.radius(radius);
        cirOpt.strokeColor(getResources().getColor(R.color.crl_stoke));
        cirOpt.fillColor(getResources().getColor(R.color.crl_fill));
        cirOpt.strokeWidth(8f);
        Circle addCircle = aMap.addCircle(cirOpt);
        //相机移动
        moveCamera(radius, lat);
        myCircle = addCircle;
    }

    //根据半径大小移动camera
    private void moveCamera(int radius, LatLng lat) {
        int zoom = 19;
        if (radius < 50) {
            zoom = 19;
        } else if (radius >= 50 && radius < 100) {
            zoom = 19;
        } else if (radius >= 100 && radius < 200) {
            zoom = 18;
        } else if (radius >= 200 && radius < 300) {
            zoom = 17;
        } else if (radius >= 300 && radius <= 500) {
            zoom = 16;
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lat, zoom));
    }

    /*
     * 添加标记
	 */
    private void addMarker(LocBean bean) {
        if (bean == null) return;
        //只保存最近一个定位信息
        if (lastLocBean != null) {
            String getPid = bean.getDeviceid();
            String lastPid = lastLocBean.getDeviceid();
            if (getPid != null && getPid.equals(lastPid) && bean.getTimestamp() == lastLocBean.getTimestamp()) {
                //相同的位置不再继续实现
                return;
            }
        }
        lastLocBean = bean;

        markerOption = new MarkerOptions();
        double latitude = bean.latitude;
        double longitude = bean.longitude;
        // GPS positions are transformed by gpsChange, and the bean's coordinates are overwritten
        // so the circle and camera use the corrected values too.
        if (bean.getFrom() == 1) {
            double[] position = gpsChange.transform(latitude, longitude);//矫正后的坐标位置
            latitude = position[0];
            longitude = position[1];
        }
        bean.setLatitude(latitude);
        bean.setLongitude(longitude);
        markerOption.position(new LatLng(latitude, longitude));
        markerOption.anchor(0.5f, 0.5f);
        markerOption.draggable(false);
        // The coordinates are kept as text in the marker's title and snippet.
        markerOption.title("" + latitude);
        markerOption.snippet("" + longitude);
        int icon = 0;
        switch (bean.from) {
            case 1:
                icon = R.drawable.point_gps;
                break;
            case 2:
                icon = (R.drawable.point_wifi);
                break;
            case 3:
                icon = (R.drawable.point_mix);
                break;
            case 4:
                icon = (R.drawable.point_cdma);
                break;
        }
        // Only sources 1 to 4 have an icon; any other value adds no marker, no camera move and no
        // address lookup.
        if (icon != 0) {
            markerOption.icon(BitmapDescriptorFactory.fromResource(icon));
            Marker newMarker = aMap.addMarker(markerOption);
            animateCamera(bean, bean.range);
            // The marker-to-bean link that getInfoContents, GeoTask and reflashREC read from.
            mapMakerInfos.put(newMarker, bean);
            // 自动打开信息框
            {
                // Opening the window runs getInfoContents, which draws the accuracy circle and
                // moves the camera again for that radius.
                newMarker.showInfoWindow();
                marker_show = newMarker;
            }

            searchAddress(newMarker, bean);
        }
    }

    // 打电话或发短信前的提示弹出框
    private void showNotifyDialog(final int typePhone, final int cmdType) {
        if (mainActivity != null) {
            final BaseDialog adMsg = new BaseDialog(mainActivity);
            adMsg.setTitle("提示");
            switch (typePhone) {
                case TYPE_CALL_PHONE:
                    adMsg.setMessage("邦邦熊将通过打电话来进行远程监听，确定打电话吗？");
                    adMsg.setPositiveButton("确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callToWatch(BearApplication.simCode);
                            adMsg.dismiss();
                        }
                    });
                    break;
                case TYPE_SEND_SMS:
                    adMsg.setMessage("邦邦熊将调用手机短信功能发送指令，确定发送吗？");
                    adMsg.setPositiveButton("确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mainActivity != null) {
                                // The SMS command reports to the same handler as network commands;
                                // its send result comes back through sendSmsResult.
                                new CmdWatchedFirstSms(cmdType, mainActivity, handler, BearApplication.deviceId).start();
                                adMsg.dismiss();
                                isStartCmd = true;
                                if (cmdType == viewOnce) {
                                    show(once);
                                }
                                if (cmdType == viewMore) {
                                    show(more);
                                }
                                if (cmdType == viewLinsten) {
                                    show(listen);
                                }
                            }
                        }
                    });
                    break;
            }
            adMsg.setNegativeButton("取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adMsg.dismiss();
                }
            });
        }
    }

    /**
     * Confirmation before dialing the watch number held in BearApplication.simCode.
     */
    private void showNotifyCallDialog() {
        if (mainActivity != null) {
            final BaseDialog adMsg = new BaseDialog(mainActivity);
            adMsg.setTitle("提示");
            adMsg.setMessage("邦邦熊将通过调用手机电话功能给手表拨打电话，确定拨打吗？");
            adMsg.setPositiveButton("拨打", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callToWatch(BearApplication.simCode);
                    adMsg.dismiss();
                }
            });
            adMsg.setNegativeButton("取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adMsg.dismiss();
                }
            });
        }
    }


    /**
     * 开始呼叫
     *
     * @param simCode 对方电话号码
     */
    private void callToWatch(String simCode) {
        if (mainActivity != null) {
            try {
                TelUtils.callToWatch(mainActivity, simCode);
            } catch (Exception e) {
                ToastUtil.show(mainActivity, "拨打电话失败");
            }
        }
    }


    /**
     * 发送短信结果回调
     * @param sendSuccess 是否发送成功
     */
    public void sendSmsResult(boolean sendSuccess, final String action, final Bundle bundle) {
        if (TAG.equals(bundle.getString("tag"))) {
            if (!action.equals("action_msm_delivered")) {
                LogUtils.e(TAG, "sms send recive report    sendSuccess=" + sendSuccess);
                String token = bundle.getString("token");
                CmdWatchedFirstSms watched = (CmdWatchedFirstSms) CmdWatcherFirstSms.Instance().getItem(token);
                if (watched != null) {
                    if (sendSuccess) watched.susccessSmsRecive();
                    else watched.failSmsRecive();
                }
            }
        }
    }

    public void stopPlayRecord() {
        if (isPlaying) {
            recordAnimDra.stop();
            s_f.setImageResource(R.drawable.anim_play_2);
            AudioUtils.newIntance().MediaplayerRelease();
            isPlaying = false;
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        if (mainActivity != null) {
            mListener = listener;
            if (mAMapLocationManager == null) {
                mAMapLocationManager = LocationManagerProxy.getInstance(mainActivity);
                // 网络定位，最短间隔60秒，距离间隔1000米
                mAMapLocationManager.requestLocationData("lbs", 60 * 1000L, 1000f, this);
            }
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;
    }

    @Override
    public void onLocationChanged(Location arg0) {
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

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        //设置标注位置
        currALocation = aLocation;
        if (mainActivity != null) {
            double latitude = aLocation.getLatitude();//获取纬度
            double longitude = aLocation.getLongitude();//获取经度
            if (latitude != 0 || longitude != 0) {
                // The current tilt is read before the update and applied again afterwards, so the
                // map keeps its tilt.
                final float tilt = aMap.getCameraPosition().tilt;
                if (mListener != null) {
                    mListener.onLocationChanged(aLocation);// 显示系统小蓝点
                    setMyLoc();
                    this.cameraTitl(tilt);
                }
            }
        }

    }

    /**
     * Animates to the given tilt without changing the camera's target or zoom.
     */
    private void cameraTitl(float tilt) {
        CameraUpdate changeTilt = CameraUpdateFactory.changeTilt(tilt);
        aMap.animateCamera(changeTilt);
    }

    /**
     * The style is built once and applied again on each fix; the 00 alpha makes the accuracy fill
     * and border invisible, so only the custom icon shows.
     */
    private void setMyLoc() {
        if (mMyLoc == null) {
            mMyLoc = new MyLocationStyle();
            //设置自定义定位蓝点图标
            mMyLoc.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my_loacation));
            //设置圆形的填充颜色
            mMyLoc.radiusFillColor(Color.parseColor("#00ffffff"));
            //设置圆形的边框颜色
            mMyLoc.strokeColor(Color.parseColor("#00ffffff"));
        }
        aMap.setMyLocationStyle(mMyLoc);
    }

    /**
     * 停止手机定位
     */
    public void stopLocation() {
        if (mListener != null) {
            deactivate();
        }
    }

    /**
     * The banner shows while offline and opens wireless settings when tapped; before the view
     * exists the call is ignored.
     */
    public void setInternetConnectState(boolean isConnect) {
        if (viewUnconnect != null) {
            if (isConnect) {
                viewUnconnect.setVisibility(View.GONE);
            } else {
                viewUnconnect.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks up the address for one marker within 50 m using AMap coordinates, synchronously on a
     * background thread. On success it stores the address on the bean and marks it as searched; if
     * that marker's window is the one shown, the window is closed and reopened on the UI thread so
     * getInfoContents rebuilds it with the address. On failure the bean stays unsearched.
     */
    class GeoTask extends AsyncTask<Void, Void, Void> {

        private Marker maker;
        private LocBean loc;

        public GeoTask(Marker maker, LocBean loc) {
            this.maker = maker;
            this.loc = loc;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (mainActivity != null) {
                LatLng position = maker.getPosition();
                LatLonPoint latLonPoint = new LatLonPoint(position.latitude, position.longitude);
                RegeocodeQuery rgq = new RegeocodeQuery(latLonPoint, 50, GeocodeSearch.AMAP);
                try {
                    RegeocodeAddress address = mainActivity.geocodeSearch.getFromLocation(rgq);
                    if (address != null) {
                        String formatAddress = address.getFormatAddress();
                        loc.setAddress(formatAddress);
                        loc.setSearch(true);
                        mapMakerInfos.put(maker, loc);
                        if (marker_show.equals(maker)) {
                            if (mainActivity == null) {
                                return null;
                            }
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (marker_show != null && marker_show.isInfoWindowShown()) {
                                        marker_show.hideInfoWindow();
                                    }
                                    // Reopening makes the map call getInfoContents again with the
                                    // updated bean.
                                    marker_show.showInfoWindow();
                                }
                            });
                        }
                        LogUtils.e(".........search..........", "end");
                    } else {
                        LogUtils.e(".........search..........", "bad end");
                    }
                } catch (AMapException e) {
                    e.printStackTrace();
                    LogUtils.e(".........search..........", "error:" + e.getErrorCode());
                }
            }
            return null;
        }
    }

/**
     * 封装和wifi手表交互时的结果处理
     */
private Handler handler =new Handler(){
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case smsSuccess:
                // An SMS that was sent successfully is not a result yet, so the flag and animation
                // stay on until the watch answers.
                if (!rttfstop) { //短信设置成功
                    if (mainActivity != null) {
                        ToastUtil.show(mainActivity, R.string.smssuccess);
                    }
                }
                break;
            case smsFail://短信设置失败
                try {
                    hide();//隐藏图标
                    isStartCmd = false;
                } catch (Exception e) {
                }
                if (!rttfstop) {
                    if (mainActivity != null) {
                        ToastUtil.show(mainActivity, R.string.smsfail);
                    }
                }
                break;
            case timeout://超时类 隐藏图标，隐藏动画
                try {
                    hide();
                    isStartCmd = false;
                } catch (Exception e) {
                }
                if (!rttfstop) {
                    if (mainActivity != null) {
                        ToastUtil.show(mainActivity, R.string.timeout1);
                    }
                }
                break;
            // Ends the command without a toast.
            case otherError://其他类 隐藏图标，隐藏动画
                try {
                    hide();
                    isStartCmd = false;
                } catch (Exception e) {
                }
                break;
            case watchIsBusy://手表忙碌中 隐藏图标，隐藏动画
                try {
                    hide();
                    isStartCmd = false;
                } catch (Exception e) {
                }
                if (!rttfstop) {
                    if (mainActivity != null) {
                        ToastUtil.show(mainActivity, R.string.watchbusy);
                    }
                }
                break;
            case net://网络类 隐藏图标，隐藏动画
                try {
                    hide();
                    isStartCmd = false;
                } catch (Exception e) {
                }
                if (rttfstop != true) {
                    ToastUtil.show(mainActivity, R.string.netError1);
                }
                break;
            // Ends continuous locating without adding a marker.
            case handler_getMoreLoc6:
                try {
                    isStartCmd = false;
                    hide();//只隐藏了图标
                } catch (Exception e) {
                }
                break;
            // Each continuous fix adds a marker, but the flag and animation stay on so further
            // fixes can follow.
            case handler_getMoreLoc://连续定位
                if (!rttfstop) {
                    LocBean mLoc = (LocBean) msg.obj;
                    addMarker(mLoc);
                }
                break;
            // A single fix ends the command and is also saved for the current device through
            // SPUtils.storeLocINFO.
            case handler_getOnceLoc://单次定位
                try {
                    hide();//隐藏图标
                    isStartCmd = false;
                } catch (Exception e) {
                }
                if (!rttfstop) {
                    LocBean oLoc = (LocBean) msg.obj;
                    addMarker(oLoc);
                    if (mainActivity != null) {
                        SPUtils.storeLocINFO(mainActivity.getApplicationContext(), BearApplication.deviceId, oLoc);
                    }
                }
                break;
            // arg1 separates failure (recFail) from success (recSus); any other value only resets
            // the command state. On success the "uri" and "locBean" extras are read, the file is
            // attached to the bean and the bean is drawn, and setInfo2Window offers playback if
            // its cmd is "record_loc".
            case handler_getRec://录音结果
                try {
                    hide();
                    isStartCmd = false;
                } catch (Exception e) {
                }
                if (!rttfstop) {//没有进入后台
                    if (msg.arg1 == recFail) {
                        LogUtils.e(TAG, "recFail");
                        if (mainActivity != null) {
                            mainActivity.doFailListen();
                            ToastUtil.show(mainActivity, R.string.cmd_record_fail);
                        }
                    } else if (msg.arg1 == recSus) {
                        recfile = msg.getData().getString("uri");
                        LocBean locBean = (LocBean) msg.getData().getSerializable("locBean");
                        if (locBean != null && recfile != null) {
                            locBean.setRecordFile(recfile);
                            addMarker(locBean);
                        } else {
                            if (mainActivity == null) {
                                break;
                            }
                            ToastUtil.show(mainActivity, R.string.otherError);
                        }
                        LogUtils.e(TAG, "recfile= " + recfile);
                    }
                }
                break;
            default:
                break;
        }
    }
};
}

/*
 * Handles a location push for one device. The constructor copies operation, token and device id
 * from the push and tells CmdWatcherSecond about the token. run then fetches the device's latest
 * GPS record, builds a LocBean and tries to resolve an address with the geocoder from setGeo. It
 * stores the record in the monitor log and passes the bean to the first-level watchers and
 * showMsg. A non-200 status, an empty or "{}" body, or a JSON error instead notifies the same
 * watchers with null and false.
 */
package linktop.bw.controller;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.linktop.API.CSSResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.cmd.CmdWatcherFirst;
import utils.cmd.CmdWatcherFirstSms;
import utils.cmd.CmdWatcherSecond;
import utils.common.GpsCorrect;
import utils.common.LogUtils;
import utils.db.StoreMonitorLog;
import utils.nets.HttpUtils;
import utils.objects.LocBean;
import utils.objects.PushMsgContent;

/**
 * 定位控制器
 * 
 * 
 */
public class PushLocationController extends PushController implements Runnable {
    /**
     * GeocodeSearch 地址解析服务类
     */
	private GeocodeSearch geocodeSearch;
    /**
     * operation
     */
    private String operation;
    /**
     * tk
     */
    private String tk;
    /**
     * id
     */
    private String id;
    /**
     * Context
     */
    private Context context;
    /**
     * Key names of the response fields read in getLocPush.
     */
    private String time_str = "timestamp";
    private String jingdu_str = "longitude";
    private String weidu_str = "latitude";
    private String signal_str = "from";
    private String range_str = "range";
    // 电量
    private String bat = "battery";

    /**
     * 定位控制器构造方法
     * @param context
     * @param pushMsgContent
     */
    public PushLocationController(Context context, PushMsgContent pushMsgContent) {
        this.context = context;

        this.operation = pushMsgContent.getOperation();
        this.tk = pushMsgContent.getTk();
        this.id = pushMsgContent.getId();

        LogUtils.wtf("--------------PushLocationController", "getLocation-----------------");

        // Second-tier watchers are told about the token as soon as the controller is built, before
        // run does any network work.
        CmdWatcherSecond.Instance().notifyWatched(tk);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        getLocPush();
    }

    /**
     * 获取推送的定位数据
     */
    private void getLocPush() {
        // 获取push 位置信息
        CSSResult<Integer, String> locJson = HttpUtils.newInstance(context).getGPSLoc(this.id, true);

        Integer status = locJson.getStatus();
        String resp = locJson.getResp();
        LogUtils.wtf("PushLocationController     status:" + status, "**resp:" + resp);

        if (200 == status) {
            // A body of "{}" is treated like an empty one: no record is stored and watchers get
            // the failure notice.
            if (!TextUtils.isEmpty(resp) && !TextUtils.equals("{}", resp)) {
                try {
                    JSONObject object = new JSONObject(resp);
                    int timeTamp = object.optInt(time_str);
                    int signalType = object.optInt(signal_str);
                    int range = object.optInt(range_str);
                    // optDouble returns NaN for a missing coordinate, and optInt returns 0 for
                    // missing integer fields.
                    double lng = object.optDouble(jingdu_str);
                    double lat = object.optDouble(weidu_str);
                    String addr = object.optString("addr");
                    int battery = object.optInt(bat);

                    LocBean locBean = new LocBean(timeTamp, lng, lat, battery, addr, signalType, range, id);
                    try {
                        LatLonPoint llpoint;
                        // Only signalType 1 goes through GpsCorrect.transform, whose result is
                        // read as [lat, lng]. Other sources are looked up with the coordinates as
                        // received. LocBean keeps the raw coordinates either way; only the lookup
                        // point is converted.
                        if (signalType != 1) {
                            llpoint = new LatLonPoint(lat, lng);
                        } else {
	                         // 转换成高德坐标
                            double[] transform = new GpsCorrect().transform(lat, lng);
                            llpoint = new LatLonPoint(transform[0], transform[1]);
                        }
                        // A null result keeps the "addr" from the response. Any exception during
                        // the lookup is swallowed, so storing and notifying still happen.
                        String adr = searchAdr(geocodeSearch, llpoint);
                        if (null != adr) {
                            locBean.setAddress(adr);
                            locBean.setSearch(true);
                        }
                    } catch (Exception e) {
                    }
                    // The raw response object becomes the single element of the array handed to
                    // the monitor log.
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(0, object);
                    // Integer.valueOf needs a numeric token; a non-numeric one throws
                    // NumberFormatException, which the JSONException handler does not catch.
                    StoreMonitorLog.getInstance(context).storeLocationDataToRemoteMonitor(id, Integer.valueOf(tk), locBean.getTimestamp(),
                            locBean.getAddress(), "gps_loc", null, null, false, false, jsonArray, PushCb.valueOf(this.operation));

                    // On success the watchers get the bean and true; every failure branch passes
                    // null and false.
                    CmdWatcherFirst.Instance().notifyWatched(tk, locBean, null, true);// 第一个双指查看地图list更新
                    CmdWatcherFirstSms.Instance().notifyWatched(tk, locBean, null, true);// 消息
                    // The inherited showMsg runs only after the record is stored and the watchers
                    // are notified.
                    showMsg(locBean, context, true);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure is reported to the watchers exactly like a failed request.
                    CmdWatcherFirst.Instance().notifyWatched(tk, null, null, false);// 第一个双指查看地图list更新
                    CmdWatcherFirstSms.Instance().notifyWatched(tk, null, null, false);// 消息
                }
            } else {
                CmdWatcherFirst.Instance().notifyWatched(tk, null, null, false);// 第一个双指查看地图list更新
                CmdWatcherFirstSms.Instance().notifyWatched(tk, null, null, false);// 消息
            }

        } else {
            CmdWatcherFirst.Instance().notifyWatched(tk, null, null, false);// 第一个双指查看地图list更新
            CmdWatcherFirstSms.Instance().notifyWatched(tk, null, null, false);// 消息
        }
    }

	/**
	 * Must be called before run for the address lookup to use this geocoder; otherwise the field
	 * stays null.
	 */
	public void setGeo(GeocodeSearch geocodeSearch) {
		this.geocodeSearch = geocodeSearch;
	}

}

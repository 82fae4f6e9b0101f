/*
 * Runs as a TimerTask that fetches a device's latest location without a token, retrying once when
 * the reply is empty or times out. A usable reply becomes a LocBean, whose address is replaced by
 * an AMap reverse geocode when one is found, and the bean is posted to the Handler as
 * getLoc10mins. Unlike LocNormal, it keeps the reply's cmd field in the bean and writes no monitor
 * log. Failures arrive as empty messages carrying the negative LocInterface codes.
 */
package telteza.object.loc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.linktop.API.CSSResult;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.GpsCorrect;
import utils.nets.HttpUtils;
import utils.objects.LocBean;

/**
 * 独立线程定时获取最新位置
 */
public class LocTimers extends TimerTask implements LocInterface {

    /**
     * Receives each result and failure code; handling runs on this Handler's thread.
     */
    private Handler handler;
    private Context context;
    private String deviceId;
    /**
     * Its lookup is synchronous, so each reverse geocode blocks the timer thread.
     */
    private GeocodeSearch geocodeSearch;

    public LocTimers(final Context context, Handler handler, final String deviceId, final GeocodeSearch geocodeSearch) {
        this.context = context;
        this.handler = handler;
        this.deviceId = deviceId;
        this.geocodeSearch = geocodeSearch;
    }

    @Override
    public void run() {
        // This overload takes only the device id, with no token.
        CSSResult<Integer, String> pushResult = HttpUtils.newInstance(context).getGPSLoc(deviceId, true);
        final Integer status = pushResult.getStatus();
        String resp = pushResult.getResp();

        if (status == 200) {
            // A body that is empty, equals "{}" or has three characters or fewer is treated as
            // having no location and is retried once.
            if (TextUtils.isEmpty(resp) || TextUtils.equals("{}", resp) || resp.length() <= 3) {
                tryAgain();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    //解析
                    LocBean locBean = parseJson2Loc(jsonObject);
                    if (locBean != null) {
                        Message message = new Message();
                        message.what = LocInterface.getLoc10mins;
                        // The posted object comes from a second parseJson2Loc call on the same
                        // JSON, so the reverse geocode runs again for this reply.
                        message.obj = parseJson2Loc(jsonObject);
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, and the Handler receives no message.
                    e.printStackTrace();
                }
            }
        } else if (status == -1) {
            // A -1 status is treated as a timeout and gets the single retry.
            tryAgain();
        } else {
            // Any other status is reported as a network failure.
            handler.sendEmptyMessage(LocInterface.net);
        }
    }

    /**
     * Missing numeric fields give 0, missing coordinates give NaN, and a missing addr gives an
     * empty string.
     */
    public LocBean parseJson2Loc(JSONObject jsonObject) {
        int timeStamp = jsonObject.optInt("timestamp");
        int from = jsonObject.optInt("from");
        int range = jsonObject.optInt("range");
        double longitude = jsonObject.optDouble("longitude");
        double latitude = jsonObject.optDouble("latitude");
        String optString = jsonObject.optString("addr");
        int battery = jsonObject.optInt("battery");
        // A missing cmd defaults to an empty string, which is stored in the bean.
        String cmd = jsonObject.optString("cmd", "");

        LocBean locBean = new LocBean(timeStamp, longitude, latitude, battery, optString, from, range, deviceId, cmd);

        try {
            LatLonPoint llpoint;
            if (from != 1) {
                //非WiFi定位，GPS和基站定位传给高德地图GeocodeSearch
                llpoint = new LatLonPoint(latitude, longitude);
            } else {
                //WiFi定位为百度定位，百度坐标需要转高德坐标
                GpsCorrect gpsCorrect = new GpsCorrect();
                // transform returns latitude at index 0 and longitude at index 1, the order
                // LatLonPoint takes.
                double[] d = gpsCorrect.transform(latitude, longitude);
                llpoint = new LatLonPoint(d[0], d[1]);
            }
            // A null address keeps the server's addr, and any exception here is swallowed, so the
            // bean is still returned.
            String adr = searchAdr(geocodeSearch, llpoint);
            //逆地理编码得到地址时替换原地址
            if (adr != null) {
                locBean.setAddress(adr);
                locBean.setSearch(true);
            }
        } catch (Exception e) {
        }
        return locBean;
    }

    /**
     * The final attempt: an empty body sends otherError and -1 sends timeout, with no further
     * retry.
     */
    private void tryAgain() {
        CSSResult<Integer, String> pushResult = HttpUtils.newInstance(context).getGPSLoc(deviceId, true);
        final String resp = pushResult.getResp();
        final Integer status = pushResult.getStatus();
        if (status == 200) {
            if (TextUtils.isEmpty(resp) || TextUtils.equals("{}", resp) || resp.length() <= 3) {
                // Unlike the first attempt, an empty reply here ends with an error code.
                handler.sendEmptyMessage(LocInterface.otherError);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    //解析
                    LocBean locBean = parseJson2Loc(jsonObject);
                    if (locBean != null) {
                        Message message = new Message();
                        message.what = LocInterface.getLoc10mins;
                        message.obj = parseJson2Loc(jsonObject);
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (status == -1) {
            handler.sendEmptyMessage(LocInterface.timeout);
        } else {
            handler.sendEmptyMessage(LocInterface.net);
        }
    }


    /**
     * Returns the formatted address, or null when the lookup throws an AMapException.
     */
    public String searchAdr(GeocodeSearch geocodeSearch, LatLonPoint llpoint) {
        String adr = null;
        // Queries within a 50-meter radius, with the point given in AMap coordinates.
        RegeocodeQuery rgq = new RegeocodeQuery(llpoint, 50, GeocodeSearch.AMAP);
        try {
            RegeocodeAddress regeocodeAddress = geocodeSearch.getFromLocation(rgq);
            adr = regeocodeAddress.getFormatAddress();
        } catch (AMapException e) {
            e.printStackTrace();
        }
        return adr;
    }

}

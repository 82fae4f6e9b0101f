/*
 * Fetches the safe zones of the current BearApplication.deviceId and mirrors them into
 * safe_zone_table, then reports the status and parsed list to the listener. doInBackground makes
 * the request. onPostExecute shows a toast for status -1 or for any status other than 200, and on
 * 200 parses a JSON object whose keys are geofence ids. Each zone is deleted and reinserted
 * locally, and afterwards rows for ids absent from the response are removed.
 */
package utils.nets;

import android.app.Activity;
import android.os.AsyncTask;

import com.example.kidproject.R;
import com.linktop.API.CSSResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import linktop.bw.activity.BearApplication;
import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.db.Geofence;
import utils.interfaces.OnGetGeoResultListener;
import utils.objects.GeofenceBean;

public class DownloadGeofenceAsync extends
        AsyncTask<String, Void, CSSResult<Integer, String>> {
    private Activity activity;
    private OnGetGeoResultListener resultListener;

    public DownloadGeofenceAsync(Activity activity,
                                 OnGetGeoResultListener resultListener) {
        super();
        this.activity = activity;
        this.resultListener = resultListener;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        CSSResult<Integer, String> result = HttpUtils
                .newInstance(activity.getApplicationContext()).getSafeZone(
                        BearApplication.deviceId);
        System.out.println("respone:" + result.getResp());
        return result;
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        // Stays empty for every status but 200, so the listener, called for any status, always
        // gets a non-null list.
        ArrayList<GeofenceBean> dataList = new ArrayList<GeofenceBean>();
        switch (result.getStatus()) {
            case -1: // 网络超时或异常
                ToastUtil.show(activity, R.string.check_net);
                break;

            case 200:
                dataList = getListFromJSON(result.getResp());
                break;
            default:
                ToastUtil.show(activity,
                        String.format(activity.getString(R.string.get_geo_list_fail),result.getStatus()));
                break;
        }

        if (resultListener != null) {
            resultListener.onResult(result.getStatus(), dataList);
        }
    }

    private ArrayList<GeofenceBean> getListFromJSON(String str) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        ArrayList<GeofenceBean> dataList = new ArrayList<GeofenceBean>();
        // A null or empty-object reply skips both the reinsertion and the pruning, so existing
        // local zones are kept.
        if (str != null && !"{}".equals(str)) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String tempKey = keys.next();
                    // Keys must be decimal ids; Integer.valueOf throws NumberFormatException
                    // otherwise, which the JSONException handler below does not catch.
                    int id = Integer.valueOf(tempKey);
                    // The id is recorded before its entry is parsed, so it is kept by the pruning
                    // even if reading that entry fails.
                    list.add(id);
                    JSONObject tempObject = jsonObject.optJSONObject(tempKey);
                    JSONObject p = tempObject.optJSONObject("p");
                    try {
                        String addr = new String(p.optString("addr").getBytes(), "UTF-8");
                        String alias = new String(p.optString("alias").getBytes(), "UTF-8");
                        int day = p.optInt("days");
                        int in_ts = p.optInt("in_ts");
                        double lat = p.optDouble("latitude");
                        double lng = p.optDouble("longitude");
                        int out_ts = p.optInt("out_ts");
                        int radius = p.optInt("radius");
                        GeofenceBean object = new GeofenceBean(BearApplication.deviceId, id,
                                alias, addr, lat, lng, in_ts, out_ts, day,
                                radius, 6);
                        addToDatabases(object);
                        dataList.add(object);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 获取到的服务器geo信息列表清除本地没有的geo信息
            if (list.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("delete from safe_zone_table where "
                        + "id_device" + "='" + BearApplication.deviceId + "' and ("
                        + "geofenceid" + "!=");
                for (int i = 0; i < list.size(); i++) {
                    buffer.append(list.get(i));
                    if (i + 1 != list.size()) {
                        buffer.append(" and "
                                + "geofenceid" + "!=");
                    } else {
                        buffer.append(")");
                    }
                }
                String sql = buffer.toString();
                LogUtils.e(" ","safezone sql:" +sql );
                new Geofence.Builder(activity).build()
                        .execSql(sql);
            }
        }

        return dataList;
    }

    private void addToDatabases(GeofenceBean geofenceBean) {
        // 每次刷新都会重新插入, 先删掉本地同一围栏的旧行
        new Geofence.Builder(activity).build().delete("id_device=? and geofenceid=?",
                new String[]{BearApplication.deviceId, String.valueOf(geofenceBean.getGeofenceID())});
        new Geofence.Builder(activity)
                .devID(BearApplication.deviceId)
                .geofenceID(geofenceBean.getGeofenceID())
                .safeLevel(geofenceBean.getSafeLevel())
                .longitude(geofenceBean.getLongitude())
                .latitude(geofenceBean.getLatitude())
                .radius(geofenceBean.getRadius())
                .geofenceAddr(geofenceBean.getGeofenceAddr())
                .workDay(geofenceBean.getWorkDay())
                .enterTime(geofenceBean.getEnterTime())
                .leaveTime(geofenceBean.getLeaveTime())
                .geofenceName(geofenceBean.getGeofenceName()).build().insert();
    }

}

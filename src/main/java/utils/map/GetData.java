package utils.map;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.amap.api.maps.model.LatLng;
import com.linktop.API.CSSResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import linktop.bw.activity.BearApplication;
import utils.common.GpsCorrect;
import utils.db.HistoryStoreFlag;
import utils.db.LocationHistory;
import utils.nets.HttpUtils;

/**
 * Loads the current watch's location reports of one day (yyyy-MM-dd). A day marked in table_store
 * is read from loc_his_table; otherwise gps_history is asked for the day (its first and last second
 * in unix time) and its reports replace the day's rows; a day that is over is then marked stored.
 */
public class GetData {

	private final String date;
	private final Context context;

	public GetData(String date, Context context) {
		this.date = date;
		this.context = context;
	}

	/**
	 * Runs on a worker thread. Sends 55 (local) or 56 (download), -1 no network, -52 no reports that
	 * day, -3 any other failure; returns null in all those failures.
	 */
	public GetDataReturnBean getDataFrom(Handler handler) {
		String pid = BearApplication.deviceId;
		Calendar day = Calendar.getInstance();
		try {
			day.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			handler.sendEmptyMessage(-3);
			return null;
		}
		long begin = day.getTimeInMillis() / 1000;
		day.add(Calendar.DAY_OF_MONTH, 1);
		long end = day.getTimeInMillis() / 1000 - 1;

		Cursor flag = HistoryStoreFlag.selectWithQuery(context, null, HistoryStoreFlag.DID + "=? and "
				+ HistoryStoreFlag.DATE + "=? and " + HistoryStoreFlag.ISTOREFLAG + "=1", new String[] { pid, date }, null);
		boolean stored = flag.getCount() > 0;
		flag.close();
		if (stored) {
			handler.sendEmptyMessage(55);
		} else {
			handler.sendEmptyMessage(56);
			CSSResult<Integer, String> result = HttpUtils.newInstance(context)
					.getGPSHistory(pid, String.valueOf(begin), String.valueOf(end), true);
			int status = result.getStatus();
			if (status != 200) {
				handler.sendEmptyMessage(status == -1 ? -1 : -3);
				return null;
			}
			try {
				store(pid, begin, end, new JSONArray(result.getResp()));
			} catch (JSONException e) {
				handler.sendEmptyMessage(-3);
				return null;
			}
			if (end < System.currentTimeMillis() / 1000) {
				HistoryStoreFlag storeFlag = new HistoryStoreFlag(context);
				storeFlag.setDeviceID(pid);
				storeFlag.setDate(date);
				storeFlag.setIstore(1);
				storeFlag.insert();
			}
		}
		GetDataReturnBean bean = read(pid, begin, end);
		if (bean == null) {
			handler.sendEmptyMessage(-52);
		}
		return bean;
	}

	private void store(String pid, long begin, long end, JSONArray reports) throws JSONException {
		String[] dayArgs = { pid, String.valueOf(begin), String.valueOf(end) };
		new LocationHistory.Builder(context, pid).build().delete(LocationHistory.DID + "=? and "
				+ LocationHistory.STARTTIME + ">=? and " + LocationHistory.STARTTIME + "<=?", dayArgs);
		for (int i = 0; i < reports.length(); i++) {
			JSONObject report = reports.getJSONObject(i);
			new LocationHistory.Builder(context, pid).start(report.optLong("timestamp"))
					.latitude(report.optDouble("latitude")).longitude(report.optDouble("longitude"))
					.signal(report.optInt("from")).range(report.optInt("range"))
					.battery(report.optInt("battery", -1)).address(report.optString("addr", null))
					.build().insert();
		}
	}

	/**
	 * The day's rows in time order; sN is the position in that order, counted from 1. The signal
	 * column holds "from", as in pushmsg_table; GPS fixes (from 1) are corrected for the map.
	 */
	private GetDataReturnBean read(String pid, long begin, long end) {
		Cursor cursor = LocationHistory.selectWithQuery(context,
				new String[] { LocationHistory.STARTTIME, LocationHistory.LATITUDE, LocationHistory.LONGTITUDE,
						LocationHistory.SIGNAL, LocationHistory.RANGE, LocationHistory.ADDRESS },
				LocationHistory.DID + "=? and " + LocationHistory.STARTTIME + ">=? and " + LocationHistory.STARTTIME + "<=?",
				new String[] { pid, String.valueOf(begin), String.valueOf(end) }, LocationHistory.STARTTIME);
		ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
		LinkedHashMap<LatLng, ArrayList<GetDataBean>> map = new LinkedHashMap<LatLng, ArrayList<GetDataBean>>();
		while (cursor.moveToNext()) {
			double lat = cursor.getDouble(1);
			double lng = cursor.getDouble(2);
			int from = cursor.getInt(3);
			if (from == 1) {
				double[] corrected = new GpsCorrect().transform(lat, lng);
				lat = corrected[0];
				lng = corrected[1];
			}
			LatLng latLng = new LatLng(lat, lng);
			latLngs.add(latLng);
			ArrayList<GetDataBean> beans = map.get(latLng);
			if (beans == null) {
				beans = new ArrayList<GetDataBean>();
				map.put(latLng, beans);
			}
			beans.add(new GetDataBean(cursor.getString(0), from, cursor.getInt(4), cursor.getString(5), latLngs.size()));
		}
		cursor.close();
		return latLngs.isEmpty() ? null : new GetDataReturnBean(latLngs, map);
	}
}

/*
 * Collects location fixes pushed for a device into a shared JSON batch and keeps a watch session
 * alive for a limited time. getInstance creates the singleton, stamps its start time and starts a
 * timer on a static Handler. After roughly 90 s the timer notifies both command watchers with the
 * current token and drops the singleton, so the next call starts a new session. Each insertMsg
 * runs a DataThread that fetches the device location, geocodes it, appends the raw response to the
 * shared array and shows the result. The array is reset whenever the token changes.
 */
package linktop.bw.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.linktop.API.CSSResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.cmd.CmdWatcherFirst;
import utils.cmd.CmdWatcherFirstSms;
import utils.common.GpsCorrect;
import utils.common.LogUtils;
import utils.db.StoreMonitorLog;
import utils.nets.HttpUtils;
import utils.objects.LocBean;
import utils.objects.PushMsgContent;

public class PushULocCotroller extends PushController {
	private GeocodeSearch geocodeSearch;
	static PushULocCotroller pushULocCotroller;
	/**
	 * Set only when the singleton is created, so the session length counts from creation, not from
	 * the latest push.
	 */
	static long oldTime;
	private static final int starttimer = 0;
	static String tk;

	
	private PushULocCotroller() {
	}

	public static synchronized PushULocCotroller getInstance() {
		if (pushULocCotroller == null) {
			pushULocCotroller = new PushULocCotroller();
			
			oldTime = System.currentTimeMillis();			
			// The timer starts once per singleton; calling getInstance again on an existing
			// instance does not restart it.
			handler.sendEmptyMessage(starttimer);
			tk = null;
			array = new  JSONArray();
		}
		return pushULocCotroller;
	}

	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that first
	 * initializes this class.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case starttimer:
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						long newTime = System.currentTimeMillis();
						LogUtils.wtf("starttimer", "time:"+(newTime - oldTime));
						// The first check runs 30 s after start, then every 20 s: at 30, 50 and 70
						// s the elapsed time is below 90000 ms, and at about 90 s the session
						// ends.
						if (newTime - oldTime < 90000) {
							handler.postDelayed(this, 20000);
						} else {
							LogUtils.wtf("starttimer", "end  oldTime:"+oldTime);
							CmdWatcherFirst.Instance().notifyWatched(tk, null, null, false);
							CmdWatcherFirstSms.Instance().notifyWatched(tk, null, null, false);
							// Clearing the singleton lets getInstance build a fresh instance,
							// reset the token and batch, and start a new timer.
							pushULocCotroller = null;
							tk = null;
						}
					}
				}, 30000);
				break;

			}
		}
	};

	public void insertMsg(Context context, PushMsgContent pushMsgContent, GeocodeSearch seach) {
		// One GeocodeSearch field is shared by all workers, so a later call replaces the one used
		// by workers still running.
		geocodeSearch = seach;
		DataThread insertThread = new DataThread(context, pushMsgContent);
		Thread thread = new Thread(insertThread);
		thread.start();
	}
	
	private static JSONArray  array;
	
	class DataThread implements Runnable {
		private final Context context;
		private String id;
		private String token;
		private String operation;
		
		private String time_str = "timestamp";
		private String jingdu_str = "longitude";
		private String weidu_str = "latitude";
		private String signal_str = "from";
		private String range_str = "range";
		private String bat = "battery";

		public DataThread(Context context, PushMsgContent pushMsgContent) {
			this.context = context;
			this.id = pushMsgContent.getId();
			this.token = pushMsgContent.getTk();
			// A new token starts a new batch, so fixes for a different token do not join the old
			// one.
			synchronized (PushULocCotroller.class) {
				if(tk==null || !tk.equals(token)){
					array = new  JSONArray();
				}
				tk = token;
			}
			operation = pushMsgContent.getOperation();
			LogUtils.wtf("--------------PushULocCotroller", "DataThread-----------------");
		}

		@Override
		public void run() {
			CSSResult<Integer, String> resultOfLoc = HttpUtils.newInstance(context).getGPSLoc(id, true);
			Integer status = resultOfLoc.getStatus();
			String resp = resultOfLoc.getResp();

			if (200 == status && !TextUtils.isEmpty(resp)) {
				try {
					JSONObject resultJson = new JSONObject(resp);
					// The opt getters do not throw for absent keys: a missing number becomes 0 or
					// NaN, and a missing address becomes an empty string.
					int time =resultJson.optInt(time_str);
					int signal = resultJson.optInt(signal_str);
					int range = resultJson.optInt(range_str);
					double jingdu = resultJson.optDouble(jingdu_str);
					double weidu =  resultJson.optDouble(weidu_str);
					String addr  = resultJson.optString("addr");
					int battery  =  resultJson.optInt(bat);
					double latitude ;
					double longitude ;
					LatLonPoint point ;
					
					// Corrected coordinates feed only the geocode lookup point; the LocBean below
					// keeps the raw values from the response.
					if (signal == 1) {
						double[] correct = new GpsCorrect().transform(weidu,jingdu);
						latitude = correct[0];
						longitude = correct[1];
						point = new LatLonPoint(latitude, longitude);
					} else {
						latitude = weidu;
						longitude = jingdu;
						point = new LatLonPoint(latitude, longitude);
					}
					LocBean	locBean = new LocBean(time, jingdu,weidu,battery, addr, signal,range,id);
					String adr = searchAdr(geocodeSearch, point);
					if(adr!=null){
						locBean.setAddress(adr);
						locBean.setSearch(true);
					}
					// The batch is uploaded only once it holds more than three responses, so from
					// the fourth fix on each upload carries the whole array. The token must parse
					// as an integer.
					synchronized (PushULocCotroller.class) {
						array.put(resultJson);
						if(array.length()>3){
							StoreMonitorLog.getInstance(context).storeLocationDataToRemoteMonitor(
									id, Integer.valueOf(token),locBean.getTimestamp(), locBean.getAddress(), "gps_loc", 
									null , null, false, true, array,PushCb.valueOf(operation));
						}
					}
					showMsg(locBean, context, true);// 显示到监控界面
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

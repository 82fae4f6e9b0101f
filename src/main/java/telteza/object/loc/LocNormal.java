/*
 * Runs as a TimerTask that fetches one device location with a token, retrying once when the first
 * reply is empty or times out. A usable reply is parsed into a LocBean, and the address is
 * replaced by an AMap reverse geocode when one is found. The raw JSON is logged through
 * StoreMonitorLog, and the bean is posted to the Handler as handler_getOnceLoc. Failures reach the
 * Handler as empty messages carrying the negative LocInterface codes.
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

import linktop.bw.controller.PushCb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.GpsCorrect;
import utils.db.StoreMonitorLog;
import utils.nets.HttpUtils;
import utils.objects.LocBean;

/**
 * 独立线程正常定时获取位置
 */
public class LocNormal extends TimerTask implements LocInterface{

	/**
	 * Receives every result and failure code, so the handling runs on this Handler's thread, not
	 * the timer thread.
	 */
	private  Handler handler;
	private Context context;
	/**
	 * Sent with each request and later parsed with Integer.valueOf when logging, so it is expected
	 * to be numeric text.
	 */
	private String token;
	private String deviceId;
	/**
	 * Used synchronously through getFromLocation, so each lookup blocks this background thread.
	 */
	private GeocodeSearch geocodeSearch;

	public LocNormal(Context context,String token,Handler handler,final String deviceId,final GeocodeSearch geocodeSearch) {
		this.context = context;
		this.token = token;
		this.handler=handler;
		this.deviceId=deviceId;
		this.geocodeSearch=geocodeSearch;
	}

	@Override
	public void run() {
		Integer status;
		String resp;

		// The first request: status 200 means a reply arrived, and -1 is handled below as a
		// timeout.
		CSSResult<Integer, String> cResult=HttpUtils.newInstance(context).getGPSLoc(
				deviceId, token,true );
		resp=cResult.getResp();
		status= cResult.getStatus();
		if(status==200){ 
			// A body that is empty, equals "{}" or has three characters or fewer counts as having
			// no location and gets one retry.
			if(TextUtils.isEmpty(resp)||TextUtils.equals("{}", resp)||resp.length()<=3){
				tryAgain();
			}else{
				try {
					JSONObject jsonObject=new JSONObject(resp);
					LocBean locBean=parseJson2Loc(jsonObject);
					if(locBean!=null){
						Message message=new Message();
						message.what=handler_getOnceLoc;
						message.obj=locBean;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					// Malformed JSON is only printed, and the Handler receives no message.
					e.printStackTrace();
				}
			}
		}else if(status==-1){ //返回超时，则再请求一次
			tryAgain();
		}else{
			//提示发送失败
			handler.sendEmptyMessage(net);
		}
	}

	/**
	 * The second and last attempt: an empty body now sends otherError and a timeout sends timeout,
	 * with no further retry.
	 */
	private void tryAgain() {
		String resp;
		Integer status;
		CSSResult<Integer, String> cResult=HttpUtils.newInstance(context).getGPSLoc(
				deviceId,token,true);
		resp=cResult.getResp();
		status= cResult.getStatus();
		if(status==200){//再次请求，拿到位置信息
			if(TextUtils.isEmpty(resp)||TextUtils.equals("{}", resp)||resp.length()<=3){
				handler.sendEmptyMessage(otherError);
			}else{
				try {
					JSONObject jsonObject=new JSONObject(resp);
					LocBean locBean=parseJson2Loc(jsonObject);
					if(locBean!=null){
						Message message=new Message();
						message.what=handler_getOnceLoc;
						message.obj=locBean;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else if(status==-1){//第二次连接超时、给目前未获取到位置的错误
			handler.sendEmptyMessage(timeout);
		}else{
			//提示发送失败
			handler.sendEmptyMessage(net);
		}
	}

	/**
	 * Missing numeric fields become 0 through optInt, missing coordinates become NaN through
	 * optDouble, and a missing addr becomes an empty string.
	 */
	public LocBean parseJson2Loc(JSONObject jsonObject) {
		int timeStamp = jsonObject.optInt("timestamp");
		int from = jsonObject.optInt("from");
		int range = jsonObject.optInt("range");
		double longitude = jsonObject.optDouble("longitude");
		double latitude = jsonObject.optDouble("latitude");
		String optString = jsonObject.optString("addr");
		int battery = jsonObject.optInt("battery");
		LocBean locBean = new LocBean(timeStamp, longitude, latitude, battery, optString, from, range,deviceId);
		try {
			LatLonPoint llpoint;
			if(from!=1){
				//非WiFi定位，GPS和基站定位传给高德地图GeocodeSearch
				llpoint=new LatLonPoint(latitude, longitude);
			}else{
				//WiFi定位为百度定位，百度坐标需要转高德坐标
				GpsCorrect gpsCorrect = new GpsCorrect();
				// transform returns latitude at index 0 and longitude at index 1, the same order
				// LatLonPoint takes.
				double[] d = gpsCorrect.transform(latitude, longitude);
				llpoint=new LatLonPoint(d[0], d[1]);
			}
			// A null result keeps the server's addr; any exception in this block is swallowed, so
			// the bean still returns with its original address.
			String adr=searchAdr(geocodeSearch, llpoint);
			//逆地理编码得到地址时替换原地址
			if(adr!=null){
				// Updating optString as well makes the log below record the geocoded address.
				optString=adr;
				locBean.setAddress(adr);
				locBean.setSearch(true);
			}
		} catch (Exception e) {
		}
		String cmd="normal_loc";
		JSONArray array=null;
		try {
			// Wraps the raw reply as the only element of an array for the log entry.
			array = new JSONArray().put(0,jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The cmd "normal_loc" labels the log entry and also selects the PushCb constant through
		// valueOf.
		StoreMonitorLog.getInstance(context).storeLocationDataToRemoteMonitor(deviceId,
				Integer.valueOf(token), timeStamp, optString, cmd, null, null, false,false,array,PushCb.valueOf(cmd));
		return locBean;
	}

	public String searchAdr(GeocodeSearch geocodeSearch,LatLonPoint llpoint) {
		String adr=null;
		// Reverse-geocodes within a 50-meter radius in AMap coordinates; an AMapException leaves
		// the result null.
		RegeocodeQuery rgq=new RegeocodeQuery(llpoint, 50, GeocodeSearch.AMAP);
		try {
			RegeocodeAddress regeocodeAddress = geocodeSearch.getFromLocation(rgq);
			adr= regeocodeAddress.getFormatAddress();
		} catch (AMapException e) {
			e.printStackTrace();
		}
		return adr;
	}

}

/*
 * Turns a device alert push into a stored message. storePushMsg drops callbacks already recorded
 * in SPUtils, picks a title from the operation, and hands a PushMessage.Builder to a PushMsgStore
 * thread. That thread fetches the device's current location over HTTP, fills the builder with
 * position, battery and address, and inserts the message. After a successful insert the callback
 * id is saved so a repeated push is dropped, and a broadcast tells the UI to refresh. A live
 * "message_center" broadcast is sent only when the app was in the foreground for the currently
 * selected device.
 */
package linktop.bw.controller;

import android.content.Context;
import android.content.Intent;

import com.linktop.API.CSSResult;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.GpsCorrect;
import utils.common.SPUtils;
import utils.nets.HttpUtils;
import utils.objects.PushMessage;
import utils.objects.PushMsgContent;

public class PushSystemMsgController extends PushController {

	
	
	public PushSystemMsgController() {
		super();
	}

	public void storePushMsg(Context context , PushMsgContent pushMsgContent){
		
		String  operation ;
		String  tk ;//token
		String  id ; //设备id
		String  des ;//信息描述
		String  cb ;//回调
		
		/*
		 *operation :arrive  到达提醒
		 *operation :low_bat  低电量提醒
		 *operation :unk_zone_stay   陌生区域停留
		 *operation :unk_zone_move   陌生区域移动
		 *operation :leave   离开提醒   
		 */
		operation = pushMsgContent.getOperation() ;
		tk = pushMsgContent.getTk() ;
		id = pushMsgContent.getId() ;
		des = pushMsgContent.getDes() ;
		cb = pushMsgContent.getCb();	
		boolean isForeground = false ;
		// The callback id is recorded only after a successful insert in PushMsgStore, so a push
		// whose location fetch or insert failed is processed again if it arrives a second time.
		if(SPUtils.getPushCB(context,cb)){//之前保存过 不存也不通知了。
			return ;
		}
		
		// An operation outside the listed ones leaves the title empty, but the message is still
		// fetched and stored.
		String pMsgTitle = "";
		
		PushMessage.Builder  pushMsgBuilder = new PushMessage.Builder(context, id);
		
		if (operation.equals("arrive")) {
			pMsgTitle ="到达提醒" ;
		}else if (operation.equals("low_bat")) {
			pMsgTitle ="低电量提醒" ;
		}else if (operation.equals("unk_zone_stay")) {
			pMsgTitle ="陌生区域停留" ;
		}else if (operation.equals("unk_zone_move")) {
			pMsgTitle ="陌生区域移动" ;
		}else if (operation.equals("leave")) {
			pMsgTitle ="离开提醒" ;
		}else if(operation.equals("attend_loc")){
			pMsgTitle ="考勤提醒" ;
			// Attendance pushes replace the server description with a fixed success text.
			des = "考勤成功" ;
		}
		pushMsgBuilder.title(pMsgTitle);
		pushMsgBuilder.message(des);
		
		// Foreground state is taken here and passed to the thread as its send flag, so it reflects
		// the moment the push arrived, not when the fetch finishes.
		isForeground = isRunningForeground(context);
		if( !(BearApplication.deviceId.equals(id) && isForeground)){
			Intent mIntent = new Intent(context.getApplicationContext(), MainActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.putExtra("to", "messageCenter");
			mIntent.putExtra("how", "startActivity");
			mIntent.putExtra("devid",id );
		}
		
		// Device id and message-box info must be set before start(), because run() reads them.
		PushMsgStore pushMsgStore = new PushMsgStore( context, tk, pushMsgBuilder , cb);
		pushMsgStore.setDevId(id);
		pushMsgStore.setMsgBoxInfo( pMsgTitle , des , isForeground );
		pushMsgStore.start();
		
	}
	
	/**
	 * One worker per push: run() fills the builder from a location request and persists it, and
	 * the location fields below are written by parsLocation and then reused as broadcast extras.
	 */
	class PushMsgStore extends Thread{
		private Context context ;
		private String token ;
		private String cb ;
		private PushMessage.Builder pushMsgBuilder ;
		//消息盒子
		private String pMsgTitle ;
		private String des ;
		private boolean send = false ;
		private String devid ;
		
		private String time_str	= "timestamp";
		private String jingdu_str= "longitude";
		private String weidu_str ="latitude";
		private String signal_str ="from";
		private String range_str ="range";
		private String bat = "battery";
		/**
		 * -1 marks a value absent from the location response, matching the -1.0 that getValue
		 * returns for missing keys.
		 */
		long timestamp =-1;
		int range = -1;
		double longitude = -1 ;
		double latitude =-1;
		
		public PushMsgStore(Context context , String token, PushMessage.Builder pushMsgBuilder  , String cb) {
			this.context = context ; 
			this.token = token ;
			this.cb = cb ;
			this.pushMsgBuilder = pushMsgBuilder ;
		}
		
		public void setMsgBoxInfo(String pMsgTitle , String des  , boolean send){
			this.pMsgTitle =pMsgTitle;
			this.des = des ;
			this.send = send ;
		}
		public void setDevId(String devid){
			this.devid = devid ;
		}

		@Override
		public void run() {
			super.run();
			CSSResult <Integer, String> resultOfLoc = HttpUtils.newInstance(context).getGPSLoc(devid ,token, true);
			PushMessage.Builder pushMsgCenterBuilder = parsLocation(resultOfLoc, pushMsgBuilder);
			// Nothing is stored or broadcast unless the request returned 200 and parsing
			// succeeded, since parsLocation returns null otherwise.
			if(resultOfLoc.getStatus()== 200 &&pushMsgCenterBuilder!=null){
				long insertState = pushMsgCenterBuilder.build().insert();
				Intent intent = new Intent();
				
				// Cleared after first use so this worker sends the live update at most once.
				if(send == true && BearApplication.deviceId.equals(devid)){
					send = false;
					intent.setAction("message_center");
					intent.putExtra("lat", latitude);
					intent.putExtra("lng", longitude);
					intent.putExtra("radius", range);
					intent.putExtra("ts", timestamp);
					intent.putExtra("pMsgTitle", pMsgTitle);
					intent.putExtra("des", des);
					context.sendBroadcast(intent);
				}
				// insert() returning -1 counts as failure: the callback is not remembered and no
				// refresh is broadcast.
				if(insertState!=-1){
					SPUtils.putPushCB(context, cb);
					intent.setAction("refreshNewMessage");
					intent.putExtra("refresh", "getFromDatabase");
					context.sendBroadcast(intent);
				}
			}
		}
		
		/**
		 * Returns the same builder filled in, or null on a non-200 status, a null body or a
		 * JSONException, and as a side effect writes timestamp, range, latitude and longitude into
		 * the worker's fields.
		 */
		private PushMessage.Builder parsLocation( CSSResult <Integer, String> resultOfLoc  , PushMessage.Builder pushMsgBuilder){
			String address ;
			Integer status = resultOfLoc.getStatus();
			if(status != 200){
				pushMsgBuilder = null ;
			}else{
				status = resultOfLoc.getStatus();
				String resp = resultOfLoc.getResp();
				
				if (200 == status && resp != null) {
					int signalNumber = -1;
					int battery = -1 ;
					try {
						JSONObject resultJson = new JSONObject(resp);
						// Numbers arrive as double and are narrowed by cast, e.g. a battery of
						// 87.0 becomes 87. A present key holding a non-numeric value throws, which
						// fails the whole parse.
						signalNumber = (int) getValue(signal_str, resultJson);
						timestamp =(long) getValue(time_str, resultJson);	
						range = (int) getValue(range_str , resultJson );
						longitude = getValue(jingdu_str , resultJson );
						latitude = getValue(weidu_str , resultJson );
						battery = (int) getValue(bat, resultJson);
						address = getValueStr("addr", resultJson);	
						
					} catch (JSONException e) {
						e.printStackTrace();
						pushMsgBuilder = null ;
						return pushMsgBuilder;
					}
					pushMsgBuilder.address(address);
					// A missing battery key yields -1 here and is stored as null rather than the
					// text "-1".
					if(battery ==-1){
						pushMsgBuilder.battery(null);
					}else{
						pushMsgBuilder.battery(battery+"");
					}

					// Only a fix whose from value is 1 goes through GpsCorrect, and the corrected
					// values also replace the fields used by the broadcast; other sources keep the
					// raw coordinates.
					if(signalNumber == 1){
						double[] correct = new GpsCorrect().transform(latitude, longitude);
						latitude = correct[0];
						longitude = correct [1];
					}
					pushMsgBuilder.dateTime(timestamp);
					pushMsgBuilder.latitude(latitude);
					pushMsgBuilder.longitude(longitude);
					pushMsgBuilder.from(signalNumber);
					pushMsgBuilder.range(range);
				}else{
					pushMsgBuilder = null ;
				}
			}

			return pushMsgBuilder ;
		}
		
		private double getValue(String key, JSONObject resultJson) throws JSONException {

			double lable = -1.0;
			if (resultJson.has(key)) {
				lable = resultJson.getDouble(key);
			}

			return lable;
		}
		/**
		 * Returns null for a missing key, so the builder's address can be null.
		 */
		private String  getValueStr(String key, JSONObject resultJson) throws JSONException {

			String lable = null ;
			if (resultJson.has(key)) {
				lable = resultJson.getString(key);
			}

			return lable;
		}
	}
	
	
	
	
	
	
}

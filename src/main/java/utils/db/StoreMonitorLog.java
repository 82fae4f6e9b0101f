/*
 * Stores location and recording push events as rows of remote_monitor_msg_table. A single shared
 * instance, keeping the first context it was given, maps each push type to a fixed title and
 * builds a RemoteMonitorMessage. A lookup on device id and token then decides between inserting a
 * new row and updating the existing one.
 */
package utils.db;

import android.content.Context;
import android.database.Cursor;

import linktop.bw.activity.BearApplication;
import linktop.bw.controller.PushCb;

import org.json.JSONArray;

import utils.common.LogUtils;
import utils.objects.RemoteMonitorMessage;

public class StoreMonitorLog {

	private Context context;
	private static StoreMonitorLog storeMonitorLog;
	public StoreMonitorLog(Context context) {
		this.context=context;
	}
	/**
	 * Not synchronized; the context of the first call is kept for all later calls.
	 */
	public static StoreMonitorLog getInstance(Context context){
		if(storeMonitorLog==null){
			storeMonitorLog=new StoreMonitorLog(context);
		}
		return storeMonitorLog;
	}
	
	/**
	 * A null deviceid falls back to BearApplication.deviceId; only normal_loc, urgent_loc and
	 * record with op "record_manifest" are stored, and only the record case passes the audio file
	 * name and receipt.
	 */
	public void storeLocationDataToRemoteMonitor(String deviceid, int server_token, long timestamp, String addr, String op, String fn, String receipt, boolean isstart, boolean isEmergency, JSONArray jsonArray, PushCb cmd_type) {
		LogUtils.e("StoreMonitorl", "start");
		if(deviceid==null){
			deviceid=BearApplication.deviceId;
		}
		LogUtils.e("StoreMonitorl", "cmd_type="+cmd_type);
		switch (cmd_type) {
		case normal_loc:

			LogUtils.e("StoreMonitorl", "normal_loc");
			storeToDB( deviceid,  server_token, null,  timestamp,  addr, jsonArray, null,  "主动定位");
			break;
		case urgent_loc:
			storeToDB( deviceid,  server_token, null,  timestamp,  addr, jsonArray, null,  "紧急定位");
			break;
		case record:
			if ("record_manifest".equals(op)) {
				storeToDB( deviceid,  server_token,  fn,  timestamp,  addr, jsonArray, receipt, "主动录音");
			}
			break;

		default:
			break;
		}
	}
	
	private void storeToDB(String devid, int server_token, String fn, long ts,
			String addr, JSONArray jsonArray, String r, String title) {
		// A zero timestamp stores nothing; otherwise jsonArray must be non-null because its
		// toString is taken unconditionally.
		if(ts!=0){
         RemoteMonitorMessage monitorMessage = new RemoteMonitorMessage.Builder(context, devid)
                    .token(server_token)
                    .logid(0)
                    .audioFile(fn)
                    .dateTime(ts).address(addr)
                    .gpsArray(jsonArray.toString()).receipt(r).title(title)
                    .build();
            // Inserts when no row has this did and tk, and otherwise updates the rows matching did and tk.
            if(checkLocalData(context, server_token,devid)){
            	monitorMessage.insert();
            }else{
            	monitorMessage.update("did = ? and tk=?", new String[]{devid, server_token+""});
            }
		}
	}
	
	/**
	 * Returns true when no row matches, meaning the caller should insert; tk is compared as its
	 * decimal string, so token 42 is sent as "42".
	 */
	private boolean checkLocalData(Context context,int tk,String devid) {
		Cursor cur = SQLiteDBHelper.getInstance(context).rawQuery(
				"select * from remote_monitor_msg_table where did = ? and tk=?",
				new String[] { devid, tk + "" });
		boolean insert;
		if (cur.getCount() > 0) {
			insert = false;
		} else {
			insert = true;
		}
		cur.close();
		LogUtils.wtf("getDataRemote  ", " insert " + insert);
		return insert;
	}
}

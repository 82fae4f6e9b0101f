/*
 * Polls the server for a device's latest location as a TimerTask and delivers it to a handler.
 * run() chooses a path from the token and cmd. "normal_loc" queries by token and then by device
 * id, "urgent_loc" queries by device id and counts runs in mCount, and "10loc" without a token
 * queries by device id. A location that is found is parsed into a LocBean and sent as what
 * locKind; a failure sends reason, which is -1 for a network error or empty reply and -12 for
 * other errors. Except for "10loc", each parsed location is also stored in the monitor log.
 */
package utils.objects;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.linktop.API.CSSResult;

import java.util.TimerTask;

import linktop.bw.controller.PushCb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.db.StoreMonitorLog;
import utils.nets.HttpUtils;

public class CmdGetLocTimer extends TimerTask {
	private int locKind;
	private String cmd;
	private String token;
	private Handler handler;
	private Context cont;
	private String deviceId;
	private final int net = -1, otherError = -12;
	/**
	 * reason holds the error code left by the last failed query and is the value run() sends.
	 * mCount persists across timer runs of this instance.
	 */
	private int reason = 0, mCount = 0;


	public CmdGetLocTimer(int kind, Context context, String token, Handler handler, String cmd, String deviceId) {
		this.locKind = kind;
		this.token = token;
		this.handler = handler;
		this.cmd = cmd;
		cont = context.getApplicationContext();
		this.deviceId = deviceId;
		reason = 0; mCount=0;
	}

	/**
	 * Missing fields fall back to the defaults of optInt, optDouble and optString, so a partial
	 * object still produces a LocBean. The flag is "urgent_loc" only when cmd equals the name of
	 * PushCb.urgent_loc, and "normal_loc" otherwise.
	 */
	public LocBean parseJson2Loc(JSONObject jsonObject) {
		int timestamp, from, range;
		double longitude, latitude;
		String address;
		int battery;

		timestamp = jsonObject.optInt("timestamp");
		from = jsonObject.optInt("from");
		range = jsonObject.optInt("range");
		longitude = jsonObject.optDouble("longitude");
		latitude = jsonObject.optDouble("latitude");
		address = jsonObject.optString("addr");
		battery = jsonObject.optInt("battery");

		LocBean gpsBean = new LocBean(timestamp, longitude, latitude, battery, address, from, range, deviceId);

		String flag = "normal_loc";
		if (cmd.equals(PushCb.urgent_loc.name())) {
			flag = "urgent_loc";
		}
		JSONArray Myarry = null;
		try {
			// The raw object is wrapped in a one-element array, which is the form the monitor log
			// entry takes.
			Myarry = new JSONArray().put(0, jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Integer.valueOf(token) needs a numeric token here; runs with "10loc", which carry no
		// token, skip this branch.
		if (!cmd.equals("10loc")) {//10loc 不存
			//存入数据库
			StoreMonitorLog.getInstance(cont).storeLocationDataToRemoteMonitor(deviceId, Integer.valueOf(token), timestamp, address, flag, null, null, false, false, Myarry, PushCb.valueOf(flag));
			LogUtils.wtf("pushcb:" + PushCb.valueOf(flag), "CmdGetLocTimer");
		}

		return gpsBean;
	}

	@Override
	public void run() {
		if (token != null) {
			if (cmd.equals("normal_loc")) {
				//正常定位 先根据tk查，失败再根据设备号查
				if (!takeTokenLoc() && !nullTokenLoc()) {
					handler.sendEmptyMessage(reason);
				}
			} else if (cmd.equals("urgent_loc")) {
				// mCount goes up once per run. On the run where it already equals 4, what 4 is
				// sent and the task cancels itself, so a repeating schedule performs at most four
				// query runs.
				if (mCount < 4) {
					// 根据设备号最多查两次
					if (!nullTokenLoc() && !nullTokenLoc() && mCount >= 4) {
						handler.sendEmptyMessage(reason);
						cancel();
						return;
					}
					mCount++;
				} else {
					// 已查询4次，停止
					LogUtils.e("CmdGetLocTimer", "token != null handler_getMoreLoc6");
					handler.sendEmptyMessage(4);
					cancel();
				}

			} else {
				// Any cmd other than the two handled ones sends -12 without querying.
				reason = -12;
				handler.sendEmptyMessage(reason);
			}
		} else {//没有token
			if (cmd.equals("10loc")) {
				//根据设备号定位
				if (!nullTokenLoc()) {
					handler.sendEmptyMessage(reason);
				}
			} else {
				reason = -12;
				handler.sendEmptyMessage(reason);
			}
		}
		LogUtils.wtf("CmdGetLocTimer","mCount："+ mCount);
	}

	/**
	 * Queries by device id alone. Replies of three characters or fewer end as -1 without parsing;
	 * for example "[]" has length 2. A JSON array gives its first element. Text that is not an
	 * array is retried as a single object, and if neither parses, reason becomes -12.
	 */
	private boolean nullTokenLoc() {
		boolean bool = false;
		CSSResult<Integer, String> result = HttpUtils.newInstance(cont).getGPSLoc(deviceId, true);
		Integer statusCode = result.getStatus();
		String resp = result.getResp();
		LogUtils.wtf("CmdGetLocTimer     status:"+statusCode ,  "**resp:"+resp);
		if (200 == statusCode) {
			if (TextUtils.isEmpty(resp) || TextUtils.equals("{}", resp) || resp.length() <= 3) {
				reason = -1;
			} else {
				try {
					JSONArray jsonArray = new JSONArray(resp);
					// An array that parses but has no elements falls through to reason -12.
					if (jsonArray.length() >= 1) {
						JSONObject lrjsonObject = jsonArray.getJSONObject(0);
						bool = true;
						Message msg = new Message();
						msg.what = locKind;
						msg.obj = parseJson2Loc(lrjsonObject);
						handler.sendMessage(msg);
						return bool;
					}
				} catch (JSONException e) {
					try {
						JSONObject lrjsonObject = new JSONObject(resp);
						bool = true;
						Message msg = new Message();
						msg.what = locKind;
						msg.obj = parseJson2Loc(lrjsonObject);
						handler.sendMessage(msg);
						return bool;
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				reason = -12;
			}
		} else {
			reason = -1;
		}
		return bool;
	}

	/**
	 * Same flow as nullTokenLoc, but the query carries the token. Here an array that parses but is
	 * empty returns false and leaves reason unchanged, because -12 is set only when both parses
	 * fail.
	 */
	private boolean takeTokenLoc() {
		boolean bool = false;
		CSSResult<Integer, String> result = HttpUtils.newInstance(cont).getGPSLoc(deviceId, token, true);
		Integer statusCode = result.getStatus();
		String resp = result.getResp();
		LogUtils.wtf("CmdGetLocTimer  takeTokenLoc   status:"+statusCode, "**resp:"+resp);
		if (200 == statusCode) {
			if (TextUtils.isEmpty(resp) || TextUtils.equals("{}", resp) || resp.length() <= 3) {
				reason = -1;
			} else {
				try {
					JSONArray jsonArray = new JSONArray(resp);
					if (jsonArray.length() >= 1) {
						JSONObject lrjsonObject = jsonArray.getJSONObject(0);
						bool = true;
						Message msg = new Message();
						msg.what = locKind;
						msg.obj = parseJson2Loc(lrjsonObject);
						handler.sendMessage(msg);
						return bool;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					try {
						JSONObject lrjsonObject = new JSONObject(resp);
						bool = true;
						Message msg = new Message();
						msg.what = locKind;
						msg.obj = parseJson2Loc(lrjsonObject);
						handler.sendMessage(msg);
						return bool;
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					reason = -12;
				}
			}
		} else {
			reason = -1;
		}
		return bool;
	}

	/**
	 * Logs the cmd before cancelling, so the point where a poll stopped shows up in the log.
	 */
	@Override
	public boolean cancel() {
		LogUtils.wtf("cmd:"+cmd , "cancel");
		return super.cancel();
	}
}

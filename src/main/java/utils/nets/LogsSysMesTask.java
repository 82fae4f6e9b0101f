/*
 * Loads the current device's alert messages and hands them to a Handler for display.
 * doInBackground first pulls events from the server, fetching the location for each unseen event,
 * building a PushMessage and inserting it; it then reads all stored messages for the device from
 * pushmsg_table and returns that list. onPostExecute sends DATA_EMPTY for an empty list, or
 * DATA_FINISH_LOAD with the list as msg.obj. A SharedPreferences file named PUSH_TOKEN records
 * which event callbacks were already stored, so later runs skip them.
 */
package utils.nets;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.linktop.API.CSSResult;

import java.util.ArrayList;

import linktop.bw.activity.BearApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.ConvertUtil;
import utils.common.LogUtils;
import utils.db.SQLiteDBHelper;
import utils.objects.PushMessage;

public class LogsSysMesTask extends AsyncTask<String, Void, ArrayList<PushMessage>> {

	/**
	 * Values of Message.what sent by onPostExecute; only DATA_FINISH_LOAD carries the list as
	 * msg.obj.
	 */
	public static final int DATA_EMPTY=12;
	public static final int DATA_FINISH_LOAD=13;
	
	private Context mContext;
	private String currentDeviceId;
	private Handler mHandler;

	// 字段
	private String time_str = "timestamp";
	private String jingdu_str = "longitude";
	private String weidu_str = "latitude";
	private String signal_str = "from";
	private String range_str = "range";
	private String bat = "battery";

	public LogsSysMesTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected ArrayList<PushMessage> doInBackground(String... params) {
		ArrayList<PushMessage> dataContainer = new ArrayList<PushMessage>();
		// Read once here so the network step and every PushMessage it builds use the same device
		// id; getFromDatabase queries with BearApplication.deviceId directly.
		currentDeviceId = BearApplication.deviceId;
		dataContainer = getDataFromInternet();
		// The list handed to onPostExecute comes from getFromDatabase; the network step runs first
		// so that its inserts happen before the query.
		dataContainer = getFromDatabase();
		return dataContainer;
	}

	@Override
	protected void onPostExecute(ArrayList<PushMessage> result) {
		super.onPostExecute(result);
		LogUtils.e("", "LSMT结果: " + result.size());
		Message msg = new Message();

		if (result.size() == 0) {
			msg.what = DATA_EMPTY;
		} else {
			msg.what = DATA_FINISH_LOAD;
			msg.obj = result;
		}
		mHandler.sendMessage(msg);
	}

	private ArrayList<PushMessage> getFromDatabase() {
		ArrayList<PushMessage> dataContainer=new ArrayList<>();
		SQLiteDBHelper sqliteDBHelper=SQLiteDBHelper.getInstance(mContext);
		// Newest first, so each date header added below is followed by that day's messages in
		// descending time.
		Cursor cursor=sqliteDBHelper.rawQuery("select * from pushmsg_table where did = ? order by dateTime desc",new String[]{BearApplication.deviceId});
		if(cursor.getCount() == 0){
			cursor.close();
			return dataContainer;
		}
		// Holds the converted date of the previous row; whenever a row's date differs, a "date"
		// header item is added before it. Example: rows dated A, A, B give header A, content,
		// content, header B, content.
		String currentRecord = "";
		LogUtils.e("消息中心长度", new StringBuilder(String.valueOf(cursor.getCount())).append(" ").toString());
		cursor.moveToFirst();
		do{
			int index_title = cursor.getColumnIndex("title");
			int index_msg = cursor.getColumnIndex("message");
			int index_time = cursor.getColumnIndex("dateTime");
			int index_lat = cursor.getColumnIndex("latitude");
			int index_lng = cursor.getColumnIndex("longitude");
			int index_range = cursor.getColumnIndex("range");
			// The from value is read from the signal column.
			int index_from = cursor.getColumnIndex("signal");
			String title=cursor.getString(index_title);
			String msg=cursor.getString(index_msg);
			long time=cursor.getLong(index_time);
			double lat=cursor.getDouble(index_lat);
			double lng=cursor.getDouble(index_lng);
			int range=cursor.getInt(index_range);
			int from=cursor.getInt(index_from);
			if(!ConvertUtil.convertToDate(time).equals(currentRecord)){
				PushMessage.Builder pushMsgBuilder=new PushMessage.Builder(mContext,currentDeviceId);
				pushMsgBuilder.type("date");
				pushMsgBuilder.dateTime(time);
				dataContainer.add(pushMsgBuilder.build());
			}
			PushMessage.Builder pushMsgBuilder=new PushMessage.Builder(mContext,currentDeviceId);
			pushMsgBuilder.type("content");
			pushMsgBuilder.title(title);
			pushMsgBuilder.message(msg);
			pushMsgBuilder.latitude(lat);
			pushMsgBuilder.longitude(lng);
			pushMsgBuilder.range(range);
			pushMsgBuilder.from(from);
			pushMsgBuilder.dateTime(time);
			dataContainer.add(pushMsgBuilder.build());
			currentRecord=ConvertUtil.convertToDate(time);
		}while(cursor.moveToNext());
		
		cursor.close();
		
		
		return dataContainer;
	}

	private ArrayList<PushMessage> getDataFromInternet() {
		ArrayList<PushMessage> dataContainer = new ArrayList<PushMessage>();
		CSSResult<Integer, String> szEvents = HttpUtils.newInstance(mContext).getSZEvents(currentDeviceId, true);
		// Any status other than 200 skips all processing and returns an empty list.
		if (szEvents.getStatus() == 200) {
			LogUtils.e("szEvents", new StringBuilder(String.valueOf(szEvents.getResp())).append(" ").toString());
			try {
				JSONArray jarray = new JSONArray(szEvents.getResp());
				LogUtils.e("szEvents", new StringBuilder(String.valueOf(jarray.length())).append(" ").toString());
				// Walks the array from the last element to the first, so later entries are
				// processed first.
				for (int i = jarray.length() - 1; i >= 0; i--) {
					// Per-entry try: a malformed entry or location reply is logged and the loop
					// moves on to the next entry.
					try {
					JSONObject jsonObject = jarray.getJSONObject(i);
					String cb = jsonObject.optString("cb");
					String desc = jsonObject.optString("desc");
					// cb must have at least three colon-separated parts. The second selects the
					// title and the third is the token for the location lookup. Entries with fewer
					// parts are skipped.
					if (cb.split(":").length < 3) continue;
					String operation = cb.split(":")[1];
					String tk = cb.split(":")[2];
					// Keyed by the whole cb string; an event whose key was recorded earlier is
					// skipped without a location request.
					if (!isPushMsgExist(cb)) {
						CSSResult<Integer, String> gpsLoc = HttpUtils.newInstance(mContext).getGPSLoc(currentDeviceId, tk, true);
						if (gpsLoc.getStatus() == 200) {
							JSONObject jsonObjectLoc = new JSONObject(gpsLoc.getResp());
							// getInt and getDouble throw on a missing key, so a reply lacking any
							// of these fields skips the event through the inner catch, and because
							// its key is not recorded it is tried again on the next run.
							int from = (int) jsonObjectLoc.getInt(signal_str);
							int timestamp = (int) jsonObjectLoc.getInt(time_str);
							int range = (int) jsonObjectLoc.getInt(range_str);
							double longitude = (double) jsonObjectLoc.getDouble(jingdu_str);
							double latitude = (double) jsonObjectLoc.getDouble(weidu_str);
							int battery=jsonObjectLoc.getInt(bat);
							String address=jsonObjectLoc.getString("addr");

							PushMessage.Builder pushMsgBuilder=new PushMessage.Builder(mContext,currentDeviceId);
							pushMsgBuilder.type("content");
							if (operation.equals("arrive")) {
								pushMsgBuilder.title("到达提醒");
							} else if (operation.equals("low_bat")) {
								pushMsgBuilder.title("低电量提醒");
							} else if (operation.equals("unk_zone_stay")) {
								pushMsgBuilder.title("陌生区域停留");
							} else if (operation.equals("unk_zone_move")) {
								pushMsgBuilder.title("陌生区域移动");
							} else if (operation.equals("leave")) {
								pushMsgBuilder.title("离开提醒");
							}
							pushMsgBuilder.message(desc);
							pushMsgBuilder.address(address);
							// A battery value of -1 is stored as null rather than as the text
							// "-1".
							if(battery == -1){
								pushMsgBuilder.battery(null);
							}else{
								pushMsgBuilder.battery(new StringBuilder(String.valueOf(battery)).toString());
							}
							pushMsgBuilder.dateTime(timestamp);
							pushMsgBuilder.latitude(latitude);
							pushMsgBuilder.longitude(longitude);
							pushMsgBuilder.from(from);
							pushMsgBuilder.range(range);
							PushMessage pushMessage=pushMsgBuilder.build();
							// The cb key is recorded only when insert does not return -1, so a
							// failed insert is retried on a later run.
							if(pushMessage.insert() != -1){
								storePushMsgCB(cb);
							}
							
							LogUtils.e("dataContainer  ", new StringBuilder(String.valueOf(pushMessage.toString())).append("    ").append(gpsLoc.getResp()).toString());

						}
					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dataContainer;
	}
	
	private boolean isPushMsgExist(String cb){
		SharedPreferences sharedPreferences=mContext.getSharedPreferences("PUSH_TOKEN", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(cb, false);
	}
	
	private void storePushMsgCB(String cb){
		SharedPreferences sharedPreferences=mContext.getSharedPreferences("PUSH_TOKEN", Context.MODE_PRIVATE);
		// commit writes synchronously, so the key is saved before the next entry is checked.
		sharedPreferences.edit().putBoolean(cb, true).commit();
	}

}

/*
 * Turns a device alert push (arrival, low battery, unknown-zone stay or move, leaving, attendance)
 * into a stored push message and a shown notification. run() picks a title from the operation,
 * fetches the fix tied to the push id and token, and builds a PushMessage from it. The callback
 * value is saved and showSysMsg is called only when that message's insert does not return -1.
 */
package linktop.bw.controller;

import android.content.Context;
import android.text.TextUtils;

import com.linktop.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.nets.HttpUtils;
import utils.objects.LocBean;
import utils.objects.PushMessage;
import utils.objects.PushMsgContent;

/**
 * 到达提醒、低电量提醒、陌生区域停留、陌生区域移动、离开提醒、考勤
 * 自动获取位置
 * 
 */
public class PushSsyMsgCotroller extends PushController implements Runnable {

	private final Context context;
	private final PushMsgContent pushMsgContent;
	private String cmd;
	private String cb;
	private String id;
	private String tk;

	private String time_str = "timestamp";
	private String jingdu_str = "longitude";
	private String weidu_str = "latitude";
	private String signal_str = "from";
	private String range_str = "range";
	private String bat = "battery";

	public PushSsyMsgCotroller(Context context, PushMsgContent pushMsgContent) {

		this.context = context;
		this.pushMsgContent = pushMsgContent;
		this.cmd = pushMsgContent.getOperation();
		this.cb = pushMsgContent.getCb();
		this.id = pushMsgContent.getId();
		this.tk = pushMsgContent.getTk();
	}

	@Override
	public void run() {

		String pMsgTitle = null;
		// Concatenating with "" turns a null description into the text "null" rather than null.
		String des = "" + pushMsgContent.getDes();

		// An operation that matches none of these leaves the title null, but the fix is still
		// fetched and the message is still stored.
		if (cmd.equals("arrive")) {

			pMsgTitle = "到达提醒";

		} else if (cmd.equals("low_bat")) {

			pMsgTitle = "低电量提醒";
		} else if (cmd.equals("unk_zone_stay")) {
			pMsgTitle = "陌生区域停留";
		} else if (cmd.equals("unk_zone_move")) {
			pMsgTitle = "陌生区域移动";
		} else if (cmd.equals("leave")) {
			pMsgTitle = "离开提醒";
		} else if (cmd.equals("attend_loc")) {
			pMsgTitle = "考勤提醒";
			des = "考勤成功";
		}

		// Passes the token as well, so the fix fetched is the one tied to this push.
		CSSResult<Integer, String> iSSResult = HttpUtils.newInstance(context)
				.getGPSLoc(id, tk, true);

		Integer status = iSSResult.getStatus();
		String resp = iSSResult.getResp();
		// A non-200 status or an empty body ends the run silently.
		if (status.intValue() == 200 && !TextUtils.isEmpty(resp)) {

			try {
				JSONObject object = new JSONObject(resp);

				int timeTamp = object.optInt(time_str);
				int signalType = object.optInt(signal_str);
				int range = object.optInt(range_str);
				double lng = object.optDouble(jingdu_str);
				double lat = object.optDouble(weidu_str);
				String addr = object.optString("addr");

				// json 里直接读到了 bat=-1,要把得到的 -1 变成 null
				int battery = object.optInt(bat);

				LocBean location = new LocBean(timeTamp, lng, lat, battery,
						addr, signalType, range, id);

				PushMessage.Builder pushMsgBuilder = new PushMessage.Builder(
						context, id);
				pushMsgBuilder.title(pMsgTitle);
				pushMsgBuilder.message(des);
				pushMsgBuilder.address(addr);
				// The message gets a null battery for -1, but the LocBean passed to showSysMsg
				// keeps -1.
				if (battery == -1) {
					pushMsgBuilder.battery(null);
				} else {
					pushMsgBuilder.battery(String.valueOf(battery));
				}

				pushMsgBuilder.dateTime(timeTamp);
				pushMsgBuilder.latitude(lat);
				pushMsgBuilder.longitude(lng);
				pushMsgBuilder.from(signalType);
				pushMsgBuilder.range(range);
				boolean isInsertSuccess = pushMsgBuilder.build().insert() != -1L;
				if (isInsertSuccess) {

					// The callback value is stored only after the message row was written.
					SPUtils.putPushCB(context, cb);

					showSysMsg(id, location, pMsgTitle, des, context);

				} else {
					LogUtils.e("PushSsyMsgCotroller", "fail insert");
				}

			} catch (JSONException e) {

				e.printStackTrace();
			}

		}

	}

}

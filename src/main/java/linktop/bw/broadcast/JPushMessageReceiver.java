/*
 * Receives JPush broadcasts and routes messages by type. Custom messages, those whose text
 * contains "custom:", go to a controller on a new thread; other messages carry a JSON extra whose
 * "cb" field is split into status, operation and token, and the operation, matched to a PushCb
 * constant, picks a controller. Most controllers run on their own threads, some operations are
 * ignored, and unknown ones are stored as system messages. Registration, notification, rich push
 * and connection events are only logged, apart from clearing pending handler callbacks on
 * connection changes.
 */
package linktop.bw.broadcast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.zxing.view.ModifySimCodeWindow;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import linktop.bw.controller.PushCb;
import linktop.bw.controller.PushCustomMessageController;
import linktop.bw.controller.PushLocationController;
import linktop.bw.controller.PushRecord_DrivingController;
import linktop.bw.controller.PushRecord_ListenerController;
import linktop.bw.controller.PushReportController;
import linktop.bw.controller.PushSsyMsgCotroller;
import linktop.bw.controller.PushSystemMsgController;
import linktop.bw.controller.PushULocCotroller;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.nets.HttpUtils;
import utils.objects.PushMsgContent;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class JPushMessageReceiver extends BroadcastReceiver
{
	public static final String TAG = JPushMessageReceiver.class
			.getSimpleName();
	public static final String ACTION_BIND_SUCCESS = "com.example.kidproject.bind_success";
	public static final String EXTRA_DEVID = "devid";
	// Holds only the most recently started worker thread; each dispatch overwrites it.
	private Thread thread;
	private Handler mHandler = new Handler();

	// Created lazily by initGeoSearch before updateContent runs and shared by the location-related
	// controllers.
	public  GeocodeSearch geocodeSearch;

	/**
	 * 处理推送的系统消息
	 * 
	 * @param context
	 * @param string
	 */
	private void updateContent(Context context, String string)
	{
       boolean isCssApiNull = HttpUtils
                               .newInstance(context).isCSSApiIsNull();
       // Creates the CSS API client when it is missing, so that the controllers started below find
       // it set up.
       if (isCssApiNull)
       {
    	   HttpUtils.newInstance(context).newCSSApi();
       }
		PushMsgContent pushMsgContent = new PushMsgContent();
		packPushContent(string, pushMsgContent);
		String deviceid = pushMsgContent.getId();
		String cb = pushMsgContent.getOperation();
		LogUtils.wtf("**********updateContent",
				"*******************************cb:" + cb);

		if (!TextUtils.isEmpty(cb))
		{
			// The operation string must match a PushCb constant name exactly; others are stored
			// as system messages.
			PushCb op;
			try
			{
				op = PushCb.valueOf(cb);
			} catch (IllegalArgumentException e)
			{
				new PushSystemMsgController().storePushMsg(context,
						pushMsgContent);
				return;
			}
			// Any PushCb constant without its own case falls through to default and is stored as a
			// system message, like names that match no constant.
			switch (op)
			{
			case normal_loc:// 一般
				PushLocationController pushLocationController = new PushLocationController(
						context, pushMsgContent);
				pushLocationController.setGeo(geocodeSearch);
				thread = new Thread(pushLocationController);
				thread.start();
				break;

			case voice:// 监听
				break;

			case bi_bin:// 绑定
				break;

			case unbind:// 解绑定
				break;
			case sos_record:// 求助
			case hello_record:// 你好
				PushRecord_DrivingController sosMsgContriller = new PushRecord_DrivingController(
						context, pushMsgContent);
				thread = new Thread(sosMsgContriller);
				thread.start();
				break;
			case sos_loc:
			case hello_loc:
				break;
			case urgent_loc:// 紧急
				// Runs on the receiver's thread instead of a new one, and reuses the shared
				// geocoder.
				PushULocCotroller
						.getInstance()
						.insertMsg(context, pushMsgContent, geocodeSearch);
				break;

			case record_loc:
			case record:// record
				PushRecord_ListenerController pushAudioController = new PushRecord_ListenerController(
						context, pushMsgContent, geocodeSearch);
				thread = new Thread(pushAudioController);
				thread.start();
				break;
			case low_bat:
			case attend_loc:
			case arrive:
			case leave:
			case unk_zone_stay:
			case unk_zone_move:
				PushSsyMsgCotroller ssyMsgCotroller = new PushSsyMsgCotroller(
						context, pushMsgContent);
				thread = new Thread(ssyMsgCotroller);
				thread.start();
				break;
			case cmd_report:// 数据上报
				PushReportController reportController = new PushReportController();
				thread = new Thread(reportController);
				// The report is set after the thread is built but before start, so run sees it.
				reportController.setRepord(context, pushMsgContent);
				thread.start();
				break;

			case new_sim_loc:
				ModifySimCodeWindow.getInstance(context, deviceid)
						.showMessageWindow();
				break;
			case bind:
				// Announces a completed binding to other components, carrying the device id from
				// the message.
				Intent intent = new Intent(ACTION_BIND_SUCCESS).putExtra(
						EXTRA_DEVID, deviceid);
				context.sendBroadcast(intent);
				break;

			case charging:
			case destroy_loc:
				break;
			default:
				new PushSystemMsgController().storePushMsg(context,
						pushMsgContent);
				break;
			}
		}
	}

	/**
	 * 把push的全部内容封装
	 * 
	 * @param string
	 * @param pushMsgContent
	 */
	private void packPushContent(String string, PushMsgContent pushMsgContent)
	{

		JSONObject jsonObject;
		try
		{
			jsonObject = new JSONObject(string);
			String cb = jsonObject.optString("cb");
			pushMsgContent.setTitle(jsonObject.optString("title"));
			pushMsgContent.setDes(jsonObject.optString("description"));
			pushMsgContent.setId(jsonObject.optString("id"));
			pushMsgContent.setCb(jsonObject.optString("cb"));
			pushMsgContent.setF(jsonObject.optString("f"));
			String[] parts = cb.split(":");
			if (parts.length >= 3)
			{
				pushMsgContent.setStatus(parts[0]);
				pushMsgContent.setOperation(parts[1]);
				pushMsgContent.setTk(parts[2]);
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 初始化地址编码
	 */
	private void initGeoSearch(Context cont)
	{
		if (geocodeSearch == null)
		{
			geocodeSearch = new GeocodeSearch(cont);
		}
	}

	@Override
	public void onReceive(final Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		LogUtils.e("----------------------------1223454343------------------------------------");
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
		{
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			LogUtils.e(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction()))
		{
			String string = bundle.getString(JPushInterface.EXTRA_EXTRA);
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			LogUtils.e("当前消息", message);

			// A message containing "custom:" skips the JSON extra entirely and goes to the
			// custom-message controller.
			if (message.contains("custom:"))
			{
				updateCustomMessage(context, message);
			} else
			{
				// The geocoder must exist before updateContent, since several controllers take it.
				initGeoSearch(context);
				updateContent(context, string);
			}
			LogUtils.d(TAG,
					"[MyReceiver] 接收到推送下来的自定义消息: "
							+ encodingtoStr(bundle
									.getString(JPushInterface.EXTRA_MESSAGE)));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()))
		{

			LogUtils.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			LogUtils.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))
		{
			LogUtils.d(TAG, "[MyReceiver] 用户点击打开了通知");

		} else
			if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction()))
		{
			LogUtils.d(TAG,
					"[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
							+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else
			if (JPushInterface.ACTION_CONNECTION_CHANGE
				.equals(intent.getAction()))
		{
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			boolean pingFlag = false;
			/**
             *  断开连接时每 2 秒重新初始化推送
             */
            mHandler.removeCallbacksAndMessages(null);
            if (!connected && pingFlag ) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JPushInterface.init(context);
                        mHandler.postDelayed(this, 2000);
                    }
                }, 2000);
            }
			LogUtils.e(TAG, "[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else
		{
			LogUtils.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	private void updateCustomMessage(Context context, String message)
	{

		PushCustomMessageController pushCustomMessageController = new PushCustomMessageController(
				context, message);
		thread = new Thread(pushCustomMessageController);
		thread.start();
	}

	/**
	 * 解析APP接收到的消息
	 * 
	 * @param string
	 *            ：待解析的内容
	 * @return 返回Unicode码——>字符串
	 */
	public static String encodingtoStr(String string)
	{
		String regex = "(\\\\u(\\p{XDigit}{4}))";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(string);
		while (m.find())
		{
			char ch = (char) Integer.parseInt(m.group(2), 16);
			string = string.replace(m.group(1), ch + "");
		}
		return string;
	}
}

/*
 * Static helpers for reaching the watch over the phone network: sending an SMS with sent and
 * delivered broadcasts, placing a direct call, and checking for a SIM card.
 */
package utils.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import linktop.bw.uis.ToastUtil;

public class TelUtils {
	
	public static final String ACTION_SMS_SEND = "action_msm_send";
	public static final String ACTION_SMS_DELIVERED = "action_msm_delivered";
	
	public static void sendMsmToWatch(Context context,String simCode,String msg,Bundle bundle){
		Intent inMsmSend = new Intent(ACTION_SMS_SEND);
		if(bundle!=null)
			inMsmSend.putExtras(bundle);
		// Each PendingIntent uses the current time, truncated to an int, as its request code.
		// Receivers registered for ACTION_SMS_SEND and ACTION_SMS_DELIVERED get the same bundle
		// extras.
		PendingIntent mSendPI=	PendingIntent.getBroadcast(context, (int)System.currentTimeMillis(), inMsmSend, PendingIntent.FLAG_UPDATE_CURRENT);
		Intent inMsmDeliver = new Intent(ACTION_SMS_DELIVERED);
		if(bundle!=null)
			inMsmDeliver.putExtras(bundle);
		PendingIntent mDeliverPI=	PendingIntent.getBroadcast(context, (int)System.currentTimeMillis(), inMsmDeliver, PendingIntent.FLAG_UPDATE_CURRENT);
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(simCode, null, msg, mSendPI, mDeliverPI);
	}
	
	public static void callToWatch(Context context,String simCode){
		Intent intent=new Intent();
		 // ACTION_CALL dials immediately, without a dialer screen, and needs the CALL_PHONE
		 // permission.
		 intent.setAction("android.intent.action.CALL");
		 intent.setData(Uri.parse("tel:" + simCode));
		 context.startActivity(intent);
	}
	

	/**
	 * 判断是否有SIM卡
	 */
	public static boolean hasSimCard(Context context){
		boolean bool = true;
		// 取得相关系统服务
		TelephonyManager mTelephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		int simstate = mTelephonyManager.getSimState();
		// Only SIM_STATE_ABSENT counts as no card; locked, unknown or not-ready states return
		// true. The toast is shown as a side effect.
		switch (simstate) {
		case TelephonyManager.SIM_STATE_ABSENT:
			// 无卡
			bool = false;
		}
		if(!bool)
			ToastUtil.show(context, "无可用的手机卡，请确认!");
		return bool;
	}
}

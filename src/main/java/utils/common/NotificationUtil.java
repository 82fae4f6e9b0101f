/*
 * Posts a big-text notification whose sound and vibration follow the current account's settings. A
 * tap opens the given intent, or an empty one when none is given. Every notification uses the
 * fixed id 898, so each new one replaces the previous one.
 */
package utils.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.example.kidproject.R;

/**
 * 
 * <通过Notification管理器发送响铃和震动通知>
 */
public class NotificationUtil {
	public static void show(Context context, String title, String msg,
			Intent resultIntent) {

		// The vibrate and voice settings are read per account, keyed by the stored user account.
		String account = SPUtils.getAccountString(context, "_userI");
		boolean isVibrate = SPUtils.getSysSetting(context,account, "vibrate");
		boolean isVoice = SPUtils.getSysSetting(context, account, "voice");
		LogUtils.e("---NotificationUtil", "msg: " + msg);
		// 构建发送拓展内容
		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
		style.bigText(msg);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setStyle(style)
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title)
				.setPriority(Notification.PRIORITY_MAX);//设置通知拓展内容

		if (resultIntent != null) {
			// FLAG_UPDATE_CURRENT puts the new intent's extras into any earlier pending intent
			// with request code 0; FLAG_ONE_SHOT lets it fire once.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(
					context, 0, resultIntent,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
		}else{
			//　没有Intent的时候使用空Intent
			PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 1,new Intent(), 16);
			mBuilder.setContentIntent(resultPendingIntent);
		}

		NotificationManager mNotifyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = mBuilder.build();
		 // Both on gives sound and vibration, one on gives just that one, and neither leaves
		 // defaults unset, so the notification is silent.
		 if (isVoice&&isVibrate) {
			 notification.defaults = Notification.DEFAULT_ALL;// 默认声音与振动
		}else if (isVibrate) {
			notification.defaults = Notification.DEFAULT_VIBRATE;
		}else if (isVoice) {
			notification.defaults =Notification.DEFAULT_SOUND;
		}
		// FLAG_AUTO_CANCEL removes the notification when it is tapped.
		notification.flags = notification.flags|Notification.FLAG_AUTO_CANCEL;
		// mId allows you to update the notification later on.
		mNotifyMgr.notify(898, notification);
	}

}

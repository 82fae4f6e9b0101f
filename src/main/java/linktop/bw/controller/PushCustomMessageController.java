/*
 * Turns a pushed custom message into a system notification when run. run strips the "custom:"
 * marker and parses the rest as JSON. Only for version 1 does it pass title, text and event to
 * showNotification. showNotification reads the current account's voice and vibrate settings,
 * builds the notification and posts it under a fixed id. Malformed JSON is printed and otherwise
 * ignored.
 */
package linktop.bw.controller;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.example.kidproject.R;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.SPUtils;

/**
 * 
 * 自定义消息推送控制器
 * 
 */
public class PushCustomMessageController implements Runnable {
    /**
     * Context
     */
    private Context mContext;

    /**
     * 自定义消息内容
     */
    private String mMessage;

    /**
     * 自定义消息推送控制器构造方法
     * @param context
     * @param message
     */
    public PushCustomMessageController(Context context, String message) {
        // The context is used later for preferences, resources and the notification service, so it
        // has to stay usable until run finishes.
        this.mContext = context;
        this.mMessage = message;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // replace removes every occurrence of the marker, not only a leading one; e.g.
        // "custom:{"ver":1}" becomes "{"ver":1}". A null message would throw here, outside the
        // JSON try block.
        mMessage = mMessage.replace("custom:", "");
        try {
            JSONObject jsonObj = new JSONObject(mMessage);
            // optInt yields 0 when "ver" is missing or not numeric, so such messages fall to
            // default and nothing is shown.
            int ver = jsonObj.optInt("ver");
            switch (ver) {
                case 1:
                    String title = jsonObj.optString("title");
                    String contentText = jsonObj.optString("text");
                    // optString returns "" for a missing key, so a message without "event" gets no
                    // click intent below.
                    String event = jsonObj.optString("event");
                    showNotification(title, contentText, event);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows notification.
     */
    @TargetApi(16)
    private void showNotification(String title, String contentText, String event) {

        // Voice and vibrate settings are stored per account, keyed by this stored account string.
        String account = SPUtils.getAccountString(mContext, "_userI");

        boolean isVoice = SPUtils.getSysSetting(mContext, account, "voice");
        boolean isVibrate = SPUtils.getSysSetting(mContext, account, "vibrate");

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(contentText);

        // Text of 19 or more characters is replaced in the collapsed view by a hint to expand with
        // two fingers, while the big-text style keeps the full text; e.g. a 25-character text
        // shows the hint, a 10-character text shows itself.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setStyle(bigStyle).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title).setContentText(contentText.length() >= 19 ? "双指上下展开查看详情" : contentText).setPriority(Notification.PRIORITY_MAX);
        if (!TextUtils.isEmpty(event)) {
            // event is used as a URI opened with ACTION_VIEW, and FLAG_ONE_SHOT lets the pending
            // intent be sent only once.
            Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(event));
            PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
            mBuilder.setContentIntent(resultPendingIntent);
        }
        // Because the id is fixed, each new custom notification replaces the previous one instead
        // of stacking.
        int mNotificationId = 8;

        NotificationManager mNotifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = mBuilder.build();

        // Both settings on gives all defaults, and one on gives only that default. Both off leaves
        // defaults as built, so no sound or vibration is added. Setting defaults after build
        // overrides what the builder set.
        if (isVoice && isVibrate) {
            notification.defaults = Notification.DEFAULT_ALL;
        } else {
            if (isVibrate) {
                notification.defaults = Notification.DEFAULT_VIBRATE;
            }
            if (isVoice) {
                notification.defaults = Notification.DEFAULT_SOUND;
            }
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL; // 自动取消通知

        mNotifyMgr.notify(mNotificationId, notification);
    }
}

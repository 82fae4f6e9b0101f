/*
 * Applies a device's delivery report to the stored timeline. When updateStatus reports that the
 * row belonged to a message the user sent and the app is in the foreground, it broadcasts
 * ACTION_MEG_FEEDBACK with pid, token and a readable status; otherwise it shows SleepSetSucc for
 * the device and token. setRepord must be called before run(), because run() reads both fields it
 * sets.
 */
package linktop.bw.controller;

import android.content.Context;
import android.content.Intent;

import com.example.kidproject.R;

import linktop.bw.uis.SleepSetSucc;

import utils.common.LogUtils;
import utils.db.TimeLineDBManager;
import utils.objects.PushMsgContent;

/**
 * 状态反馈（设备有没有收到命令）
 */
public class PushReportController extends PushController implements Runnable {

	public static final String ACTION_MEG_FEEDBACK = "action_msg_feedback";

	private Context context;
	private PushMsgContent pushMsgContent;

	public void setRepord(Context context, PushMsgContent pushMsgContent) {

		this.context = context;
		this.pushMsgContent = pushMsgContent;
	}

	@Override
	public void run() {
		String pid = pushMsgContent.getId();
		String smsToken = pushMsgContent.getTk();
		String status = pushMsgContent.getStatus();

		LogUtils.wtf("PushReportController:", "token:cmd = " + smsToken + ":"
				+ pushMsgContent.toString());
		// The returned flag picks the branch: a broadcast for user-sent messages, and the
		// SleepSetSucc dialog for anything else.
		boolean isUserSendMessage = TimeLineDBManager.getInstance(context)
				.updateStatus(pid, smsToken, status, context);
		if (isUserSendMessage) {

			boolean isForeground = isRunningForeground(context);
			if (isForeground) {

				Intent it = new Intent();
				it.setAction(ACTION_MEG_FEEDBACK);
				it.putExtra("pid", pid);
				it.putExtra("smsToken", smsToken);

				// A status of "0" becomes the had_read text and "1" becomes had_reached; any other
				// value is broadcast unchanged.
				if ("0".equals(status)) {
					status = context.getString(R.string.had_read);
				}
				if ("1".equals(status)) {
					status = context.getString(R.string.had_reached);
				}
				it.putExtra("feedback", status);
				LogUtils.wtf("PushReportController", "isUserSendMessage:"
						+ isUserSendMessage + " pid:" + pid + " token:"
						+ smsToken + "status:" + status);

				context.sendBroadcast(it);

			}

		} else {

			SleepSetSucc.newInstance().show(context, pid, smsToken);
		}
	}

}

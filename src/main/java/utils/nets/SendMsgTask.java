/*
 * Sends one timeline text message to the server on a background thread and reports the outcome to
 * a Handler. Call setMessageBean before execute, because doInBackground reads the bean's text and
 * the device id captured there. On status 200 with a JSON body, the returned "tk" is stored on the
 * bean, recorded through InteractiveFragment.savePushTk and written to TimeLineDBManager.
 * Otherwise the bean is only marked failed. The Handler message carries the list position in arg1
 * and SEND_SUCCESS or SEND_FAILER in what.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.linktop.API.CSSResult;

import linktop.bw.activity.BearApplication;
import linktop.bw.fragment.InteractiveFragment;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.db.TimeLineDBManager;
import utils.objects.TimeLineBean;

public class SendMsgTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {
	
	public static final int SEND_FAILER = 900;
	public static final int SEND_SUCCESS = 901;
	
	private Context mContext;
	private Handler mHandler;
	private TimeLineBean bean;
	private int position;
	private String deviceId;

	public SendMsgTask(Context context,Handler handler) {
		super();
		this.mContext = context;
		this.mHandler = handler;
	}
	
	public void setMessageBean(TimeLineBean bean ,int position) {
		this.bean = bean;
		this.position = position;
		// The device id is read here, not at execute, so a later change to
		// BearApplication.deviceId does not affect this send.
		this.deviceId = BearApplication.deviceId;
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {

		String msg = bean.getText();

		return HttpUtils.newInstance(mContext).babyInteraction(deviceId, msg);
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		int status = result.getStatus();

		Message msg = new Message();
		// The receiver uses arg1 to find which list row to refresh, in both the success and the
		// failure case.
		msg.arg1 = position;
		
		switch (status) {
		case 200: // 成功
			String resp = result.getResp();
			
			LogUtils.wtf("onPostExecute", "resp"+resp);
			// If resp is not valid JSON, the send is treated as failed: the bean is marked
			// failed, msg.what is SEND_FAILER, and the message is still sent.
			try {
				JSONObject jsonObject = new JSONObject(resp);
				String tk = jsonObject.optString("tk");
				bean.setToken(tk);
				bean.setSmsToken(tk);
				bean.setSendFailer(false);
				
				msg.what = SEND_SUCCESS;
				// TimeLineServerTaskNew skips entries whose token is already recorded through
				// InteractiveFragment, so recording tk here keeps a later timeline fetch from
				// adding this message a second time.
				InteractiveFragment.savePushTk(mContext, deviceId, tk);
				
				TimeLineDBManager.getInstance(mContext).updateTextMessage(deviceId, bean);
			
			} catch (JSONException e) {
				e.printStackTrace();
				bean.setSendFailer(true);
				msg.what = SEND_FAILER;
			}
			break;

		// Any status other than 200 counts as failed, and the database row is not updated.
		default: // 发送失败
			bean.setSendFailer(true);
			msg.what = SEND_FAILER;
			break;
		}
		
		mHandler.sendMessage(msg);
	}

}

/*
 * Sends the award settings (total hearts, current hearts, award text) for the current device on a
 * background thread and hands the result to an optional callback. Call setAwardInfo before
 * execute, otherwise the floats stay 0 and the text stays null. The smSend flag plays no part in
 * the request and is only passed through to the callback.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.linktop.API.CSSResult;

import linktop.bw.activity.BearApplication;

public class SetAwardInfoFileTask extends
		AsyncTask<String, Void, CSSResult<Integer, Boolean>> {

	private Context mContext;
	private String mPid;
	private float heartTotal;
	private float count;
	private String awardStr;

	private OnUpdateAwardInfo mAwardInfo;
	
	private boolean mSendSms;

	public SetAwardInfoFileTask(Context context,boolean smSend) {
		super();
		this.mContext = context;
		this.mPid = BearApplication.deviceId;
		this.mSendSms = smSend;
	}

	public void setAwardInfo(float totHearts, float currentHeart,
			String awardTarget) {
		heartTotal = totHearts;
		count = currentHeart;
		awardStr = awardTarget;
	}

	@Override
	protected CSSResult<Integer, Boolean> doInBackground(String... params) {

		return HttpUtils.newInstance(mContext).setAwardInfo(mPid, heartTotal,
				count, awardStr);

	}

	@Override
	protected void onPostExecute(CSSResult<Integer, Boolean> result) {
		super.onPostExecute(result);
		int status = result.getStatus();

		boolean isOk = false;

		if (status == 200) {// 成功
			// isOk takes the server's boolean only on status 200; any other status reaches the
			// callback as that status with isOk false.
			isOk = result.getResp();
		}

		// The callback is optional; without one the result is dropped.
		if (mAwardInfo != null) {
			mAwardInfo.setAwardInfoResult(status, isOk,mSendSms);
		}
	}

	public void setOnUpdateAwardInfoCallBack(OnUpdateAwardInfo awardInfo) {
		this.mAwardInfo = awardInfo;
	}

	public interface OnUpdateAwardInfo {
		public void setAwardInfoResult(int result, boolean isOk,boolean sendSms);
	}

}

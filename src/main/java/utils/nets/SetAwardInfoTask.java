/*
 * Sends the award target, the bonus top or both, chosen by the success argument given to the
 * constructor, and returns a combined code to a callback. Mode 0 sends both, mode 2 sends only the
 * target, and mode 1 sends only the bonus top. The request that is not sent is counted as status
 * 200. The callback must be set before the task finishes, because onPostExecute calls it with no
 * null check.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.linktop.API.CSSResult;

import linktop.bw.activity.BearApplication;

import utils.common.LogUtils;

public class SetAwardInfoTask extends AsyncTask<String, Void, Integer> {

	private Context mContext;
	private String mPid;
	private float mTotHearts;
	private String mTarget;

	private int success = 0;
	private OnUpdateAwardInfo mAwardInfo;

	public SetAwardInfoTask(Context context, String target, float totHearts, int success) {
		super();
		this.mContext = context;
		this.mPid = BearApplication.deviceId;
		this.mTarget = target;
		this.mTotHearts = totHearts;
		this.success = success;

	}

	@Override
	protected Integer doInBackground(String... params) {

		int targetStatus = 0;
		int boundsStatus = 0;
		
		LogUtils.wtf("doInBackground", "mTarget:mTotHearts"+mTarget+":"+mTotHearts);

		// Example: with success 2 only the target is sent and boundsStatus is preset to 200, so a
		// target 200 gives 3 and a target failure gives 2.
		if (success == 0 || success == 2) {
			CSSResult<Integer, Boolean> setAwardTarget = HttpUtils
					.newInstance(mContext).setAwardTarget(mPid, "", mTarget);
			targetStatus = setAwardTarget.getStatus();
			if (success == 2)
				boundsStatus = 200;
		}

		if (success == 0 || success == 1) {
			CSSResult<Integer, String> setBonusTop = HttpUtils
					.newInstance(mContext).setBonusTop(mPid, (int) mTotHearts);
			boundsStatus = setBonusTop.getStatus();
			if (success == 1)
				targetStatus = 200;
		}

		LogUtils.wtf("doInBackground", "targetStatus:boundsStatus = "+targetStatus+":"+boundsStatus);
		
		// These checks run in order so that 3 overrides 1 or 2. If neither status is 200, the
		// input mode is returned unchanged (mode 0 with both failing returns 0).
		if (targetStatus == 200)
			success = 1;
		if (boundsStatus == 200)
			success = 2;
		if (targetStatus == 200 && boundsStatus == 200)
			success = 3;

		return success;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		
		mAwardInfo.setAwardInfoResult(result);
	}

	public void setOnUpdateAwardInfoCallBack(OnUpdateAwardInfo awardInfo) {
		this.mAwardInfo = awardInfo;
	}

	public interface OnUpdateAwardInfo {
		public void setAwardInfoResult(int result);
	}

}

/*
 * Judges one poll reply: success when the reply text contains devid, otherwise another poll or,
 * after repeated misses, a failure toast.
 */
package linktop.bw.activity;

import com.example.kidproject.R;

import linktop.bw.uis.ToastUtil;

import utils.common.LogUtils;
import utils.interfaces.OnResultListener;

class BindResultListener implements OnResultListener {
	final BindCheckRunnable runnable;
	private final String devid;

	BindResultListener(BindCheckRunnable runnable, String devid) {
		this.runnable = runnable;
		this.devid = devid;
	}

	@Override
	public void onResult(int resp, String content) {
		if (!runnable.listener.activity.isBindSuc) {
			if (content != null && content.contains(devid)) {
				runnable.listener.activity.bindSuccess();
			} else {
				LogUtils.e("", "reBindCount:" + runnable.listener.reBindCount);
				// Post-decrement compares the old value: starting from 10, misses see 10 down to
				// 0, so the eleventh miss fails and resets the count to 10 for a later bind.
				if (runnable.listener.reBindCount-- == 0) {
					runnable.listener.reBindCount = 10;
					if (!runnable.listener.activity.isFinishing() && runnable.listener.activity.progressDialog != null
							&& runnable.listener.activity.progressDialog.isShowing()) {
						runnable.listener.activity.progressDialog.cancel();
					}
					ToastUtil.show(runnable.listener.activity, R.string.bind_fail);
				} else {
					runnable.listener.checkIsBind(devid);
				}
			}
		}
	}
}

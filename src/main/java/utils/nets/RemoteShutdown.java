/*
 * Sends a shutdown command for one device and shows a toast with the outcome; status 200 is the
 * only case reported as success, and every other status shows the failure text.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.linktop.API.CSSResult;

import linktop.bw.uis.ToastUtil;

import utils.common.LogUtils;

public class RemoteShutdown extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	private String devid;

	public RemoteShutdown(Context context, String devid) {
		this.context = context;
		this.devid = devid;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Runs on the background thread; the returned flag is all that onPostExecute uses.
		CSSResult<Integer, String> shutdownDevice = HttpUtils.newInstance(context).shutdownDevice(devid);
		boolean state = false;
		LogUtils.e("status", "" + String.valueOf(shutdownDevice.getStatus()));
		if (shutdownDevice.getStatus() == 200) {
			state = true;
		} else {
			LogUtils.e("", "end ");
		}

		return state;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			ToastUtil.show(context, "命令下发成功");
		} else {
			ToastUtil.show(context, "关机失败");
		}
	}

}

/*
 * Sends the sleep-mode settings for a device, given as four strings to the constructor, to the
 * server while a non-cancelable waiting dialog is shown. Status 200 goes to parseState, which
 * passes "na", "tk" and "op" from the reply to the callback. Status -1 shows a network toast and
 * any other status shows a failure toast; both report false with empty strings. The callback must
 * be set through setSleepMode before execute, because every path in onPostExecute calls it. The
 * dialog closes after the callback has run.
 */
package utils.nets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.example.kidproject.R;
import com.linktop.API.CSSResult;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;

public class setSleepModeAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {

	private Context context;
	private String deviceId, in_ts, out_ts, stable_ts, up_freq;

	private ProgressDialog progressDialog;
	/**
	 * Result callback. It has no default value and is called on every outcome.
	 */
	private  onsetSleepMode bool;

	public setSleepModeAsync(Context context, String deviceId, String in_ts, String out_ts, String stable_ts, String up_freq) {
		this.context = context;
		this.deviceId = deviceId;
		this.in_ts = in_ts;
		this.out_ts = out_ts;
		this.stable_ts = stable_ts;
		this.up_freq = up_freq;
		if (progressDialog != null)
			progressDialog.cancel();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.waiting));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(String... strings) {
		return HttpUtils.newInstance(context.getApplicationContext()).addSleepMode(deviceId, in_ts, out_ts, stable_ts, up_freq);

	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		LogUtils.e("---setSleepModeAsync", "result.getResp(): "+result.getResp() + ", result.getStatus(): "+result.getStatus());
		// The callback runs before the dialog is cancelled, so any UI it opens appears while the
		// dialog is still up.
		if (result.getStatus() == 200) {
			parseState(result.getResp());
		} else if (result.getStatus() == -1) {
			ToastUtil.show(context, R.string.check_net);
			bool.isSuc(false,"","","");
		} else {
			ToastUtil.show(context, "请求失败，请稍后重试");
			bool.isSuc(false,"","","");
		}
		if (progressDialog != null)
			progressDialog.cancel();
	}

	/**
	 * The reply must contain "na", "tk" and "op". If any is missing, the callback reports false
	 * with empty strings.
	 */
	private void parseState(String state) {

		try {
			JSONObject jsonObject = new JSONObject(state);
			String na = jsonObject.getString("na");
			String tk = jsonObject.getString("tk");
			String op = jsonObject.getString("op");

			bool.isSuc(true, na,tk,op);
		} catch (JSONException e) {
			e.printStackTrace();
			bool.isSuc(false,"","","");
		}
	}
	public void setSleepMode(onsetSleepMode bool){
		this.bool = bool;
	}

	public interface  onsetSleepMode{

		void isSuc(boolean suc,String na,String tk,String op);

	}

}

/*
 * Binds and unbinds this device for push messages through two AsyncTasks. executeBindPush sends
 * the registration id and stores in SPUtils whether the server answered 200. executeUnBindPush
 * shows a progress dialog, sends the unbind request, then passes the status and body to an
 * optional listener and closes the dialog.
 */
package utils.nets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.example.kidproject.R;
import com.linktop.API.CSSResult;

import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.interfaces.OnResultListener;

public class PushManage {

	/**
	 * 绑定推送
	 * 
	 * @param context
	 * @param regid
	 */
	public void executeBindPush(Context context, String regid) {
		BindPush bin = new BindPush(context);
		bin.execute(regid);
	}

	/**
	 * Has no onPostExecute; its only effect is the stored bind flag, which is written from the
	 * background thread.
	 */
	class BindPush extends AsyncTask<String, Void, String> {

		private Context context;

		public BindPush(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Expects the registration id as the first argument to execute.
			CSSResult<Integer, String> sendPushPara = HttpUtils.newInstance(context.getApplicationContext()).sendPushPara(arg0[0]);
			LogUtils.e("respone:" + String.valueOf(sendPushPara.getStatus()) + "   " + sendPushPara.getResp());
			if (sendPushPara.getStatus() == 200) {
				SPUtils.setBindPushBoolean(context, true);
			} else {
				SPUtils.setBindPushBoolean(context, false);
			}
			return null;
		}

	}

	/**
	 * 解绑定推送
	 * 
	 * @param context
	 * @param resultListener
	 *            解绑定结果监听
	 */
	public void executeUnBindPush(Context context, OnResultListener resultListener) {
		UnBindPush pind = new UnBindPush(context, resultListener);
		pind.execute();
	}

	class UnBindPush extends AsyncTask<String, Void, CSSResult<Integer, String>> {

		private Context context;
		private OnResultListener resultListener;
		private ProgressDialog progressDialog;

		public UnBindPush(Context context, OnResultListener resultListener) {
			this.context = context;
			this.resultListener = resultListener;
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			// The dialog is shown from the constructor, so it appears on the thread that builds
			// the task, before execute is called; touching outside it does not dismiss it.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.waiting));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected CSSResult<Integer, String> doInBackground(String... arg0) {
			CSSResult<Integer, String> sendPushPara = HttpUtils.newInstance(context.getApplicationContext()).unbindPush(null);
			System.out.println("respone:" + String.valueOf(sendPushPara.getStatus()) + "   " + sendPushPara.getResp());
			return sendPushPara;
		}

		@Override
		protected void onPostExecute(CSSResult<Integer, String> result) {
			super.onPostExecute(result);
			if (resultListener != null) {
				resultListener.onResult(result.getStatus(), result.getResp());
			}
			// Cancelled after the listener runs, whether or not a listener was given.
			if (progressDialog != null) {
				progressDialog.cancel();
			}

		}
	}
}

/*
 * Uploads the SIM number of a watch that is being added, using either its scanned QR code or a pid
 * and akey pair. The constructor reuses the dialog passed in or creates a new one, sets the
 * uploading message and makes sure it is showing, so it must run on the UI thread. On status 200
 * the listener receives the QR code, pid and akey back. Status -1 shows a network toast and any
 * other status shows an upload-failure toast; both of those close the dialog.
 */
package utils.nets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.example.kidproject.R;
import com.linktop.API.CSSResult;

import linktop.bw.uis.ToastUtil;

import utils.interfaces.OnAddNewDeviceResultListener;

public class UploadWatchSimCodeAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {

	private ProgressDialog progressDialog;

	private String qrCode;

	private String simCode;

	private Context context;

	private String pid;

	private String akey;

	private OnAddNewDeviceResultListener resultListener;

	public UploadWatchSimCodeAsync(Context context, String simCode, String qrCode, String pid, String akey, ProgressDialog progressDialog, OnAddNewDeviceResultListener resultListener) {
		this.context =context;
		this.qrCode = qrCode;
		this.simCode = simCode;
		this.pid = pid;
		this.akey = akey;
		this.resultListener = resultListener;
		this.progressDialog = progressDialog;
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(context);
			this.progressDialog.setMessage(context.getString(R.string.uploading_number));
			this.progressDialog.setCancelable(false);
			this.progressDialog.show();
		} else {
			this.progressDialog.setMessage(context.getString(R.string.uploading_number));
		}
		// Covers a dialog passed in that has not been shown yet or has already been dismissed.
		if (!this.progressDialog.isShowing()) {
			this.progressDialog.show();
		}
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		// A non-null qrCode takes priority; pid and akey are sent only when no QR code was given.
		if (qrCode != null) {
			return HttpUtils.newInstance(context.getApplicationContext()).sendWatchNum(simCode, qrCode);
		} else {
			return HttpUtils.newInstance(context.getApplicationContext()).sendWatchNum(simCode, pid, akey);
		}
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		System.out.println("respone:" + result.getResp());
		// The success path does not cancel the dialog, so it stays open while the listener
		// continues.
		if (result.getStatus() == 200) {
			if (resultListener != null) {
				resultListener.onUploadWatchNumSuc(qrCode, pid, akey);
			}
		} else if (result.getStatus() == -1) {
			ToastUtil.show(context, R.string.check_net);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
		} else {
			ToastUtil.show(context, R.string.upload_fail);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
		}
	}
}

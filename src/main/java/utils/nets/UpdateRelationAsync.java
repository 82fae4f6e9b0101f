/*
 * Sends a new alias for a device to the server on a background thread while a non-cancelable
 * waiting dialog covers the screen. The constructor builds the request map and shows the dialog,
 * so it must be called on the UI thread. doInBackground passes the map to HttpUtils, and
 * onPostExecute reports the status to the listener and then closes the dialog.
 */
package utils.nets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.example.kidproject.R;
import com.linktop.API.CSSResult;

import java.util.HashMap;

import utils.interfaces.OnResultListener;

public class UpdateRelationAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {

	/**
	 * Request parameters under the keys "id" and "alias". They are filled once in the constructor
	 * and read in doInBackground.
	 */
	private HashMap<String, String> dict;

	private Context context;

	private ProgressDialog progressDialog;

	private OnResultListener resultListener;

	public UpdateRelationAsync(Context context, String devid, String name, OnResultListener resultListener) {
		this.context = context;
		this.resultListener = resultListener;
		dict = new HashMap<String, String>();
		dict.put("id", devid);
		dict.put("alias", name);
		if (progressDialog != null)
			progressDialog.cancel();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.waiting));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		return HttpUtils.newInstance(context).sendAlias(dict);
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		System.out.println("respone:" + result.getResp());
		if (resultListener != null) {
			// Only the status code reaches the listener; the second argument is always null.
			resultListener.onResult(result.getStatus(), null);
		}
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}
}

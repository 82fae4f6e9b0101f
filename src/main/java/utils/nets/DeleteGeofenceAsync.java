/*
 * Deletes a geofence on the server. A Geofence built from just its id is packed into a request map
 * and sent with setSafeZone for the current device, while the constructor's progress dialog is
 * showing. Only the HTTP status of that call reaches the listener.
 */
package utils.nets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.example.kidproject.R;
import com.linktop.API.CSSResult;

import java.util.HashMap;

import linktop.bw.activity.BearApplication;

import utils.common.LogUtils;
import utils.db.Geofence;
import utils.interfaces.OnResultListener;

/**
 * 删除禁区
 */
public class DeleteGeofenceAsync extends AsyncTask<String, Void, Integer> {

    private Activity activity;
    private ProgressDialog progressDialog;
    private OnResultListener resultListener;
    private int geofenceId;

    public DeleteGeofenceAsync(Activity activity, int geofenceId, OnResultListener resultListener) {
        this.activity = activity;
        this.geofenceId = geofenceId;
        this.resultListener = resultListener;
        if (progressDialog != null)
            progressDialog.cancel();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.waiting));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(String... params) {
        // The device id is read from BearApplication.deviceId when the task runs, not captured in
        // the constructor.
        HashMap<String, String> sdict = new Geofence.Builder(activity).geofenceID(geofenceId).build().packHashMapData(1);
        CSSResult<Integer, String> result = HttpUtils.newInstance(activity.getApplicationContext()).setSafeZone(BearApplication.deviceId, sdict);
        LogUtils.e("删除数据", sdict.toString());
        System.out.println("respone:" + result.getResp());
        // Only the status is kept; the response body is printed and then dropped.
        return result.getStatus();
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (resultListener != null) {
            // The second argument is always empty, so callers can only react to the status code.
            resultListener.onResult(result, "");
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }
    }
}

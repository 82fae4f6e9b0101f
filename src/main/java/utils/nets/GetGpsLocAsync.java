/*
 * Requests the current location of the device in BearApplication.deviceId while a progress dialog
 * is shown. It parses the reply into a LocBean and passes the HTTP status and the bean to a
 * listener. The dialog is built and shown in the constructor, so the task must be created on the
 * UI thread. setCanceledOnTouchOutside(false) blocks only touches outside the dialog, leaving the
 * dialog cancelable otherwise. The bean is non-null only for status 200. A status of -1 toasts
 * check-network, and any other status toasts that getting the address failed.
 */
package utils.nets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.example.kidproject.R;
import com.linktop.API.CSSResult;

import linktop.bw.activity.BearApplication;
import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.interfaces.OnGetGpsLocResultListener;
import utils.objects.LocBean;

public class GetGpsLocAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    private Activity activity;
    private ProgressDialog progressDialog;
    private OnGetGpsLocResultListener locResultListener;

    public GetGpsLocAsync(Activity activity, OnGetGpsLocResultListener locResultListener) {
        this.activity = activity;
        this.locResultListener = locResultListener;

        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.waiting));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        CSSResult<Integer, String> resp = HttpUtils.newInstance(activity.getApplicationContext()).getGPSLoc(
                BearApplication.deviceId, true);
        return resp;
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);

        // getResp is read here before the status check, so the result object must be non-null.
        System.out.println("respone:" + result.getResp());

        LocBean gpsLocInfo = null;
        if (result.getStatus() == 200) {
            gpsLocInfo = parseGpsLocJson(result.getResp());
        } else if (result.getStatus() == -1) {
            ToastUtil.show(activity, R.string.check_net);
        } else {
            ToastUtil.show(activity, R.string.get_addr_fail);
        }

        // The listener is called for every status, with a null bean when the status is not 200.
        if (locResultListener != null) {
            locResultListener.onResult(result.getStatus(), gpsLocInfo);
            // The dialog is cancelled only when a listener is set, because cancel sits inside the
            // listener branch.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }
    }

    /**
     * Each field is set only when its key is present, so absent keys keep the LocBean defaults. A
     * JSONException partway through returns the bean with the fields already set. A key that is
     * present but non-numeric, such as "longitude":"abc", falls back to that key's default, here
     * 0.0.
     */
    private LocBean parseGpsLocJson(String jsonresult) {
        LocBean gpsLocInfo = new LocBean();
        try {
            JSONObject object = new JSONObject(jsonresult);

            if (object.has("from")) {
                gpsLocInfo.setFrom(object.optInt("from", -1));
            }
            if (object.has("timestamp")) {
                gpsLocInfo.setTimestamp(object.optInt("timestamp", -1));
            }
            if (object.has("range")) {
                gpsLocInfo.setRange(object.optInt("range", -1));
            }
            if (object.has("longitude")) {
                gpsLocInfo.setLongitude(object.optDouble("longitude", 0.0f));
            }
            if (object.has("latitude")) {
                gpsLocInfo.setLatitude(object.optDouble("latitude", 0.0f));
            }
            if (object.has("battery")) {
                gpsLocInfo.setBattery(object.optInt("battery", -1));
            }
            if (object.has("addr")) {
                gpsLocInfo.setAddress(object.optString("addr", ""));
            }
            if (object.has("cmd")) {
                gpsLocInfo.setCmd(object.optString("cmd", ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gpsLocInfo;
    }
}

/*
 * Sends a geofence add or update to the server for the current device and mirrors successful
 * updates into the local database. The constructor runs on the UI thread: it shows a blocking
 * progress dialog and copies the bean's fields into a Geofence through its Builder. doInBackground
 * packs those fields for the given action and posts them with setSafeZone. onPostExecute uses the
 * returned status to update the local row and notify the listener.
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
import utils.objects.GeofenceBean;

public class AddOrUpdateGeofenceAsync extends AsyncTask<String, Void, Integer> {

    private Activity activity;
    private GeofenceBean geofenceBean;
    private OnResultListener resultListener;
    private Geofence geofence;
    private ProgressDialog progressDialog;
    private int geofenceAction;

    public AddOrUpdateGeofenceAsync(Activity activity, GeofenceBean geofenceBean, int geofenceAction, OnResultListener resultListener) {

        // With a null bean every field stays unset, so the task must not be executed in that case.
        if (geofenceBean == null) {
            return;
        }

        this.activity = activity;
        this.geofenceBean = geofenceBean;
        this.resultListener = resultListener;
        this.geofenceAction = geofenceAction;

        if (progressDialog != null) {
            progressDialog.cancel();
        }
        // The dialog cannot be dismissed by touching outside it; it is closed in onPostExecute.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.waiting));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        geofence = new Geofence.Builder(activity).geofenceID(geofenceBean.getGeofenceID())
                .safeLevel(geofenceBean.getSafeLevel()).longitude(geofenceBean.getLongitude()).latitude(geofenceBean.getLatitude())
                .radius(geofenceBean.getRadius()).geofenceAddr(geofenceBean.getGeofenceAddr()).workDay(geofenceBean.getWorkDay())
                .enterTime(geofenceBean.getEnterTime()).leaveTime(geofenceBean.getLeaveTime()).geofenceName(geofenceBean.getGeofenceName()).build();

    }

    @Override
    protected Integer doInBackground(String... params) {

        // The action code decides how packHashMapData packs the fields; action 2 is the one
        // treated as an update below.
        HashMap<String, String> dict = geofence.packHashMapData(geofenceAction);
        CSSResult<Integer, String> result = HttpUtils.newInstance(activity.getApplicationContext()).setSafeZone(BearApplication.deviceId, dict);
        LogUtils.e("", "AddOrUpdateGeofenceAsync:" + dict.toString());
        System.out.println("respone:" + result.getResp());
        return result.getStatus();

    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        //当服务器修改成功时, 更新本地数据库
        if (result == 200 && geofenceAction == 2 && geofence != null) {
            // Only a 200 reply for action 2 rewrites the local row, matched on the current device
            // ID and this geofence's ID; other actions write nothing locally here.
            geofence.update("id_device=? and geofenceid=?", new String[]{BearApplication.deviceId, String.valueOf(geofenceBean.getGeofenceID())});
        }

        if (resultListener != null) {
            // The listener gets the raw status with an empty message, and the dialog is closed in
            // this same branch.
            resultListener.onResult(result, "");
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }
    }
}

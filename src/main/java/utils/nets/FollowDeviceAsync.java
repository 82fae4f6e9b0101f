/*
 * Checks a verification code for following a device in the background, while a non-cancelable
 * progress dialog covers the screen. The reply is mapped to a toast, and on success the listener
 * is told the device id. The dialog is created and shown in the constructor, so the task has to be
 * built on the UI thread. onPostExecute cancels the dialog after every outcome. Only HTTP 200
 * bodies reach parseState, which reads the JSON "state" field.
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

import utils.interfaces.OnFollowResultListener;

public class FollowDeviceAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    private Context context;
    private ProgressDialog progressDialog;
    private String devid;
    private String verifyCode;
    private String account;
    private OnFollowResultListener resultListener;

    public FollowDeviceAsync(Context context, String devid, String account, String verifyCode,
                             OnFollowResultListener resultListener) {
        this.context = context;
        this.devid = devid;
        this.account = account;
        this.verifyCode = verifyCode;
        this.resultListener = resultListener;

        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.waiting));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        // The HTTP helper is given the application context rather than the caller's context.
        return HttpUtils.newInstance(context.getApplicationContext()).check_val_code(devid, account, verifyCode);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        System.out.println("respone:" + result.getResp());
        // HTTP 200 means the body holds the JSON state. A status of -1 is treated as no network
        // and gets the check-network toast. Any other status gets the generic follow-failure toast
        // and does not call the listener.
        if (result.getStatus() == 200) {
            parseState(result.getResp());
        } else if (result.getStatus() == -1) {
            ToastUtil.show(context, R.string.check_net);
        } else {
            ToastUtil.show(context, R.string.follow_fail);
        }
        if (progressDialog != null)
            progressDialog.cancel();
    }

    private void parseState(String state) {
        JSONObject jsonObj;
        // The -1 default is used both when the body is not valid JSON and when "state" is missing,
        // so both end in the follow_fail toast under case -1.
        int status = -1;
        try {
            jsonObj = new JSONObject(state);
            if (jsonObj != null) {
                status = jsonObj.optInt("state", -1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // States 3 and 5 show the wrong-code toast. States 1, 2 and 4 insert "0x00" + status into
        // the failure text, so state 4 shows "0x004". State values not listed here show nothing
        // and do not call the listener.
        switch (status) {
            case 0:
                ToastUtil.show(context, R.string.follow_suc);
                if (resultListener != null) {
                    resultListener.onFollowSuccess(devid);
                }
                break;
            case -1:
                ToastUtil.show(context, R.string.follow_fail);
                break;
            case 3:
            case 5:
                ToastUtil.show(context, R.string.error_verify_code);
                break;
            case 1:
            case 2:
            case 4:
                ToastUtil.show(context, String.format(context.getString(R.string.follow_fail_code),
                        "0x00" + status));
                break;
        }
    }
}

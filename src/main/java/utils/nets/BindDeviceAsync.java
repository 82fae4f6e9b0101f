/*
 * Sends a scanned device code to the server to bind a device, then turns the reply into either a
 * toast or a listener callback. The constructor packs the code into a one-entry map and puts a
 * binding dialog on screen. doInBackground posts that map through HttpUtils.bindDevice, and
 * onPostExecute checks the HTTP-level status. On 200 it hands the body to parseState, which
 * switches on the JSON state code. The progress dialog is shared with the caller: the failure
 * paths close it, but it stays open when state is 0 or 1, where the listener takes over.
 */
package utils.nets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.example.kidproject.R;
import com.linktop.API.CSSResult;

import java.util.HashMap;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.interfaces.OnAddNewDeviceResultListener;

/**
 * 设备码绑定： 1. 验证绑定，返回相应错误码，并作相应提示
 */
public class BindDeviceAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    private Context context;
    private ProgressDialog progressDialog;
    private OnAddNewDeviceResultListener resultListener;
    private HashMap<String, String> dict;

    /**
     * Creates or shows a dialog, so it must be built on the main thread. A caller's dialog is
     * reused and only gets the binding message; a null one is replaced by a new non-cancelable
     * dialog. The isShowing check shows a passed-in dialog again if it was hidden.
     */
    public BindDeviceAsync(Context context, String qrcode, ProgressDialog progressDialog, OnAddNewDeviceResultListener resultListener) {
        this.context = context;
        this.resultListener = resultListener;
        dict = new HashMap<>();
        dict.put("code", qrcode);
        this.progressDialog = progressDialog;
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setMessage(context.getString(R.string.binding));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        } else {
            this.progressDialog.setMessage(context.getString(R.string.binding));
        }
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        // params is ignored; the only input is the map built in the constructor, sent with the
        // application context.
        CSSResult<Integer, String> result = HttpUtils.newInstance(context.getApplicationContext()).bindDevice(dict);
        return result;
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        System.out.println("respone:" + result.getResp());
        // Status 200 means the server answered, and the body is parsed. -1 is treated as no
        // network, and any other value as a plain bind failure.
        if (result.getStatus() == 200)
            parseState(result.getResp());
        else if (result.getStatus() == -1) {
            ToastUtil.show(context, R.string.check_net);
            if (progressDialog != null)
                progressDialog.cancel();
        } else {
            ToastUtil.show(context, R.string.bind_fail);
            if (progressDialog != null)
                progressDialog.cancel();
        }
    }

    /**
     * 判断设备是否已绑定
     *
     * @param resp 服务器返回的json数据
     */
    private void parseState(String resp) {
        // These defaults hold when the body is not valid JSON or lacks a field, so a broken reply
        // ends in case -1 with the hasBind toast.
        int state = -1;
        String devid = "";
        try {
            JSONObject jsonObject = new JSONObject(resp);
            if (jsonObject != null) {
                state = jsonObject.optInt("state", -1);
                devid = jsonObject.optString("id", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // States 0 and 1 leave the dialog showing and pass the id to onBindSuccess or onBinding. 3
        // closes the dialog before calling onHasBeenBind. 2, 4, 5 and 6 show their own toast and
        // close it. Any other value takes no action.
        switch (state) {
            case -1:
                ToastUtil.show(context, R.string.hasBind);
                if (progressDialog != null)
                    progressDialog.cancel();
                break;
            case 0:
                if (resultListener != null)
                    resultListener.onBindSuccess(devid);
                break;
            case 1:
                if (resultListener != null)
                    resultListener.onBinding(devid);
                break;
            case 2:
                ToastUtil.show(context, R.string.no_reg_dev);
                if (progressDialog != null)
                    progressDialog.cancel();
                break;
            case 3:
                if (progressDialog != null)
                    progressDialog.cancel();
                if (resultListener != null)
                    resultListener.onHasBeenBind(devid);
                break;
            case 4:
                ToastUtil.show(context, R.string.error_qrcode);
                if (progressDialog != null)
                    progressDialog.cancel();
                break;
            case 5:
            case 6:
                if (progressDialog != null)
                    progressDialog.cancel();
                ToastUtil.show(context, R.string.verify_fail);
                break;
            default:
                break;
        }
    }

}

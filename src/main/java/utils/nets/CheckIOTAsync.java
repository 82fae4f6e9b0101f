/*
 * Asks the server for the card state of a device, identified either by QR code or by pid plus
 * akey. It then passes the parsed state and card number to onIotResult together with the original
 * identifiers. The ownsDialog flag separates a dialog created here from one supplied by the
 * caller, and that decides who closes it on success.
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

import utils.interfaces.OnAddNewDeviceResultListener;

/**
 * 判断卡的状态
 */
public class CheckIOTAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    private Context context;
    private ProgressDialog progressDialog;
    private OnAddNewDeviceResultListener resultListener;
    private String qrCode;
    private String pid;
    private String akey;
    /**
     * True only when the constructor created the dialog. A caller-supplied dialog is neither
     * re-labelled nor shown by the constructor.
     */
    private boolean ownsDialog;

    public CheckIOTAsync(Context context, String qrCode, String pid, String akey, ProgressDialog progressDialog, OnAddNewDeviceResultListener resultListener) {
        this.context = context;
        this.qrCode = qrCode;
        this.pid = pid;
        this.akey = akey;
        this.resultListener = resultListener;
        this.progressDialog = progressDialog;
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(context);
            this.ownsDialog = true;
            this.progressDialog.setMessage(context.getString(R.string.waiting));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        CSSResult<Integer, String> result = null;
        // A non-null qrCode takes priority even when pid and akey are also set; otherwise the pid
        // and akey variant is called.
        if (qrCode != null)
            result = HttpUtils.newInstance(context.getApplicationContext()).judgeSettingIOT(qrCode);
        else
            result = HttpUtils.newInstance(context.getApplicationContext()).judgeSettingIOT(pid, akey);
        return result;
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        System.out.println("respone:" + result.getResp());
        if (result.getStatus() == 200) {
            // On success, only a dialog made here is dismissed, so a caller's dialog stays up for
            // whatever the listener starts next. On failure, the dialog is cancelled whichever
            // side owns it.
            if (ownsDialog)
                progressDialog.dismiss();
            parseState(result.getResp());
        }
        else if (result.getStatus() == -1) {
            ToastUtil.show(context, R.string.check_net);
            if (progressDialog != null)
                progressDialog.cancel();
        } else {
            ToastUtil.show(context, R.string.get_data_fail);
            if (progressDialog != null)
                progressDialog.cancel();
        }
    }

    /**
     * 判断卡的状态
     *
     * @param resp 服务器返回的json数据
     */
    private void parseState(String resp) {
        // If the JSON cannot be parsed, the listener still fires, with state -1 and an empty card
        // number.
        int state = -1;
        String simCode = "";
        try {
            JSONObject jsonObject = new JSONObject(resp);
            if (jsonObject != null) {
                state = jsonObject.optInt("state", -1);
                simCode = jsonObject.optString("no", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (resultListener != null)
            resultListener.onIotResult(state, simCode, qrCode, pid, akey);

    }

}

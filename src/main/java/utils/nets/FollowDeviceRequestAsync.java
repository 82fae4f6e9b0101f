/*
 * Asks the server to start following a device, either by a scanned bar code or by a pid/akey pair,
 * while a non-cancelable progress dialog is shown. For an HTTP 200 reply, parseState maps the JSON
 * "state" to a toast and then calls onFollowRequestSuccess or onFollowRequestFail whenever a
 * listener is set. For other HTTP statuses only a toast is shown and the listener is not called.
 * The dialog is shown in the constructor and cancelled in onPostExecute after each reply.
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

public class FollowDeviceRequestAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    private Context context;
    private ProgressDialog progressDialog;
    private String strBarCode;
    private String pid;
    private String akey;
    private OnFollowResultListener resultListener;

    public FollowDeviceRequestAsync(Context context, String barcode, String pid, String akey,
                                    OnFollowResultListener resultListener) {
        this.context = context;
        this.strBarCode = barcode;
        this.pid = pid;
        this.akey = akey;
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
        // The bar code takes precedence: when strBarCode is non-null, pid and akey are ignored.
        // Callers pass a null bar code to use the pid/akey request instead.
        return strBarCode != null ? HttpUtils.newInstance(context.getApplicationContext()).follow_req(
                strBarCode) :
                HttpUtils.newInstance(context.getApplicationContext()).follow_req(pid, akey);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        System.out.println("respone:" + result.getResp());
        // A status of -1 is treated as no network. Other non-200 statuses show the request-failure
        // toast without notifying the listener.
        if (result.getStatus() == 200) {
            parseState(result.getResp());
        } else if (result.getStatus() == -1) {
            ToastUtil.show(context, R.string.check_net);
        } else {
            ToastUtil.show(context, R.string.follow_req_fail);
        }
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    private void parseState(String state) {
        JSONObject jsonObj;

        // These defaults are what the listener receives if the body fails to parse or lacks a
        // field. For example, a reply {"state":0} with no "id" passes an empty device id to
        // onFollowRequestSuccess.
        int status = -1;
        String devid = "";
        String m_account = "";
        String m_mobile = "";

        try {
            jsonObj = new JSONObject(state);
            if (jsonObj != null) {
                status = jsonObj.optInt("state", -1);
                devid = jsonObj.optString("id", "");
                m_account = jsonObj.optString("account", "");
                m_mobile = jsonObj.optString("mobile", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // State 0 is the only success case. It toasts that the verification code was sent and
        // forwards the reply's id, account and mobile. Every other branch, including default,
        // reports onFollowRequestFail.
        switch (status) {
            case 0:
                ToastUtil.show(context, R.string.send_verify_code_suc);
                if (resultListener != null) {
                    resultListener.onFollowRequestSuccess(devid, m_account, m_mobile);
                }
                break;
            case -1:
                ToastUtil.show(context, R.string.follow_req_fail);
                if (resultListener != null) {
                    resultListener.onFollowRequestFail();
                }
                break;
            // State 8 shows the already-followed message.
            case 8:
                ToastUtil.show(context, R.string.hasFollow);
                if (resultListener != null) {
                    resultListener.onFollowRequestFail();
                }
                break;
            case 1:
                ToastUtil.show(context, R.string.error_email);
                if (resultListener != null) {
                    resultListener.onFollowRequestFail();
                }
                break;
            case 2:
                ToastUtil.show(context, R.string.error_qrcode);
                if (resultListener != null) {
                    resultListener.onFollowRequestFail();
                }
                break;
            case 3:
                ToastUtil.show(context, R.string.no_been_bind);
                if (resultListener != null) {
                    resultListener.onFollowRequestFail();
                }
                break;
            case 5:
                ToastUtil.show(context, R.string.max_second_acc);
                if (resultListener != null) {
                    resultListener.onFollowRequestFail();
                }
                break;
            // State 6 formats its code into the failure text, for example "0x006".
            case 6:
                ToastUtil.show(context,
                        String.format(context.getString(R.string.follow_req_fail_code),
                                "0x00" + status));
                if (resultListener != null) {
                    resultListener.onFollowRequestFail();
                }
                break;
            // These states share the coded failure text. State 7 shows "0x007", and state 10 shows
            // "0x0010" because the number is appended, not padded.
            case 9:
            case 10:
            case 7:
                ToastUtil.show(context,
                        String.format(context.getString(R.string.follow_req_fail_code),
                                "0x00" + status));
                if (resultListener != null) {
                    resultListener.onFollowRequestFail();
                }
                break;
            case 4:
                ToastUtil.show(context, R.string.hasBind);
                if (resultListener != null) {
                    resultListener.onFollowRequestFail();
                }
                break;
            // Unlisted states, such as 11, show no toast but still report failure to the listener.
            default:
                if (resultListener != null) {
                    resultListener.onFollowRequestFail();
                }
                break;
        }
    }
}

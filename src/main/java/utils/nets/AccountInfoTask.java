/*
 * Uploads or downloads a stored account or device data blob in the background and reports the
 * outcome to a listener. The constructor chooses the direction and device ID. doInBackground calls
 * the matching HttpUtils sync method. onPostExecute casts the result to the type that direction
 * returns and hands the listener either the reply or a failure value.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.linktop.API.CSSResult;

import utils.interfaces.onGetInfoWithCssResultListenner;
import utils.objects.UserInfo;

public class AccountInfoTask extends AsyncTask<Void, Void, Object> {
    private Context context;

    private boolean isUp;
    private byte[] buffer;
    private String CSSdeviceID;
    private String phone;
    private int share;
    private onGetInfoWithCssResultListenner getiwrl;
    private UserInfo userInfo;

    /**
     * isUser picks the fixed device ID c2000003 in place of devid; share is 1 in both branches.
     * The phone name is sent as both of the upload's name arguments.
     */
    public AccountInfoTask(boolean isUp, boolean isUser, String name, byte[] buffer, Context c, String devid, UserInfo info, onGetInfoWithCssResultListenner li) {
        this.isUp = isUp;
        this.phone = name;
        this.buffer = buffer;
        this.getiwrl = li;
        userInfo = info;
        context = c.getApplicationContext();
        if (isUser) {
            share = 1;
            CSSdeviceID = "c2000003";
        } else {
            share = 1;
            CSSdeviceID = devid;
        }
    }

    @Override
    protected Object doInBackground(Void... arg0) {
        if (isUp) {
            return HttpUtils.newInstance(context).syncToServer(CSSdeviceID, phone, phone, buffer, share);
        } else {
            return HttpUtils.newInstance(context).syncFromServer(CSSdeviceID, phone, buffer, share);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // A null result reaches no listener at all.
        if (result != null) {
            if (isUp) {
                CSSResult<Integer, Boolean> cssRes = (CSSResult<Integer, Boolean>) result;
                Integer status = cssRes.getStatus();
                // Any status other than 200 is reported as upResult(false).
                if (status == 200) {
                    Boolean resp = cssRes.getResp();
                    getiwrl.upResult(resp);
                } else {
                    getiwrl.upResult(false);
                }
            } else {
                CSSResult<Integer, byte[]> cssRes = (CSSResult<Integer, byte[]>) result;
                Integer status = cssRes.getStatus();
                if (status == 200) {
                    byte[] resp = cssRes.getResp();
                    getiwrl.downResult(context, resp, userInfo);
                } else {
                    // On a non-200 status the listener still gets the context and userInfo, with
                    // null in place of data.
                    getiwrl.downResult(context, null, userInfo);
                }
            }
        }
    }
}

/*
 * Asks the server for a device's QR code and passes the status and the "qr" field of the reply to
 * the listener set through setOnGetDownLoadQRCode.
 */
package utils.nets;

import android.content.Context;

import com.linktop.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadQRCodeRunnable implements Runnable {

    private Context context;
    private String deviceid;
    private onGetDownLoadQRCode code;

    public DownloadQRCodeRunnable(Context context, String deviceId) {
        this.context = context;
        this.deviceid = deviceId;
    }

    @Override
    public void run() {
        CSSResult<Integer, String> qr_view = HttpUtils
                .newInstance(context).qr_view(deviceid);
        // status stays 0 when no result comes back; qr_code stays null unless status is 200 and
        // the body parses, and optString yields "" when "qr" is absent.
        int status = 0;
        String qr_code = null;
        if (qr_view != null) {
            status = qr_view.getStatus();
            if (status == 200) {
                String resp = qr_view.getResp();
                try {
                    JSONObject obj = new JSONObject(resp);
                    qr_code = obj.optString("qr");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Without a listener the answer is dropped.
        if (code != null) {
            code.getDownLoadQRCode(status, qr_code);
        }
    }

    public void setOnGetDownLoadQRCode(onGetDownLoadQRCode code) {
        this.code = code;
    }

    public interface onGetDownLoadQRCode {
        public void getDownLoadQRCode(int status, String qr_code);
    }


}

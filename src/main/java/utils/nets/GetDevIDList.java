/*
 * Downloads the account's device list in the background and passes the HTTP status and body to an
 * OnResultListener. When the constructor flag is set and the status is 200, the raw JSON is first
 * stored through DevListUtil, before the listener is called. A null context makes doInBackground
 * return null. onPostExecute then does nothing, so the listener is not called.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.linktop.API.CSSResult;

import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.interfaces.OnResultListener;

public class GetDevIDList extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    private Context mContext;

    private OnResultListener resultListener;

    private boolean downDevInfo;

    public GetDevIDList(Context context, OnResultListener resultListener, boolean downloadDevInfo) {
        this.mContext = context;
        this.resultListener = resultListener;
        this.downDevInfo = downloadDevInfo;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        LogUtils.e("---GetDev", "mContext: " + mContext);
        if (mContext == null) {
            return null;
        }
        return HttpUtils.newInstance(mContext.getApplicationContext()).deviceListSync();
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> idListResult) {
        // Non-200 results are still delivered to the listener. Only the storing step depends on
        // status 200.
        if (idListResult != null) {
            if (idListResult != null && idListResult.getStatus() == 200) {
                if (downDevInfo) {
                    DevListUtil.getInstance().setDevListJson(mContext, idListResult.getResp());
                }
            }
            if (resultListener != null) {
                resultListener.onResult(idListResult.getStatus(), idListResult.getResp());
            }
            if (idListResult.getResp() != null)
                super.onPostExecute(idListResult);
        }
    }

    public interface onGetDevice {
        void getDeviceId(int state, String responseResult);
    }
}

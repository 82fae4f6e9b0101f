/*
 * Reads a device's info record and extracts two version strings, "qsc_ver" and "wifi_ver", for an
 * optional listener. doInBackground returns null for a null result, a non-200 status or unparsable
 * JSON. onPostExecute then skips the listener, so it only hears about successful lookups. A
 * missing key yields an empty string, because optString defaults to "".
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.linktop.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceVersionTask extends AsyncTask<Void, Void, String[]> {

    private Context mContext;
    private String mPid;
    private OnGetVersion mOnGetVersion;

    public GetDeviceVersionTask(Context context, String pid) {
        this.mContext = context;
        this.mPid = pid;
    }

    @Override
    protected String[] doInBackground(Void... params) {
        CSSResult<Integer, String> cssResult = HttpUtils.newInstance(mContext).getDeviceInfo(mPid);
        String[] versions = null;
        if (cssResult == null
                || cssResult.getStatus() != 200) {
            versions = null;
        } else {
            try {
                JSONObject jsonObj = new JSONObject(cssResult.getResp());
                String mVersion = jsonObj.optString("qsc_ver");
                String wifiVersion = jsonObj.optString("wifi_ver");
                // The array is created only after the JSON parses, so a JSONException leaves
                // versions null.
                versions = new String[2];
                versions[0] = mVersion;
                versions[1] = wifiVersion;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return versions;
    }

    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);
        if ((result != null) && (mOnGetVersion != null)) {
            mOnGetVersion.onGetVersion(result[0], result[1]);
        }
    }

    public interface OnGetVersion {
        void onGetVersion(String mVersion, String wifiVersion);
    }

    public void setOnGetVersionListener(OnGetVersion onGetVersion) {
        mOnGetVersion = onGetVersion;
    }
}

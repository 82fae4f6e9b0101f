/*
 * Submits award settings (heart total, count and award text) for the current device and reads back
 * the values the server returns. The results are delivered to a callback as state, award text,
 * total and current. setAwardInfo must be called before execute, otherwise zeros and a null award
 * string are sent. doInBackground packs the result into a four-slot array [state, total, count,
 * award], which onPostExecute unpacks by position with casts. The slot order and types (Integer,
 * Float, Float, String) must stay matched between the two methods.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.linktop.API.CSSResult;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAwardInfoFileTask extends AsyncTask<String, Void, Object[]> {

    private Context mContext;
    private String mPid;
    private float heartTotal;
    private float count;
    private String awardStr;
    private OnGetAwardInfoCallBack mCallBack;

    /**
     * 获取奖励信息
     *
     * @param context
     */
    public GetAwardInfoFileTask(Context context) {
        this.mContext = context;
        // The device id is captured once at construction, so a later change to
        // BearApplication.deviceId does not affect this task.
        this.mPid = BearApplication.deviceId;
    }

    public void setAwardInfo(float heartTotal, float count, String awardStr) {
        this.heartTotal = heartTotal;
        this.count = count;
        this.awardStr = awardStr;
    }

    @Override
    protected Object[] doInBackground(String... params) {
        CSSResult<Integer, byte[]> awardInfoResult = HttpUtils.newInstance(mContext).getAwardInfo(
                mPid, heartTotal, count, awardStr);
        Object[] objs = new Object[4];
        if (awardInfoResult == null) {
            // -2 marks a null result, so the callback can tell it apart from HTTP statuses such as
            // 200 or -1.
            objs[0] = -2;
            objs[1] = 0.0f;
            objs[2] = 0.0f;
            objs[3] = "";
        } else {
            int state = awardInfoResult.getStatus();
            objs[0] = state;
            // defaults for non-200 responses and parse errors
            objs[1] = 0.0f;
            objs[2] = 0.0f;
            objs[3] = "";
            // A JSONException or NumberFormatException raised partway through keeps the fields
            // already parsed and the defaults for the rest.
            if (state == 200) {

                byte[] resp = awardInfoResult.getResp();
                // The bytes are decoded with the platform default charset.
                String json = new String(resp);
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(json);
                    if (jsonObj.has("total")) {
                        String total = jsonObj.optString("total");
                        // An empty string maps to 0, and "12.5" becomes 12.5f. A non-numeric value
                        // such as "abc" throws NumberFormatException, which is caught below.
                        objs[1] = "".equals(total) || total == null ? 0.0f : Float.valueOf(total);
                    } else {
                        objs[1] = 0.0f;
                    }
                    if (jsonObj.has("count")) {
                        String current = jsonObj.optString("count");
                        objs[2] = "".equals(current) || current == null ? 0.0f : Float.valueOf(current);
                    } else {
                        objs[2] = 0.0f;
                    }
                    if (jsonObj.has("award")) {
                        // optString gives "" when the value is JSON null.
                        objs[3] = jsonObj.optString("award");
                    } else {
                        objs[3] = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return objs;
    }

    @Override
    protected void onPostExecute(Object[] result) {
        super.onPostExecute(result);
        if (result != null) {
            // These casts work because every path in doInBackground fills all four slots with
            // non-null values of these types.
            int state = (Integer) result[0];
            float total = (Float) result[1];
            float current = (Float) result[2];
            String target = (String) result[3];

            if (mCallBack != null) {
                mCallBack.getAwardInfo(state, target, total, current);
            }
        }
    }

    public interface OnGetAwardInfoCallBack {
        void getAwardInfo(int state, String target, float total, float current);
    }

    public void setOnGetAwardInfo(OnGetAwardInfoCallBack callBack) {
        mCallBack = callBack;
    }
}

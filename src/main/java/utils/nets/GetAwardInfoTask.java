/*
 * Fetches the device's current award target. Only when a target exists does it also fetch the
 * bonus statistics for the top bound and the current heart count. Both network calls run one after
 * another in doInBackground, and the results travel to onPostExecute as a three-slot array
 * [target, total, current]. onPostExecute normalizes them, so the callback gets either a target
 * with a non-zero bound or an empty target with both numbers at zero. The callback must be set
 * before the task finishes, since it is called without a check.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.linktop.API.CSSResult;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;

public class GetAwardInfoTask extends AsyncTask<String, Void, Object[]> {

    private Context mContext;
    private String mPid;
    private OnGetAwardInfoCallBack mCallBack;

    /**
     * 获取奖励信息
     *
     * @param context
     */
    public GetAwardInfoTask(Context context) {
        this.mContext = context;
        this.mPid = BearApplication.deviceId;
    }

    @Override
    protected Object[] doInBackground(String... params) {
        Object[] obj = new Object[3];
        String target = getTarget(); // 获取目标
        float totHearts = 0.0f;
        float currentHeart = 0.0f; // 当前完成的心数
        // An empty target skips the second request entirely, leaving both numbers at 0.
        if (!"".equals(target)) {
            float[] bounds = getBounds();
            totHearts = bounds[0];
            currentHeart = bounds[1];
        }
        obj[0] = target;
        obj[1] = totHearts;
        obj[2] = currentHeart;
        return obj;
    }

    @Override
    protected void onPostExecute(Object[] result) {
        super.onPostExecute(result);
        String target = (String) result[0];
        float total = (Float) result[1];
        float current = (Float) result[2];
        LogUtils.wtf("onPostExecute", "target:" + target + " total:" + total + " current:" + current);
        // A target whose bound is 0 is discarded. For example, target "bike" with top 0 is
        // reported as "", 0, 0.
        if (!"".equals(target) && total == 0.0f) {
            target = "";
        }
        if ("".equals(target)) {
            total = 0.0f;
            current = 0.0f;
        }
        mCallBack.getAwardInfo(target, total, current);
    }

    public interface OnGetAwardInfoCallBack {
        void getAwardInfo(String target, float bounds, float current);
    }

    public void setOnGetAwardInfo(OnGetAwardInfoCallBack callBack) {
        mCallBack = callBack;
    }

    private String getTarget() {
        CSSResult<Integer, byte[]> awardInfoResult = HttpUtils.newInstance(mContext).getAwardTarget(mPid, "");
        int state = awardInfoResult.getStatus();
        String tar = "";
        // A non-200 status, a body that fails to parse, or a missing "tar" key all leave tar as
        // "", which makes doInBackground skip getBounds.
        if (state == 200) {
            byte[] resp = awardInfoResult.getResp();
            String str = new String(resp);
            try {
                if (!"".equals(str) || str != null) {
                    JSONObject jsonObj = new JSONObject(str);
                    if (jsonObj.has("tar")) {
                        tar = jsonObj.getString("tar");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tar;
    }

    /**
     * bounds[0] takes "top" and bounds[1] takes "cur", each narrowed from double to float. A
     * missing key or a non-200 status leaves that slot at 0. If "cur" is non-numeric, getDouble
     * throws and the already-read "top" is kept.
     */
    private float[] getBounds() {
        float[] bounds = new float[2]; // 0 是目标边界数 1是当前心数
        float bound = 0.0f;
        float current = 0.0f;
        CSSResult<Integer, String> bonusStat = HttpUtils.newInstance(mContext).getBonusStat(mPid);
        if (bonusStat.getStatus() == 200) {
            String json = bonusStat.getResp();
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("top")) {
                    bound = (float) jsonObject.getDouble("top");
                }
                if (jsonObject.has("cur")) {
                    current = (float) jsonObject.getDouble("cur");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        bounds[0] = bound;
        bounds[1] = current;
        return bounds;
    }
}

/*
 * Fetches device profiles for one or more pids in one HTTP request, writes each returned profile
 * to the profile database and reports the HTTP status to an optional listener. run() joins the
 * pids into a comma-separated parameter, calls getProfile, then reads the JSON response keyed by
 * pid into a ProfileBean per pid. When exactly one pid is handled, it also stores that device's
 * SIM code in preferences.
 */
package utils.nets;

import android.content.Context;

import com.linktop.API.CSSResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.db.ProfileDBManager;
import utils.objects.ProfileBean;

public class GetProfileRunnable implements Runnable {

    private Context mContext;
    private List<String> mListDevid;
    /**
     * True when one pid is handled; set by the single-pid constructor or in run() when the list
     * has one entry, and only then is the SIM code stored.
     */
    private boolean isSingle = false;
    private OnGetProfileResult profileResult;

    public GetProfileRunnable(Context context, String pid) {
        this.isSingle = true;
        this.mListDevid = new ArrayList<>();
        mListDevid.add(pid);
        this.mContext = context;
    }

    /**
     * The list is held by reference and indexed again while parsing, so it must not shrink while
     * run() executes.
     */
    public GetProfileRunnable(Context context, List<String> listDevid) {
        this.mListDevid = listDevid;
        this.mContext = context;
    }

    @Override
    public void run() {
        StringBuffer buffer = new StringBuffer();
        // For ["a","b"] the loop builds "a,b," and the trailing comma is cut below, giving "a,b".
        int size = mListDevid.size();
        if (size == 0) {
            buffer.append("");
        } else {
            if (size == 1) {
                isSingle = true;
            }
            for (int i = 0; i < size; i ++) {
                String pid = mListDevid.get(i);
                buffer.append(pid).append(",");
            }
        }
        String mPidParams = buffer.toString();
        int length = mPidParams.length();
        if (length != 0) {
            mPidParams = mPidParams.substring(0, length - 1);
        } else {
            mPidParams = "";
        }
        // Stays 0 when the list is empty, so the listener receives 0 without any request being
        // made.
        int status = 0;
        if (!"".equals(mPidParams) && mPidParams != null) {
            CSSResult<Integer, String> resInfo = HttpUtils.newInstance(mContext).getProfile(mPidParams);
            status = resInfo.getStatus();
            LogUtils.e("GetProfileRunnable", "status:" + status);
            // Only a 200 response is parsed; any other status is still passed to the listener.
            if (status == 200) {
                String json = resInfo.getResp();
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    for (int i = 0; i < size; i++) {
                        String pid = mListDevid.get(i);
                        String subJson = jsonObj.optString(pid);
                        // A pid missing from the response gives "" and is skipped; the other pids
                        // are still written.
                        if (subJson.isEmpty()) {
                            continue;
                        }
                        // Each pid maps to a nested object, read back here from its string form;
                        // optInt yields 0 for a missing field.
                        JSONObject subJsonObj = new JSONObject(subJson);
                        int vip = subJsonObj.optInt("vip");
                        int iot = subJsonObj.optInt("iot");
                        int cmd = subJsonObj.optInt("cmd_s");
                        String tel = subJsonObj.optString("tel");
                        String tid = subJsonObj.optString("tid");
                        ProfileBean profileBean = new ProfileBean();
                        profileBean.setPid(pid);
                        profileBean.setVip(vip);
                        profileBean.setIot(iot);
                        profileBean.setCmd(cmd);
                        profileBean.setTel(tel);
                        profileBean.setTid(tid);
                        // Profiles are written one by one, so a JSONException stops the remaining
                        // pids but keeps earlier writes.
                        ProfileDBManager.getInstance(mContext).updateDB(profileBean);
                        if (isSingle) {
                            // optString yields "" for a missing key, so fall back to tid when tel is empty
                            if (tel != null && !tel.isEmpty()) {
                                SPUtils.StoreDeviceSimCode(mContext, pid, tel);
                            } else if (tid != null) {
                                SPUtils.StoreDeviceSimCode(mContext, pid, tid);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged, and the listener still receives 200.
                    e.printStackTrace();
                }
            }
        }
        // The callback runs on whatever thread executed run().
        if (profileResult != null) {
            profileResult.getResultFinish(status);
        }
    }


    /**
     * Must be set before run() starts for the status to be delivered.
     */
    public void setOnGetProfileResult(OnGetProfileResult result) {
        this.profileResult = result;
    }

    public interface OnGetProfileResult {
        void getResultFinish(int status);
    }

}

/*
 * Fetches one group of vocabulary words for the current device, caches the new ones in
 * StudyDBManager, refills the caller's list and then signals an optional Handler with STATE_OK or
 * STATE_FAILER. Call setRoll before execute: it sets the roll mode and opens the per-device
 * preferences that both supply the group id sent with the request and receive the new one. After a
 * successful parse, the gid of the last word is saved, so the next fetch asks from that group.
 */
package utils.nets;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.linktop.API.CSSResult;

import java.util.ArrayList;

import linktop.bw.activity.BearApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.db.StudyDBManager;
import utils.objects.StudyBean;

public class StudyNetTask extends
        AsyncTask<String, Void, CSSResult<Integer, String>> {

    /**
     * ROLL_RANDOM and ROLL_GROUP are the values setRoll expects.
     */
    public static final String ROLL_RANDOM = "rand";
    public static final String ROLL_GROUP = "group";
    public final static int STATE_OK = 200;
    public static final int STATE_FAILER = 50;
    private SharedPreferences sp;
    private int groupIndex;
    private Context mContext;
    private String mPid;
    private String roll;
    private ArrayList<StudyBean> beanList;
    private Handler mHandler;
    /**
     * Set by doResult and read right after it returns. It is never reset.
     */
    private boolean parseFailed;

    public StudyNetTask(Context context, ArrayList<StudyBean> beanList,
                        Handler handler) {
        super();
        mContext = context;
        this.beanList = beanList;
        mHandler = handler;
        mPid = BearApplication.deviceId;
    }

    public void setRoll(String roll) {
        this.roll = roll;

        // One preferences file per device, named "wordsInfo_" plus the device id.
        sp = mContext.getSharedPreferences("wordsInfo_" + mPid,
                Context.MODE_PRIVATE);

        // The value is 0 when no group has been stored yet.
        groupIndex = sp.getInt("gid", 0);

        LogUtils.wtf("gid-set", groupIndex + "");

    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        return HttpUtils.newInstance(mContext).voc_metas(mPid, roll, groupIndex);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);

        int status = result.getStatus();

        Message msg = new Message();
        switch (status) {
            case 200:
                msg.what = STATE_OK;
                String resp = result.getResp();
                // The old words are cleared before parsing so the list holds only this response's
                // words.
                beanList.clear();
                doResult(resp);
                // A parse error turns an HTTP 200 into STATE_FAILER.
                if (parseFailed)
                    msg.what = STATE_FAILER;
                break;
            default:
                msg.what = STATE_FAILER;
                break;
        }

        if (mHandler != null)
            mHandler.sendMessage(msg);
    }

    private void doResult(String resp) {

        try {
            JSONArray jsonArr = new JSONArray(resp);
            int length = jsonArr.length();

            int gid = 0;
            // gid is overwritten on each pass, so the last word's group is saved. An empty array
            // saves 0.
            for (int i = 0; i < length; i++) {

                JSONObject jsonObj = jsonArr.getJSONObject(i);
                int id = jsonObj.optInt("id");
                gid = jsonObj.optInt("gid");
                String engWord = jsonObj.optString("en");
                String chsMeans = jsonObj.optString("chs");
                String symbol = jsonObj.optString("sym");

                String thumb_ref = jsonObj.optString("thumb_ref");
                String thumb_fn = jsonObj.optString("thumb_fn");
                String org_ref = jsonObj.optString("org_ref");
                String org_fn = jsonObj.optString("org_fn");
                String sound_ref = jsonObj.optString("sound_ref");
                String sound_fn = jsonObj.optString("sound_fn");

                StudyBean.Builder builder = new StudyBean.Builder();
                StudyBean bean = builder.setChoice(false).setId(id)
                        .setEngWord(engWord).setChsMeans(chsMeans).setSymbol(symbol)
                        .setThumb_ref(thumb_ref).setThumb_fn(thumb_fn)
                        .setOrg_ref(org_ref).setOrg_fn(org_fn)
                        .setSound_ref(sound_ref).setSound_fn(sound_fn).build();

                // A word is inserted into the database only when its id is new, but it is added to
                // the list in either case.
                boolean isExist = StudyDBManager.getInstance(mContext)
                        .checkWordExist(id);

                if (!isExist) {
                    StudyDBManager.getInstance(mContext).insert(bean);
                }

                beanList.add(bean);

            }

            LogUtils.wtf("gid-get", gid + "");

            // commit writes synchronously before the Handler is notified.
            sp.edit().putInt("gid", gid).commit();

        } catch (JSONException e) {
            e.printStackTrace();
            // Clearing again drops any words added before the bad element, so failure always
            // leaves an empty list.
            beanList.clear();
            parseFailed = true;
        }

    }

}

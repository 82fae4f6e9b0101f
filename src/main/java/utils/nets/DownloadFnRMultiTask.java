/*
 * Looks up server file info (fn, r, len) for timeline records by their tokens, either for a whole
 * list of beans or for one bean, using the inherited mPid as device id. On status 200 each answer
 * becomes a DownloadParam, and fn, ref and len are copied onto the bean and saved to its timeline
 * record. The params list and a map keyed by r then go to the OnDownloadResult listener, which
 * must be set before the task finishes.
 */
package utils.nets;

import android.content.Context;

import com.linktop.API.CSSResult;
import com.linktop.requestParam.DownloadParam;
import com.linktop.requestParam.FileEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.db.TimeLineDBManager;
import utils.objects.TimeLineBean;

public class DownloadFnRMultiTask extends CSSResultAsyncTask<String> {

    /**
     * Chooses list mode or single mode; only the single-bean constructor sets it to false.
     */
    private boolean isMulti = true;
    private Context mContext;
    private ArrayList<TimeLineBean> mAudioList;
    private OnDownloadResult mDownloadResult;
    private TimeLineBean mBean;

    public DownloadFnRMultiTask(Context context,
                                ArrayList<TimeLineBean> aList) {
        super(context);
        mContext = context;
        mAudioList = aList;
    }

    public DownloadFnRMultiTask(Context context, TimeLineBean b) {
        super(context);
        isMulti = false;
        mContext = context;
        mBean = b;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        CSSResult<Integer, String> result = null;
        if (isMulti) {
            // The joined tokens end with a comma, which the substring drops: tokens "a" and "b"
            // give "a,b," and then "a,b". An empty list gives "", so no request is made and the
            // task returns null.
            String mTokens = getMultiTk();
            int mLen = mTokens.length();
            if (mLen != 0) {
                mTokens = mTokens.substring(0, mLen - 1);
                result = HttpUtils.newInstance(mContext).getRecordFileInfos(mPid, mTokens);
            }
        } else {
            result = HttpUtils.newInstance(mContext).getRecordFileInfos(mPid, mBean.getToken());
        }
        return result;
    }

    private String getMultiTk() {
        StringBuffer sb = new StringBuffer();
        int len = mAudioList.size();
        for (int i = 0; i < len; i++) {
            String tk = mAudioList.get(i).getToken();
            sb.append(tk).append(",");
        }
        return sb.toString();
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        if (result != null) {
            if (result.getStatus() == 200) {
                String mData = result.getResp();
                // An empty JSON object means no file info, and the listener then receives null for
                // both arguments rather than empty collections.
                if ("{}".equals(mData)) {
                    mDownloadResult.resultOfFn$R(null, null);
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(mData);
                        List<DownloadParam> params = new ArrayList<DownloadParam>();

                        HashMap<String, DownloadParam> maps = new HashMap<String, DownloadParam>();

                        if (isMulti) {
                            doMulti(jsonObj, params, maps);
                        } else {
                            doSingle(jsonObj, params, maps);
                        }
                        // Reached only for status 200 with parseable JSON; a null result, another
                        // status or a JSONException means the listener is never called.
                        mDownloadResult.resultOfFn$R(params, maps);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * If the response lacks this bean's token, optString returns "", new JSONObject("") throws,
     * and onPostExecute catches it without notifying the listener.
     */
    private void doSingle(JSONObject jsonObj, List<DownloadParam> params,
                          HashMap<String, DownloadParam> maps) throws JSONException {
        String tkInfo = jsonObj.optString(mBean.getToken());
        JSONObject jObj = new JSONObject(tkInfo);
        String fnEntity = jObj.optString("fn");
        String rEntity = jObj.optString("r");
        String mSize = jObj.optString("len");
        DownloadParam dp = new DownloadParam();
        dp.fn = fnEntity;
        dp.r = rEntity;
        dp.share = FileEnum.SHAREDFILE;
        dp.deviId = mPid;
        dp.devType = "pt30";
        // src depends on whether the record's cmd is "voice"; devType and share are the same for
        // every parameter.
        if (mBean.getCmd().equals("voice")) {
            dp.src = "4";
        } else {
            dp.src = "16";
        }
        params.add(dp);
        // Keyed by r, so a repeated r replaces the earlier map entry while params keeps both.
        maps.put(dp.r, dp);
        if (mBean != null) {
            mBean.setFn(fnEntity);
            mBean.setRef(rEntity);
            mBean.setLen(mSize);
            TimeLineDBManager.getInstance(mContext).updateDownloadRcordMessage(mPid, mBean);
        }
    }

    private void doMulti(JSONObject jsonObj, List<DownloadParam> params,
                         HashMap<String, DownloadParam> maps) throws JSONException {
        int len = mAudioList.size();
        for (int i = 0; i < len; i++) {
            TimeLineBean bean = mAudioList.get(i);
            if (bean != null) {
                String tk = bean.getToken();
                // Tokens missing from the response are skipped, so params can be shorter than the
                // bean list and those beans keep their old fn, ref and len.
                if (jsonObj.has(tk)) {
                    String tkInfo = jsonObj.optString(tk);
                    JSONObject jObj = new JSONObject(tkInfo);
                    String fnEntity = jObj.optString("fn");
                    String rEntity = jObj.optString("r");
                    String mSize = jObj.optString("len");
                    DownloadParam dp = new DownloadParam();
                    dp.fn = fnEntity;
                    dp.r = rEntity;
                    dp.share = FileEnum.SHAREDFILE;
                    dp.deviId = mPid;
                    dp.devType = "pt30";
                    if (bean.getCmd().equals("voice")) {
                        dp.src = "4";
                    } else {
                        dp.src = "16";
                    }
                    params.add(dp);
                    maps.put(dp.r, dp);
                    LogUtils.wtf("param.r:" + dp.r, "param:" + dp);
                    bean.setFn(fnEntity);
                    bean.setRef(rEntity);
                    bean.setLen(mSize);
                    TimeLineDBManager.getInstance(mContext).updateDownloadRcordMessage(mPid, bean);
                }
            }
        }
    }

    public void setOnGetDownloadResult(OnDownloadResult r) {
        this.mDownloadResult = r;
    }

    public interface OnDownloadResult {

        public void resultOfFn$R(List<DownloadParam> params,
                                 HashMap<String, DownloadParam> maps);

    }

}

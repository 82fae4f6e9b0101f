/*
 * Looks up the stored file behind one timeline entry and starts its download. doInBackground
 * fetches the record file info for the entry's token. onPostExecute reads that token's fn, r and
 * len, writes them back into the bean and the timeline database, and queues a
 * DownLoadMultiFilesRunnable with a single DownloadParam on the shared pool. Progress is reported
 * only through the Handler, which setHandler must supply before execute.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.linktop.API.CSSResult;
import com.linktop.requestParam.DownloadParam;
import com.linktop.requestParam.FileEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.Config;
import utils.db.TimeLineDBManager;
import utils.objects.TimeLineBean;

public class DownLoadFnRTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    private Context mContext;
    private TimeLineBean mBean;
    private Handler mHandler;
    private String deviceId;

    public DownLoadFnRTask(Context context, String deviceId, TimeLineBean bean) {
        this.mContext = context;
        this.deviceId = deviceId;
        this.mBean = bean;
    }

    /**
     * Required before execute, because onPostExecute and the runnable both post to this Handler.
     */
    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        CSSResult<Integer, String> result = HttpUtils.newInstance(mContext).getRecordFileInfos(deviceId, mBean.getToken());
        return result;
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        if (result.getStatus() == 200) {
            String resp = result.getResp();
            Log.wtf("DownLoadFnRTask", "DownLoadFnRTask:" + resp);
            // An empty JSON object means no file info exists, so the handler gets
            // MULTIFILES_DOWNLOAD_EMPTY directly and no download starts. A non-200 status sends no
            // message at all.
            if ("{}".equals(resp)) {
                mHandler.sendEmptyMessage(DownLoadMultiFilesRunnable.MULTIFILES_DOWNLOAD_EMPTY);
            } else {
                try {
                    JSONObject jsonObj = new JSONObject(resp);
                    // A reply that lacks this entry's token also ends without any message, and so
                    // does a JSONException.
                    if (jsonObj.has(mBean.getToken())) {
                        HashMap<String, DownloadParam> map = new HashMap<String, DownloadParam>();
                        List<DownloadParam> paramList = new ArrayList<DownloadParam>();
                        String tokenInfo = jsonObj.optString(mBean.getToken());
                        JSONObject jo = new JSONObject(tokenInfo);
                        String fn = jo.optString("fn");
                        String ref = jo.optString("r");
                        String len = jo.optString("len");

                        DownloadParam param = new DownloadParam();
                        param.fn = fn;
                        param.r = ref;
                        param.share = FileEnum.SHAREDFILE;
                        param.deviId = deviceId;
                        param.devType = "pt30";
                        // The cmd value picks the src code sent with the download: "voice" gives
                        // "4" and anything else gives "16". getCmd must not return null here.
                        if (mBean.getCmd().equals("voice")) {
                            param.src = "4";
                        } else {
                            param.src = "16";
                        }
                        paramList.add(param);
                        // Keyed by r, because the runnable later looks params up by the keys of
                        // the token reply and by the file names inside the package.
                        map.put(param.r, param);

                        if (mBean != null) {
                            mBean.setFn(fn);
                            mBean.setRef(ref);
                            mBean.setLen(len);
                            TimeLineDBManager.getInstance(mContext).updateDownloadRcordMessage(deviceId, mBean);
                        }
                        DownLoadMultiFilesRunnable filesRunnable = new DownLoadMultiFilesRunnable(mContext, mHandler);
                        filesRunnable.setRefMap(map);
                        filesRunnable.setParamsList(paramList);
                        filesRunnable.setPrifixPath(Config.recordPath);
                        // The download and file saving run off the main thread; results come back
                        // only as Handler messages.
                        EventHandlingPoolUtils.newInstance().execute(filesRunnable);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}

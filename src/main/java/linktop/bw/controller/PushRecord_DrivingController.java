/*
 * Handles a push announcing a recorded media file from a device. run reads id, token and operation
 * from the push. It continues only when SPUtils.getToken is false for that id and token, saving
 * the token first so a repeated push is skipped. It then requests the resource description and
 * passes the body to _ResolveJson, removing the token on failure so a later push can retry.
 * _ResolveJson downloads the file, inserts a timeline entry, writes the bytes under
 * Config.recordPath when the path stays inside it, and calls showMsg.
 */
package linktop.bw.controller;

import android.content.Context;
import android.text.TextUtils;

import com.linktop.API.CSSResult;
import com.linktop.requestParam.DownloadParam;
import com.linktop.requestParam.FileEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.Config;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.db.TimeLineDBManager;
import utils.nets.HttpUtils;
import utils.nets.TimeLineServerTaskNew;
import utils.objects.PushMsgBRObject;
import utils.objects.PushMsgContent;
import utils.objects.TimeLineBean;

public class PushRecord_DrivingController extends PushController implements Runnable {

    /**
     * ID
     */
    private String pid;

    /**
     * tk
     */
    private String tk;

    /**
     * PushMsgContent
     */
    private PushMsgContent pushMsgConte1nt;

    /**
     * context
     */
    private volatile Context context;

    /**
     * cmd
     */
    private String cmd;

    /**
     * 标题内容
     */
    private String title_text;

    /**
     * fileId
     */
    private String fileId;

    /**
     * 录音录像拍照推送处理
     * @param context
     * @param pushMsgConte1nt
     */
    public PushRecord_DrivingController(Context context, PushMsgContent pushMsgConte1nt) {
        // Only context and push are kept here; pid, tk and cmd are filled in run, so they are
        // valid only once run has begun.
        this.context = context;
        this.pushMsgConte1nt = pushMsgConte1nt;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        this.pid = this.pushMsgConte1nt.getId();
        this.tk = this.pushMsgConte1nt.getTk();
        this.cmd = this.pushMsgConte1nt.getOperation();
        // The token is saved before the request, so a duplicate push arriving during the download
        // is skipped. It is saved again on a non-empty response.
        if (!SPUtils.getToken(this.context, this.pid, this.tk)) {
            SPUtils._SavePushToken(this.context, this.pid, this.tk);

            // 获取push资源信息
            CSSResult<Integer, String> audioResource = HttpUtils.newInstance(this.context).getAudioResource(this.pid, this.tk, true);

            Integer status = audioResource.getStatus();
            String resp = audioResource.getResp();
            if (200 == status) {
                if (!TextUtils.isEmpty(resp)) {
                    SPUtils._SavePushToken(this.context, this.pid, this.tk);
                    LogUtils.wtf("*-*-*-*-*-*-PushRecord_DrivingController-*-*-*-*-*-", "resp:" + resp);
                    _ResolveJson(resp);
                } else {
                    // Removing the token after an empty body or a non-200 status lets a later push
                    // with the same id and token be processed again.
                    SPUtils.removeToken(this.context, this.pid, this.tk);
                }
            } else {
                SPUtils.removeToken(this.context, this.pid, this.tk);
            }
        }
    }

    private void _ResolveJson(String resp) {
        try {
            JSONObject jsonObject = new JSONObject(resp);
            // optString gives "" for a missing "fn". fileId then equals Config.recordPath itself,
            // which fails the inside-path check, so nothing is written.
            String fn = jsonObject.optString("fn");
            String r = jsonObject.optString("r");
            String len = jsonObject.optString("len");
            long ts = jsonObject.optLong("ts");

            DownloadParam downloadParam = new DownloadParam();
            downloadParam.deviId = this.pid;
            downloadParam.fn = fn;
            downloadParam.r = r;
            downloadParam.share = FileEnum.SHAREDFILE;
            downloadParam.src = "16";

            // 下载录音文件
            byte[] downloadFile = HttpUtils.newInstance(this.context).download(downloadParam);

            TimeLineBean bean = new TimeLineBean();

            bean.setCmd(this.cmd);
            bean.setBy("");
            bean.setToken(this.tk);
            bean.setFn(fn);
            bean.setRef(r);
            bean.setLen(len);
            bean.setTs(ts);
            bean.setSendFailer(false);
            bean.setText(TimeLineServerTaskNew.getTextMsg(this.cmd));

            // searchFn carries the same file fields as the timeline bean, for the inherited
            // showMsg.
            PushMsgBRObject searchFn = new PushMsgBRObject(pid);

            searchFn.setCmd(this.cmd);
            searchFn.setFn(fn);
            searchFn.setLen(len);
            searchFn.setRef(r);
            searchFn.setToken(tk);
            searchFn.setTs(ts);

            this.title_text = this.pushMsgConte1nt.getTitle();
            // The push title is handed to the inherited setContext_str before showMsg runs.
            setContext_str(this.title_text);

            TimeLineDBManager.getInstance(this.context).insert(pid, bean);
            fileId = Config.recordPath + fn;
            // Existence is only logged; an existing file is overwritten below.
            boolean exists = new File(fileId).exists();

            if (exists) {
                LogUtils.d("fn:" + fn, "exists:" + exists);
            }
            // Writes only when more than one byte arrived and the path resolves inside the record
            // directory. For example, fn "a.amr" gives recordPath plus "a.amr" and is written,
            // while fn "../x" resolves outside and is skipped.
            if (null != downloadFile && downloadFile.length > 1 && isInsideRecordPath(fileId)) {
                _Write2DownFile(downloadFile, fileId);
            }
            // The message is shown whether or not the file was written.
            showMsg(searchFn, this.context);
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure removes the token so the same push can be handled again.
            SPUtils.removeToken(this.context, this.pid, this.tk);
        }
    }

    /**
     * 判断文件路径是否位于录音目录下
     * @param path
     * @return
     */
    private static boolean isInsideRecordPath(String path) {
        try {
            // Canonical paths resolve "." and ".." and links. The appended separator keeps a
            // sibling such as "/rec2/a" from matching base "/rec".
            String base = new File(Config.recordPath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the directory.
            return false;
        }
    }

    /**
     * 把byte[]写入文件中
     * @param downloadFile
     * @param fileId
     */
    private void _Write2DownFile(byte[] downloadFile, String fileId) {
        FileOutputStream outStream = null;
        try {
            File createTempFile = new File(fileId);
            LogUtils.e("createTempFile......." + downloadFile, "..." + createTempFile.getParentFile());
            // Missing parent directories are created; the results of mkdirs and createNewFile are
            // not checked.
            if (!createTempFile.getParentFile().exists()) {
                createTempFile.getParentFile().mkdirs();
            }
            if (!createTempFile.exists()) {
                createTempFile.createNewFile();
            }

            // A stream opened without append truncates any existing content of the file.
            outStream = new FileOutputStream(createTempFile);

            int len1 = downloadFile.length;
            outStream.write(downloadFile, 0, len1);
            outStream.flush();

        } catch (IOException e) {
            e.printStackTrace();
            // A write failure removes the token so the push can be retried.
            SPUtils.removeToken(this.context, this.pid, this.tk);
        } finally {
            if (null != outStream) {
                try {
                    // Closing in finally releases the stream even when the write fails; a failed
                    // close also removes the token.
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    SPUtils.removeToken(this.context, this.pid, this.tk);
                }
            }
        }
    }

}

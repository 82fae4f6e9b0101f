/*
 * Downloads one file described by setParams and saves it as prifixPath plus the file name,
 * reporting either to a DownloadFileListener or with a LOAD_RESULT message to a Handler, depending
 * on which constructor was used. setParams and setPrifixPath must be called before run. The file
 * is written only when its canonical path stays inside the folder the prefix points into.
 */
package utils.nets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.linktop.requestParam.DownloadParam;
import com.linktop.requestParam.FileEnum;

import java.io.File;
import java.io.IOException;

import utils.common.FileUtil;
import utils.common.LogUtils;
import utils.interfaces.DownloadFileListener;

public class DownloadFileRunnable implements Runnable {
    /**
     * Used as msg.what; arg1 is 1 on success and 2 on failure, and arg2 carries the value from
     * setPushFlag.
     */
    public static final int LOAD_RESULT = 0x3C;

    private DownloadParam downloadParam;

    private Context mContext;

    private Handler mHandler;

    private DownloadFileListener drListener;

    private int flag;

    private String prifixPath;
    /**
     * Static, so it is shared by every instance; only ever set to true here, it stays true after
     * the first success on the handler path.
     */
    private static boolean downsuc = false;

    public DownloadFileRunnable(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
        drListener = null;
    }

    public DownloadFileRunnable(Context context, DownloadFileListener drListener) {
        this.mContext = context;
        this.drListener = drListener;
    }

    public void setParams(String deviId, String fn, String ref, String src,
                          FileEnum share) {
        downloadParam = new DownloadParam();
        downloadParam.deviId = deviId;
        downloadParam.fn = fn;
        downloadParam.r = ref;
        downloadParam.src = src;
        downloadParam.share = share;
    }

    @Override
    public void run() {
        byte[] resp = HttpUtils.newInstance(mContext).download(downloadParam);
        String path = prifixPath + downloadParam.fn;
        boolean inFolder = isInPrefixFolder(path);
        if (drListener != null) {

            // The listener path also requires at least 10 bytes, while the handler path accepts
            // any non-null body: a 5-byte response fails here but can succeed there.
            if (resp != null && resp.length >= 10 && inFolder && FileUtil.saveFile(path, resp)) {
                LogUtils.e("DownloadFileRunnable", "file yes");
                drListener.isSucuss(path);
            } else {
                drListener.isfail(downloadParam.fn + "is empty.");
            }

        } else {
            Message msg = new Message();
            msg.what = LOAD_RESULT;
            msg.arg2 = flag;
            if (resp != null && inFolder && FileUtil.saveFile(path, resp)) {
                LogUtils.e("DownloadFileRunnable", "file yes");
                downsuc = true;
                msg.obj = downloadParam.fn + "is download " + downsuc;
                msg.arg1 = 1;
            } else {
                LogUtils.e("DownloadFileRunnable", "file no");
                msg.arg1 = 2;
                msg.obj = downloadParam.fn + "is empty.";
            }
            mHandler.sendMessage(msg);
        }
    }

    private boolean isInPrefixFolder(String path) {
        try {
            // Appending "a" turns the prefix into a file name inside the target folder, so the
            // parent is that folder: prefix "/data/x/img_" gives "/data/x". Canonical paths
            // resolve "..", so a name like "../y" lands outside and is refused. The trailing
            // separator keeps "/data/xy" from matching "/data/x"; an IOException also counts as
            // outside.
            File dir = new File(prifixPath + "a").getCanonicalFile().getParentFile();
            File target = new File(path).getCanonicalFile();
            return dir != null
                    && target.getPath().startsWith(dir.getPath().endsWith(File.separator)
                    ? dir.getPath() : dir.getPath() + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setPushFlag(int i) {
        this.flag = i;
    }

    public void setPrifixPath(String s) {
        this.prifixPath = s;
    }
}

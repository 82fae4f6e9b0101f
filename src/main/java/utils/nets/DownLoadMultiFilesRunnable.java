/*
 * Downloads several stored files in one request and saves each one under a path prefix. run first
 * asks downloadMultiTk for a token per DownloadParam and joins them into one URL-encoded
 * parameter. It then fetches a single packed byte array and splits it. The package starts with two
 * status bytes, a file-count byte and a 3-byte big-endian length per file; each file body then
 * holds a name-length byte, the name and the data. getFilesLength parses that header and sets
 * HEADLEN, which the split loop uses as the start of the first body.
 */
package utils.nets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.linktop.oauth.MiscUtil;
import com.linktop.requestParam.DownloadParam;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import utils.common.FileUtil;
import utils.common.LogUtils;

/**
 * 同时下载多个文件
 */
public class DownLoadMultiFilesRunnable implements Runnable {
    private Context mContext;
    private Handler mHandler;
    /**
     * Header size in bytes: 3 plus 3 per file. It stays zero until getFilesLength runs.
     */
    private int HEADLEN = 0;
    public static final int MULTIFILES_DOWNLOAD_EMPTY = 70;
    public static final int MULTIFILES_DOWNLOADED = 71;
    /**
     * Maps a ref r to its DownloadParam; both the token reply keys and the embedded file names are
     * looked up here.
     */
    private HashMap<String, DownloadParam> mRefMap;
    private String prifixPath;
    private List<DownloadParam> mPramsList;

    public DownLoadMultiFilesRunnable(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    public void setRefMap(HashMap<String, DownloadParam> refMap) {
        mRefMap = refMap;
    }

    public void setParamsList(List<DownloadParam> paramList) {
        mPramsList = paramList;
    }

    public void setPrifixPath(String path) {
        prifixPath = path;
    }

    @Override
    public void run() {
        String mMultiParams = getMultiParams();
        // An empty parameter string means no usable token came back, so nothing is requested.
        if ("".equals(mMultiParams)) {
            LogUtils.wtf("DownLoadMultiFilesRunnable***", "mMultiParams is null");
            mHandler.sendEmptyMessage(MULTIFILES_DOWNLOAD_EMPTY);
        } else {
            byte[] downloadMultiFile = HttpUtils.newInstance(mContext).downloadMultiFile(mMultiParams);
            if (downloadMultiFile == null) {
                LogUtils.wtf("DownLoadMultiFilesRunnable***", "downloadMultiFile is null");
                mHandler.sendEmptyMessage(MULTIFILES_DOWNLOAD_EMPTY);
            } else {
                int[] filesLength = getFilesLength(downloadMultiFile);
                if (filesLength != null) {
                    int lenOffset = 0;
                    // One Message is reused for the whole loop. Its what becomes
                    // MULTIFILES_DOWNLOADED once any file is saved; if none is saved, it is sent
                    // with what still 0.
                    Message msg = new Message();
                    LogUtils.e("DownLoadMultiFilesRunnable***", "HEADLEN"+HEADLEN);
                    for (int i = 0; i < filesLength.length; i++) {
                        int len = filesLength[i];
                        // Each header length covers the name-length byte, the name and the data.
                        // Example: len 20 with a 5-byte name gives lenOfFileHead 6, and a 14-byte
                        // file copied from HEADLEN + lenOffset + 6.
                        int lenOfFileName = downloadMultiFile[HEADLEN + lenOffset];
                        int lenOfFileHead = lenOfFileName + 1;
                        byte[] fileName = new byte[lenOfFileName];
                        byte[] file = new byte[len - lenOfFileHead];
                        System.arraycopy(downloadMultiFile, HEADLEN + lenOffset + 1, fileName, 0, lenOfFileName);
                        String fileNameStr = getFileNameString(fileName);
                        System.arraycopy(downloadMultiFile, (HEADLEN+ lenOffset + lenOfFileHead), file, 0, len - lenOfFileHead);
                        // Advancing by the full entry length puts the next iteration on the next
                        // entry's name-length byte.
                        lenOffset += len;
                        DownloadParam paramsBean = mRefMap.get(fileNameStr);
                        String filePath = prifixPath + paramsBean.fn;
                        // An entry whose fn resolves outside the prefix folder, for example
                        // through "..", is skipped and not saved.
                        if (!isInsidePrefixFolder(filePath)) {
                            LogUtils.wtf("DownLoadMultiFilesRunnable***", "invalid file name:" + paramsBean.fn);
                            continue;
                        }
                        LogUtils.e("file...........","filePath:"+filePath+"  file"+file);
                        FileUtil.saveFile(filePath, file);
                        msg.what = MULTIFILES_DOWNLOADED;
                    }
                    mHandler.sendMessage(msg);
                } else {
                    LogUtils.wtf("DownLoadMultiFilesRunnable***", "filesLength is null");
                    mHandler.sendEmptyMessage(MULTIFILES_DOWNLOAD_EMPTY);
                }
            }
        }
    }

    /**
     * 获取多文件下载参数
     */
    private String getMultiParams() {
        String mMultiParams;
        // A null reply and an empty JSON object both yield "", which run reports as
        // MULTIFILES_DOWNLOAD_EMPTY.
        JSONObject tkJo = HttpUtils.newInstance(mContext).downloadMultiTk(mPramsList);
        if (tkJo == null) {
            mMultiParams = "";
        } else {
            if (tkJo.toString().equals("{}")) {
                mMultiParams = "";
            } else {
                StringBuffer sb = new StringBuffer();
                Iterator<String> keys = tkJo.keys();
                while (keys.hasNext()) {
                    String nextKey = keys.next();
                    // Each key of the token reply is matched to a param. Keys with no param, or
                    // without a tk field under that param's r, are dropped.
                    DownloadParam paramsBean = mRefMap.get(nextKey);
                    if (paramsBean != null) {
                        String r = paramsBean.r;
                        JSONObject json = tkJo.optJSONObject(r);
                        if (json != null && json.has("tk")) {
                            String tk = json.optString("tk");
                            // Entries are tk,r,src joined by '|' in key order. Example: r1 with
                            // src 4 and token a, plus r2 with src 16 and token b, give
                            // "a,r1,4|b,r2,16|". The trailing '|' is cut before URL encoding.
                            sb.append(tk).append(",").append(r).append(",").append(paramsBean.src).append("|");
                        }
                    }
                }
                String joined = sb.toString();
                if (joined.length() > 0) {
                    mMultiParams = MiscUtil.encodeURL(joined.substring(0, joined.length() - 1));
                } else {
                    mMultiParams = "";
                }
            }
        }
        return mMultiParams;
    }

    /**
     * 从下载文件中，获取里面每个文件的长度
     **/
    private int[] getFilesLength(byte[] downloadFile) {
        int fileLen[] = null;
        // An array shorter than 3 bytes, or a count of 0, returns null, which run reports as
        // MULTIFILES_DOWNLOAD_EMPTY.
        if (downloadFile.length >= 3) {
            int sumsize = downloadFile[2];
            HEADLEN = 3;// 两字节代表文件状态，1字节代表包含文件数量
            if (sumsize == 0) {
                return fileLen;
            }
            fileLen = new int[sumsize];
            for (int j = 0; j < sumsize; j++) {
                // HEADLEN grows by 3 per entry, so a count of 2 leaves it at 9, the index of the
                // first body.
                HEADLEN += 3;
                fileLen[j] = getFileLength(downloadFile, j);
            }
        }
        return fileLen;
    }


    /**
     * 获取下载的单个文件的大小，除去文件状态（前两位）和包含文件数量（第三位）
     */
    private static int getFileLength(byte[] downloadFile) {
        // Returns the length of the first file only, or 0 when the array is shorter than 3 bytes
        // or declares no files.
        int fileLen = 0;
        if (downloadFile.length >= 3) {
            int sumsize = downloadFile[2];
            if (sumsize == 0) {
                return fileLen;
            }
            fileLen = getFileLength(downloadFile, 0);
        }
        return fileLen;
    }

    /**
     * 获取下载的单个文件的大小
     *
     * @param downloadMultiFile 下载的数据
     * @param i                 第i个文件
     * @return 第i个文件的长度
     */
    private static int getFileLength(byte[] downloadMultiFile, int i) {
        int temp = 0;
        int files = 0;
        // The i-th length sits at bytes 3i+3 to 3i+5, most significant first. The 0xff masks stop
        // sign extension. Example: bytes 0x00 0x01 0x02 give 258.
        files += (downloadMultiFile[i * 3 + 3] & 0xff) << 16;
        files += (downloadMultiFile[i * 3 + 3 + 1] & 0xff) << 8;
        temp = downloadMultiFile[i * 3 + 3 + 2] & 0xff;
        return files + temp;
    }

    private boolean isInsidePrefixFolder(String filePath) {
        try {
            // Taking the canonical parent of prefix plus "x" makes the base the prefix itself when
            // it ends with a separator, and the prefix's folder otherwise. Example: "/a/rec/"
            // gives "/a/rec", while "/a/rec_" gives "/a".
            String baseDir = new File(prifixPath + "x").getCanonicalFile().getParent();
            if (baseDir == null) {
                return false;
            }
            String base = baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator;
            // The trailing separator on base keeps a sibling such as "/a/record/f" from matching
            // "/a/rec". Any IOException counts as outside.
            return new File(filePath).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private String getFileNameString(byte[] fileName) {
        char[] fileNameChar = new char[fileName.length];
        StringBuilder sb = new StringBuilder();
        for (int m = 0; m < fileName.length; m++) {
            // Each byte becomes one char with no charset decoding, so only ASCII names come out as
            // written.
            fileNameChar[m] = (char) fileName[m];
            sb.append(fileNameChar[m]);
        }
        return sb.toString();
    }

    /**
     * 获取单个文件包的实际数据内容
     *
     * @param downloadFile 包含头文件加数据 的 文件包
     */
    public static byte[] getSingleFile(byte[] downloadFile) {
        LogUtils.e("xxxxxxxxxxxx" + downloadFile.length, "audio yes>>> + " + downloadFile + "   ");
        // Static helper for a one-file package: it uses the first length entry only and skips the
        // whole header.
        int len = getFileLength(downloadFile);//文件总长度
        // Example: a count byte of 1 gives headLen 6, so the name-length byte is read at index 6
        // and the name starts at 7.
        int headLen = 3 + 3 * downloadFile[2];// 两字节文件状态，1字节文件数量，每个文件3字节长度
        int lenOfFileName = downloadFile[headLen];//文件名称 ，获取文件名称长度
        int lenOfFileHead = 1 + lenOfFileName;//文件头部长度，
        byte[] fileName = new byte[lenOfFileName];
        byte[] file = new byte[len - lenOfFileHead];
        System.arraycopy(downloadFile, headLen + 1, fileName, 0, lenOfFileName);
        System.arraycopy(downloadFile, headLen + (lenOfFileHead), file, 0, len - lenOfFileHead);
        return file;
    }
}

/*
 * Loads a device's head image, preferring a fresh download by receipt and falling back to the
 * cached file at Config.imagePath plus deviceId. Either way it posts a message with what 0x06 and
 * a Bundle holding "image" and "deviceId" to the handler, if there is one. A successful download
 * also marks the device in the application's headImgDownloadFlag map. setReceipt must be called
 * before run for a download to be tried.
 */
package utils.nets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import linktop.bw.activity.BearApplication;

import utils.common.Config;
import utils.common.LogUtils;

public class DownloadImageRunnable implements Runnable {

    private Context context;

    private Handler handler;

    private String deviceId;

    private String receipt;

    public DownloadImageRunnable(Context context, Handler mHandler,
                                 String deviceId) {
        this.context = context;
        this.handler = mHandler;
        this.deviceId = deviceId;
    }

    /**
     * A plain boolean, so it only skips a run on the same instance that sees the earlier true
     * value.
     */
    private boolean running = false;

    @Override
    public void run() {
        LogUtils.e("DownloadImageRunnable  ", "running ");
        if (!running) {
            running = true;
            byte[] downloadFile;
            // The cached bitmap is decoded up front even when the download then succeeds; it stays
            // null if the file is missing or cannot be decoded.
            File file = new File(Config.imagePath + deviceId);
            FileInputStream inputStream;
            Bitmap headBitmap = null;
            try {
                if (file.exists()) {
                    inputStream = new FileInputStream(file);
                    headBitmap = BitmapFactory.decodeStream(inputStream);
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            String fileName = "img_" + deviceId;
            LogUtils.e(
                    "---DownImageRun", "deviceId: " + deviceId
                            + ", receipt: " + receipt + ", fileName: "
                            + fileName);

            // A null or empty receipt skips the network and leads to the cached-image branch.
            if (receipt != null && !receipt.equals("")) {
                downloadFile = HttpUtils.newInstance(context).downloadFile(
                        deviceId, receipt, fileName, "1");
            } else {
                downloadFile = null;
            }
            if (downloadFile != null) {
                // The flag is recorded even when there is no handler to notify.
                BearApplication.getInstance().headImgDownloadFlag.put(deviceId,
                        true);
                if (handler != null) {
                    LogUtils.e("---DownImageRun",
                            "---downloadFile: " + downloadFile.toString());
                    // The bytes are only decoded for the message here, not written to the cache
                    // file read above.
                    Bitmap bitmap = EventHandlingPoolUtils.newInstance()
                            .parseByteArray(downloadFile);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("image", bitmap);
                    bundle.putString("deviceId", deviceId);
                    Message msg = new Message();
                    msg.what = 0x06;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            } else {
                // headBitmap may be null, in which case the message still goes out carrying a null
                // image.
                if (handler != null) {
                    LogUtils.e("---DownImageRun", "---downloadFile==null "
                            + headBitmap);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("image", headBitmap);
                    bundle.putString("deviceId", deviceId);
                    Message msg = new Message();
                    msg.what = 0x06;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
            running = false;
        }
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }
}

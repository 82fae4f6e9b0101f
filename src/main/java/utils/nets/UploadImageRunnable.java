/*
 * Encodes a bitmap at quality 100, uploads it as this device's image and reports the result
 * through a handler. The file name is "img_" followed by the current device id from
 * BearApplication. On success the receipt "r" from the JSON reply is stored and the bytes are
 * cached before what 3 is sent with the receipt; any failure sends what 4.
 */
package utils.nets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.SPUtils;

public class UploadImageRunnable implements Runnable {

	private Context context;

	private Handler handler;

	private Bitmap rcbBitmap;

	public UploadImageRunnable(Context context, Bitmap b, Handler handler) {
		this.rcbBitmap = b;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		byte[] bmpBuffer = EventHandlingPoolUtils.newInstance().decodeImage(rcbBitmap, 100);
		Log.e("bmpBuffer ", "" + bmpBuffer.length);
		String fileName = "img_" + BearApplication.deviceId;
		String[] result = HttpUtils.newInstance(context).uploadFile(BearApplication.deviceId, fileName, "1", bmpBuffer);
		Message msg = new Message();
		// result[0] holds the status as text and result[1] holds the body. A null array, a null
		// status or any status other than 200 counts as failure.
		if (result == null || result[0] == null || Integer.valueOf(result[0]) != 200) {
			msg.what = 4;
			if (handler != null)
				handler.sendMessage(msg);
		} else {
			String receipt = null;
			// A body without "r", or one that fails to parse, still counts as success, with a null
			// receipt in msg.obj.
			try {
				receipt = new JSONObject(result[1]).getString("r");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (receipt != null) {
				SPUtils.storeReceipt(context, BearApplication.deviceId, receipt);
			}

			EventHandlingPoolUtils.newInstance().cacheImage(BearApplication.deviceId, bmpBuffer);
			msg.what = 3;
			msg.obj = receipt;
			if (handler != null)
				handler.sendMessage(msg);
		}
	}
}

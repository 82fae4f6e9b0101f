/*
 * Runs on a worker thread and either unfollows the device (isBind false) or unbinds it (isBind
 * true) through HttpUtils. It then posts a Handler message with what 7 and arg1 1 for unfollow or
 * 0 for unbind. The message carries a Bundle with the status under "unbindDevice" and the id under
 * "unbindDevId".
 */
package utils.nets;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import linktop.bw.activity.BearApplication;

import utils.common.LogUtils;

public class UnBindDeviceRunnable implements Runnable {
	
	private Context context;
	private Handler mHandler;
	private String devID;
	private boolean isBind;
	
	public UnBindDeviceRunnable(Context context, boolean isBind, String devID, Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
		this.devID = devID;
		this.isBind = isBind;
	}

	@Override
	public void run() {
		
		// 取消关注该设备
		if (!isBind) {
			
			// A null or empty devID skips the network call, and 402 is reported as the status.
			int unbindDevice = 402;
			if (null != devID && !"".equals(devID)) {
				unbindDevice = HttpUtils.newInstance(context).unbindNunfollowDevice(devID);
			}
			LogUtils.e("--取消关注-- ", unbindDevice + "，当前ID "+BearApplication.deviceId +", device_id: "+devID);
			
			// The Handler is optional; without one the request still runs and nothing is posted.
			if (null != mHandler) {
				Message msg = new Message();
				msg.what = 7;
				msg.arg1 = 1;
				Bundle bundle = new Bundle();
				bundle.putInt("unbindDevice", unbindDevice);
				bundle.putString("unbindDevId", devID);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		} else {
			int unbindDevice = 402;
			if (null != devID && !"".equals(devID)) {
				unbindDevice = HttpUtils.newInstance(context).unbindDevice(devID);
			}
			LogUtils.e("--解除绑定-- ", unbindDevice + "，当前ID "+BearApplication.deviceId +", device_id: "+devID);
			
			if (null != mHandler) {
				Message msg = new Message();
				msg.what = 7;
				msg.arg1 = 0;
				Bundle bundle = new Bundle();
				bundle.putInt("unbindDevice", unbindDevice);
				bundle.putString("unbindDevId", devID);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}
}

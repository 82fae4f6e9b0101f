/*
 * Tracks whether the device has a usable network by listening for connectivity-change broadcasts,
 * to be registered with the filter from getIntentFilter. On each broadcast it recomputes the
 * static connect flag from the active network, logs the mobile, wifi and active network state, and
 * passes the flag to its host activity when that host is a MainActivity.
 */
package linktop.bw.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;

import linktop.bw.activity.MainActivity;

import utils.common.LogUtils;

/**
 * 检测网络连接state
 * 
 */
public class NetWorkConnectionStateReceiver extends BroadcastReceiver {

	// 正常否状态
	public static boolean connect = false;

	/**
	 * Host that receives the result; it must be non-null, or every broadcast ends in an exception.
	 */
	private AppCompatActivity mActivity;

	public NetWorkConnectionStateReceiver(AppCompatActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Reset first so that a missing active network leaves the flag false rather than keeping
		// the previous value.
		connect = false;
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo activeInfo = cManager.getActiveNetworkInfo();
		if(activeInfo !=null){
			// Uses isAvailable of the active network, not isConnected, so the flag can be true
			// while that network is still connecting.
			connect = activeInfo.isAvailable();
		}
		// 无移动或无wifi模块的设备上对应的 NetworkInfo 为 null
		LogUtils.wtf(NetWorkConnectionStateReceiver.class.getSimpleName(), 
				 "mobile:" + (mobNetInfo != null && mobNetInfo.isConnected()) + "\n" + "wifi:"
				+ (wifiNetInfo != null && wifiNetInfo.isConnected()) + "\n" + "active:"
				+ ((activeInfo == null) ? "activeInfo is null"
						: (activeInfo.getTypeName() + "")));
		// The static flag has already been updated and logged by this point, so a null host still
		// changes connect before the throw.
		if(mActivity == null){
			throw new IllegalArgumentException(NetWorkConnectionStateReceiver.class.getSimpleName() + " mActivity is *null*");
		}else if(mActivity instanceof MainActivity){
			MainActivity mainActivity = (MainActivity) mActivity ;
			mainActivity.setInternetConnectState(connect);
		}
	}

	public IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		return intentFilter;
	}
}

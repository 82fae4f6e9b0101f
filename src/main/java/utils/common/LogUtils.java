/*
 * Wraps android.util.Log so that every level is silenced by the one static DEBUG switch; the
 * one-argument forms log under a fixed tag.
 */
package utils.common;

import android.util.Log;

/**
 * Logs through android.util.Log only while DEBUG is on (BearApplication.toggleDebug sets it).
 */
public class LogUtils {
	/**
	 * Off by default, so nothing is logged until it is set to true.
	 */
	public static boolean DEBUG = false;
	private static final String TAG = "LogUtils";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (DEBUG)
			Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (DEBUG)
			Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (DEBUG)
			Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (DEBUG)
			Log.e(tag, msg);
	}

	public static void wtf(String tag, String msg) {
		if (DEBUG)
			Log.wtf(tag, msg);
	}
}

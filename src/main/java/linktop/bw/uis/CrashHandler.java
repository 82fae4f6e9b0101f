package linktop.bw.uis;

import android.content.Context;
import android.util.Log;

import linktop.bw.activity.BearApplication;

/**
 * On an uncaught exception, saves the log to BBBcrash/normal_Log and hands on to the previous
 * handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private BearApplication mApp;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mApp = (BearApplication) context.getApplicationContext();
		// A second init must not make this handler its own predecessor.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Logged first, so the logcat dump written by saveLogs holds the stack trace.
		Log.e("CrashHandler", "uncaught exception in " + thread.getName(), ex);
		mApp.saveLogs(BearApplication.LOG_FILENAME);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}

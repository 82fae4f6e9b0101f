package utils.cmd;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.example.kidproject.R;

import java.util.HashMap;
import java.util.TimerTask;

import linktop.bw.activity.MainActivity;
import linktop.bw.fragment.RealTimeTrackFragment;
import telteza.object.loc.LocInterface;
import telteza.object.loc.LocNormal;
import utils.objects.CmdGetLocTimer;
import utils.objects.CmdGetRecord;
import utils.objects.CmdTimer;
import utils.objects.CmdTimerTask;
import utils.objects.LocBean;

/**
 * One command of the location tab (cmdType = the clicked view: view_once, view_more, view_linsten).
 * The thread sends it (CmdTimerTask); the watch's answer then comes by push under the command's
 * token (CmdWatcherFirst). Without a push after WAIT the command polls (LocNormal, CmdGetLocTimer,
 * CmdGetRecord on CmdTimer); at DEADLINE it gives up with timeout. Everything reaches handler as the
 * codes of RealTimeTrackFragment; every code but handler_getMoreLoc ends the command.
 */
public class CmdWatchedFirst extends Thread implements LocInterface {
	private static final long WAIT = 20 * 1000, PERIOD = 10 * 1000, DEADLINE = 90 * 1000;
	// arg1 of handler_getRec, as CmdGetRecord and the fragment read it
	private static final int recSus = 1, recFail = -2;

	final int cmdType;
	final Context context;
	final Handler handler;
	final String deviceId;
	private final GeocodeSearch geocodeSearch;
	private final HashMap<String, String> tkMap = new HashMap<String, String>();
	String tk;
	private volatile TimerTask poll;
	private String recFile;
	private boolean ended;

	// Runs on the main thread, like the fragment's handler.
	final Handler cmdHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (!ended) {
				onResult(msg);
			}
		}
	};

	public CmdWatchedFirst(int cmdType, MainActivity activity, Handler handler, String deviceId, GeocodeSearch geocodeSearch) {
		this.cmdType = cmdType;
		this.context = activity.getApplicationContext();
		this.handler = handler;
		this.deviceId = deviceId;
		this.geocodeSearch = geocodeSearch;
	}

	@Override
	public void run() {
		new CmdTimerTask(cmdType, context, tkMap, cmdHandler).run();
	}

	CmdWatcherFirst watcher() {
		return CmdWatcherFirst.Instance();
	}

	/** The cloud's name of the command, the key of tkMap. */
	String cmd() {
		if (cmdType == R.id.view_once) {
			return RealTimeTrackFragment.cmd1;
		}
		return cmdType == R.id.view_more ? RealTimeTrackFragment.cmd2 : RealTimeTrackFragment.cmd3;
	}

	/** The watch has the command under tk: wait for its answer. */
	void accepted() {
		watcher().add(tk, this);
		TimerTask task;
		if (cmdType == R.id.view_once) {
			task = new LocNormal(context, tk, cmdHandler, deviceId, geocodeSearch);
		} else if (cmdType == R.id.view_more) {
			task = new CmdGetLocTimer(handler_getMoreLoc, context, tk, cmdHandler, cmd(), deviceId);
		} else {
			CmdGetRecord.setRepeatTime(3);
			task = new CmdGetRecord(context, tk, handler_getRec, cmdHandler, deviceId);
		}
		poll(task, WAIT);
		cmdHandler.sendEmptyMessageDelayed(timeout, DEADLINE);
	}

	/** CmdWatcherSecond: the push for tk has come, its answer follows through update. */
	void answered() {
		TimerTask task = poll;
		if (task != null) {
			task.cancel();
		}
	}

	/** CmdWatcherFirst: the push's answer (any thread). */
	void update(final LocBean bean, final String file, final boolean success) {
		cmdHandler.post(new Runnable() {
			@Override
			public void run() {
				if (ended) {
					return;
				}
				if (success && file != null) {
					record(file, bean);
				} else if (success) {
					send(handler.obtainMessage(handler_getOnceLoc, bean));
				} else if (cmdType == R.id.view_more) {
					send(handler.obtainMessage(handler_getMoreLoc6));
				} else if (cmdType == R.id.view_linsten) {
					send(handler.obtainMessage(handler_getRec, recFail, 0));
				} else {
					send(handler.obtainMessage(otherError));
				}
			}
		});
	}

	/** The messages of CmdTimerTask, of the polling tasks and the deadline. */
	private void onResult(Message msg) {
		if (msg.what == cmdType) {
			tk = tkMap.get(cmd());
			accepted();
		} else if (msg.what == handler_getRec && msg.arg1 == recSus) {
			// CmdGetRecord has the recording; LocNormal fetches where it was made
			recFile = (String) msg.obj;
			poll(new LocNormal(context, tk, cmdHandler, deviceId, geocodeSearch), 0);
		} else if (msg.what == handler_getOnceLoc && recFile != null) {
			record(recFile, (LocBean) msg.obj);
		} else if (msg.what != otherError || !(poll instanceof LocNormal)) {
			// LocNormal's otherError: no fix under tk yet, it asks again. CmdTimerTask's 0: no tk in the reply.
			send(handler.obtainMessage(msg.what == 0 ? otherError : msg.what, msg.arg1, 0, msg.obj));
		}
	}

	private void record(String file, LocBean bean) {
		Message msg = handler.obtainMessage(handler_getRec, recSus, 0);
		Bundle data = new Bundle();
		data.putString("uri", file);
		data.putSerializable("locBean", bean);
		msg.setData(data);
		send(msg);
	}

	private void poll(TimerTask task, long delay) {
		answered();
		poll = task;
		CmdTimer.getInstanse().schedule(task, delay, PERIOD);
	}

	private void send(Message msg) {
		msg.sendToTarget();
		if (msg.what != handler_getMoreLoc) {
			ended = true;
			answered();
			cmdHandler.removeCallbacksAndMessages(null);
			if (tk != null) {
				watcher().remove(tk);
			}
		}
	}
}

package utils.cmd;

import android.os.Bundle;
import android.os.Handler;

import com.linktop.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.MainActivity;
import linktop.bw.fragment.RealTimeTrackFragment;
import utils.common.TelUtils;
import utils.nets.HttpUtils;

/**
 * CmdWatchedFirst for a watch that takes its commands by text message: the cloud gives the token,
 * the text "command:token" (e.g. "normal_loc:12") goes to the watch's SIM, and
 * RealTimeTrackFragment.sendSmsResult reports whether it went out. The answer then comes like a
 * cloud command's.
 */
public class CmdWatchedFirstSms extends CmdWatchedFirst {

	public CmdWatchedFirstSms(int cmdType, MainActivity activity, Handler handler, String deviceId) {
		super(cmdType, activity, handler, deviceId, activity.geocodeSearch);
	}

	@Override
	public void run() {
		CSSResult<Integer, String> result = HttpUtils.newInstance(context).getSmsTk(deviceId, true);
		if (result.getStatus() != 200) {
			cmdHandler.sendEmptyMessage(net);
			return;
		}
		try {
			tk = new JSONObject(result.getResp()).getString("tk");
		} catch (JSONException e) {
			cmdHandler.sendEmptyMessage(otherError);
			return;
		}
		watcher().add(tk, this);
		Bundle bundle = new Bundle();
		bundle.putString("tag", RealTimeTrackFragment.TAG);
		bundle.putString("token", tk);
		try {
			TelUtils.sendMsmToWatch(context, BearApplication.simCode, cmd() + ":" + tk, bundle);
		} catch (IllegalArgumentException e) {
			// no SIM number for the watch
			failSmsRecive();
		}
	}

	@Override
	CmdWatcherFirst watcher() {
		return CmdWatcherFirstSms.Instance();
	}

	public void susccessSmsRecive() {
		handler.sendEmptyMessage(RealTimeTrackFragment.smsSuccess);
		accepted();
	}

	public void failSmsRecive() {
		cmdHandler.sendEmptyMessage(RealTimeTrackFragment.smsFail);
	}
}

/*
 * Polls the server as a TimerTask for an audio recording identified by a token, and downloads it
 * once it is ready. On each run, status 200 goes to parseData, status 400 is ignored so that a
 * later run can retry, and any other status sends -1. parseData reads the file name "fn" and the
 * receipt "r" and downloads the file into Config.audioPath on this same thread. It then sends the
 * local path with what handler_flag and arg1 1; a reply missing either value sends arg1 -2.
 */
package utils.objects;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.linktop.API.CSSResult;
import com.linktop.requestParam.FileEnum;

import java.util.TimerTask;

import linktop.bw.fragment.InteractiveFragment;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.Config;
import utils.common.LogUtils;
import utils.interfaces.DownloadFileListener;
import utils.nets.DownloadFileRunnable;
import utils.nets.HttpUtils;

public class CmdGetRecord extends TimerTask {
	private String token;
	private int handler_flag;
	private Handler handler;
	private Context cont;
	private String deviceId;
	//剩余查询次数，用完后发送超时消息
	private static int repeatTime = 3;

	public static void setRepeatTime(int repeatTime) {
		CmdGetRecord.repeatTime = repeatTime;
	}

	public CmdGetRecord(Context context, String tk, int handlerMore, Handler handler, String deviceId) {
		this.token = tk;
		this.handler_flag = handlerMore;
		this.handler = handler;
		this.cont = context.getApplicationContext();
		this.deviceId = deviceId;
	}

	@Override
	public void run() {
		// Post-decrement: starting from 3, runs one to three see 3, 2 and 1 and pass, and the
		// fourth sees 0 and sends -13. The query still runs after that timeout message.
		if (repeatTime-- <= 0) {
			LogUtils.e("CmdGetRecord", "timeout");
			handler.sendEmptyMessage(-13);
		}

		CSSResult<Integer, String> result = HttpUtils.newInstance(cont).getAudioResource(deviceId, token, true);
		Integer statusCode = result.getStatus();
		String resp = result.getResp();
		if (200 == statusCode) {
			parseData(resp);
		} else if (400 != statusCode) {
			LogUtils.e("CmdGetRecord", "error");
			handler.sendEmptyMessage(-1);
		}

	}

	private boolean parseData(String resp) {
		boolean bool = false;
		try {
			JSONObject jsonObj = new JSONObject(resp);

			// fn 文件名称==>r 凭证
			String filename = jsonObj.optString("fn");
			final String r = jsonObj.optString("r");

			// Both values must be longer than two characters; for example a file name "ab" is
			// rejected.
			if (!TextUtils.isEmpty(filename) && !TextUtils.isEmpty(r) 
					&& filename.length() > 2 && r.length() > 2) {

				DownloadFileRunnable downLoadTask = new DownloadFileRunnable(cont.getApplicationContext(), new DownloadFileListener() {

					@Override
					public void isfail(String msg) {
					}

					@Override
					public void isSucuss(String path) {
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = path;
						msg.what = handler_flag;
						handler.sendMessage(msg);
					}
				});
				downLoadTask.setParams(deviceId, filename, r, "16", FileEnum.SHAREDFILE);
				downLoadTask.setPrifixPath(Config.audioPath);
				// run() is called directly, so the download blocks this timer thread until it
				// finishes.
				downLoadTask.run();

				InteractiveFragment.isExistTk(cont, deviceId, token);

				bool = true;

			} else {
				Message msg = new Message();
				msg.arg1 = -2;
				msg.what = handler_flag;
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bool;
	}

}

/*
 * Fetches timeline entries for the device from a saved start cursor, adds entries not seen before
 * to the caller's list and the database, and starts downloads for audio entries. The constructor
 * works out today's date and the cursor; a stored cursor is used only when it was saved on that
 * same date. After a 200 response, the response's "end" becomes the next cursor, each new token is
 * recorded through InteractiveFragment, and the Handler gets LIST_EMPTY or LIST_EXIST. Audio
 * entries go to DownloadFnRMultiTask, whose callback resultOfFn$R runs DownLoadMultiFilesRunnable
 * on a thread pool. mContext and mPid are inherited from CSSResultAsyncTask.
 */
package utils.nets;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.linktop.API.CSSResult;
import com.linktop.requestParam.DownloadParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import linktop.bw.fragment.InteractiveFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.Config;
import utils.common.ConvertUtil;
import utils.common.SPUtils;
import utils.db.TimeLineDBManager;
import utils.objects.TimeLineBean;

public class TimeLineServerTaskNew extends
		CSSResultAsyncTask<String> implements
		DownloadFnRMultiTask.OnDownloadResult {

	public static final int LIST_EMPTY = 10;
	public static final int LIST_EXIST = 11;

	public static final String CMD_RECORD = "record";
	public static final String CMD_VOICE = "voice";
	public static final String CMD_HELLO_RECORD = "hello_record";
	public static final String CMD_HELLO_LT = "hello_lt";
	public static final String CMD_SOS_RECORD = "sos_record";
	public static final String SLEEP_MODE = "sleep_mode";
	public static final String VOC_STUDY = "voc_study";

	private static final int STATUS_OK = 200;

	private ArrayList<TimeLineBean> beanList;
	private Handler mHandler;
	private String username;

	/**
	 * currentDate is today's date, and getDate is the date saved with the stored cursor. saveStart
	 * compares the two.
	 */
	private String currentDate;
	private String getDate;
	private int start;

	public TimeLineServerTaskNew(Context mContext,
			ArrayList<TimeLineBean> beanList, Handler mHandler) {
		super(mContext);
		this.beanList = beanList;
		this.mHandler = mHandler;
		username = SPUtils.getAccountString(mContext, "_userI");

		// Current time in seconds. The date is fixed at construction, so a task built before
		// midnight keeps that day's date.
		currentDate = ConvertUtil.convertToDate(System.currentTimeMillis()
				/ 1000);

		start = getStart();
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {

		return HttpUtils.newInstance(mContext)
				.timeline(mPid, start, true);
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		int status = result.getStatus();

		switch (status) {
		case STATUS_OK:
			String json = result.getResp();
			doJson(json);
			break;

		// Any other status is ignored, and the Handler gets no message.
		default:
			break;
		}
	}

	/**
	 * 解析json数据
	 * 
	 * @param json
	 */
	private void doJson(String json) {

		try {
			JSONObject jsonObject = new JSONObject(json);
			int end = jsonObject.optInt("end");
			String list = jsonObject.optString("list");

			// The cursor is saved before the list is parsed, so it advances even if "list" is not
			// a valid array.
			saveStart(end);

			JSONArray jsonArr = new JSONArray(list);
			int length = jsonArr.length();

			if (0 == length) {
				mHandler.sendEmptyMessage(LIST_EMPTY);
				return;
			}

			ArrayList<TimeLineBean> audioList = new ArrayList<TimeLineBean>();
			// index counts entries whose token was not seen before, and it decides between
			// LIST_EMPTY and LIST_EXIST.
			int index = 0;

			for (int i = 0; i < length; i++) {

				JSONObject jo = jsonArr.getJSONObject(i);
				String text = jo.optString("text");
				String token = jo.optString("token");
				String cmd = jo.optString("cmd");
				String by = jo.optString("by");
				long ts = jo.optLong("ts");

				// Entries are deduplicated by token, so a repeated fetch of the same range adds
				// nothing.
				if (!InteractiveFragment.isExistTk(mContext, mPid, token)) {
					// 该 token 不存在时，添加并保存token
					TimeLineBean bean = new TimeLineBean();

					bean.setText(text);
					bean.setToken(token);
					bean.setCmd(cmd);
					bean.setBy(by);
					bean.setTs(ts);
					bean.setSendFailer(false);

					InteractiveFragment.savePushTk(mContext, mPid, token);

					index++;

					// The four audio commands get a fixed label as their text, a progress
					// indicator and a place in the download list.
					if (cmd.equals(CMD_VOICE) || cmd.equals(CMD_RECORD)
							|| cmd.equals(CMD_HELLO_RECORD)
							|| cmd.equals(CMD_SOS_RECORD)) {

						bean.setText(getTextMsg(cmd));
						bean.setNeedProgress(true);
						audioList.add(bean);
					}

					// Sleep-mode entries get a label but no download.
					if (cmd.equals(SLEEP_MODE)) {
						text = getTextMsg(cmd);
						bean.setText(text);
					}

					beanList.add(bean);
					TimeLineDBManager.getInstance(mContext).insert(mPid, bean);

				}
			}

			// 没有新数据
			if (0 == index) {
				mHandler.sendEmptyMessage(LIST_EMPTY);
				return;
			} else {
				// 有新数据
				mHandler.sendEmptyMessage(LIST_EXIST);
			}

			// audioList can be empty when the new entries are all text, and it is still handed to
			// the download task.
			DownloadFnRMultiTask task = new DownloadFnRMultiTask(mContext,
					audioList);

			task.setOnGetDownloadResult(this);
			task.execute();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取起始时间
	 * 
	 * @return
	 */
	private int getStart() {

		int start = 0;

		getDate = (String) SPUtils.get(mContext, "start_date" + username + "_"
				+ mPid, "");

		// Example: if the stored date equals today, the stored cursor is used. On a new day start
		// stays 0, and the older preferences file is tried instead.
		if (getDate.equals(currentDate))
			start = (int) SPUtils.get(mContext, "start_" + username + "_"
					+ mPid, 0);

		// A stored cursor of 0 also falls back to the older file.
		if (start == 0)
			start = getFromOld();

		return start;
	}

	/**
	 * 从旧版本获取
	 * 
	 * @return
	 */
	private int getFromOld() {

		int start = 0;
		SharedPreferences sp = mContext.getSharedPreferences("timeline_start",
				Context.MODE_PRIVATE);

		// Same date rule as getStart, but it reads from the separate "timeline_start" file.
		String date = sp.getString("start_date" + username + "_" + mPid, "");

		if (date.equals(currentDate))
			start = sp.getInt("start_" + username + "_" + mPid, 0);

		// 清空之前数据
		sp.edit().clear().apply();
		// The file is cleared before returning, so later calls read "" and 0 and this fallback
		// yields a cursor at most once.
		return start;
	}

	private void saveStart(int end) {

		// The date key is rewritten only when it differs from the date read at construction. The
		// cursor is written every time.
		if (!getDate.equals(currentDate))
			SPUtils.put(mContext,
					"start_date" + username + "_" + mPid, currentDate);

		SPUtils.put(mContext, "start_" + username + "_" + mPid, end);

	}

	@Override
	public void resultOfFn$R(List<DownloadParam> paramList,
                             HashMap<String, DownloadParam> refMap) {
		// When both arguments are null, the Handler gets what 70 and no file download starts.
		if (paramList == null && refMap == null) {
			mHandler.sendEmptyMessage(70);
		} else {
			// 下载文件任务
			DownLoadMultiFilesRunnable downloadTask = new DownLoadMultiFilesRunnable(
					mContext, mHandler);
			downloadTask.setRefMap(refMap);
			downloadTask.setParamsList(paramList);
			downloadTask.setPrifixPath(Config.recordPath);
			// 执行
			EventHandlingPoolUtils.newInstance().execute(downloadTask);
		}
	}

	/**
	 * An unknown cmd returns an empty string. Each if is independent, but a cmd can match only one
	 * constant.
	 */
	public static String getTextMsg(String cmd) {
		String msg = "";
		if (cmd.equals(CMD_VOICE)) {
			msg = "发送了一段语音";
		}
		if (cmd.equals(CMD_RECORD)) {
			msg = "发起一次环境监听";
		}

		if (cmd.equals(CMD_HELLO_RECORD)) {
			msg = "发来一段录音";
		}

		if (cmd.equals(CMD_SOS_RECORD)) {
			msg = "发来紧急求救录音";
		}
		if (cmd.equals(SLEEP_MODE)) {
			msg = "手表已修改休眠时间";
		}

		return msg;
	}
}

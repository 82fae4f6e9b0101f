/*
 * Fetches step counts for a list of dates and merges them into the local pedometer store.
 * doInBackground joins the dates and requests them with mPid. onPostExecute reports the HTTP
 * status to the OnServerInfos listener, then doJson walks each date, saving today's entry with its
 * ratio and each past date's count through PedometerDBManager while notifying the listener. A
 * reply carrying a state field is only forwarded as onGetTodayInfo with that state, and
 * onGetInfoFinish is not called. The listener must be set before the task completes, since it is
 * called without a null check.
 */
package utils.nets;

import android.content.Context;

import com.linktop.API.CSSResult;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.ConvertUtil;
import utils.common.LogUtils;
import utils.db.PedometerDBManager;
import utils.objects.Pedometer;

public class PedometerTask extends CSSResultAsyncTask<String> {

	private ArrayList<String> the7DatesList;
	private OnServerInfos onServerInfos;

	/**
	 * 
	 * @param context上下文
	 * @param the7DatesList
	 *            七天的日期
	 */
	public PedometerTask(Context context, ArrayList<String> the7DatesList) {
		super(context);
		this.the7DatesList = the7DatesList;
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		String the7Dates = getStringDates(the7DatesList);
		CSSResult<Integer, String> stepState = HttpUtils.newInstance(mContext).getStepStateNew(mPid, the7Dates);

		return stepState;
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		// The status is reported even when resp is empty, in which case no other callback fires.
		int status = result.getStatus();
		String resp = result.getResp();
		onServerInfos.onGetStatus(status);
		if (resp != null && !"".equals(resp)) {
			doJson(resp);
		}

	}

	private void doJson(String resp) {
		try {
			JSONObject jsonObj = new JSONObject(resp);
			if (!jsonObj.has("state")) {
				// 1.今天的进度
				int rank = jsonObj.optInt("ratio");
				long ts = jsonObj.optLong("ts");
				// 2.历史及今天的步数
				JSONObject jsonObj2 = jsonObj.optJSONObject("saved_steps");

				// ts is multiplied by 1000 before conversion, and the resulting string must equal
				// an entry of the date list exactly for that entry to take the today branch.
				String today = ConvertUtil.convertToHistory(1000*ts);
				int size = the7DatesList.size();
				LogUtils.e("today", "" + today);
				LogUtils.e("Pedometer", "" + jsonObj2.toString());
				for (int i = 0; i < size; i++) {
					// 判断是今天还是以前的日期。
					String date = the7DatesList.get(i);
					// optInt yields 0 for a date absent from saved_steps; a value of -1 is handled
					// separately below.
					int getStep = jsonObj2.optInt(date);
					// A value of -1 here leads to an insert, and any other value to an update.
					int sqlSteps=PedometerDBManager.getInstance(mContext).getSteps(mPid, date);
					if (date.equals(today)) {// 今天
						// A -1 for either the ratio or the steps resets both to 0 before today's
						// entry is saved.
						if (rank == -1 || getStep == -1) {
							getStep = 0;
							rank = 0;
						}
						Pedometer todayPedometer = new Pedometer(today, getStep, rank, 0);
						LogUtils.e("today", "" + todayPedometer.toString());
						if(sqlSteps == -1){
							PedometerDBManager.getInstance(mContext).insert(mPid, todayPedometer);
						}else{
							PedometerDBManager.getInstance(mContext).update(mPid, todayPedometer, true);
						}
						onServerInfos.onGetTodayInfo(0, todayPedometer);
					} else {
						Pedometer hisBabySteps;
						if (getStep == -1) {
							getStep = 0;
						}
						hisBabySteps = new Pedometer(date, getStep, 0, 1);
						
						LogUtils.e("history", "" + hisBabySteps.toString());
						if(jsonObj2.optInt(date) != -1){
							if(sqlSteps == -1){
								onServerInfos.onUpdateHistoryInfo(true, date, hisBabySteps);
								PedometerDBManager.getInstance(mContext).insert(mPid, hisBabySteps);
							}else{
								onServerInfos.onUpdateHistoryInfo(false, date, hisBabySteps);
								PedometerDBManager.getInstance(mContext).update(mPid, hisBabySteps,false);
							}
						}else{
							// When the server sent -1, a new row gets 0 steps, but an existing row
							// is replaced only if 0 exceeds its stored count; for example, a
							// stored 350 stays 350.
							if(sqlSteps == -1){
								onServerInfos.onUpdateHistoryInfo(true, date, hisBabySteps);
								PedometerDBManager.getInstance(mContext).insert(mPid, hisBabySteps);
							}else{
								if(getStep > sqlSteps){
									onServerInfos.onUpdateHistoryInfo(false, date, hisBabySteps);
									PedometerDBManager.getInstance(mContext).update(mPid, hisBabySteps,false);
								}
							}
						}
					}
				}
				onServerInfos.onGetInfoFinish();
			} else {// 存在
				int state = jsonObj.optInt("state");
				onServerInfos.onGetTodayInfo(state, new Pedometer());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setOnGetServerInfos(OnServerInfos onServerInfos) {
		this.onServerInfos = onServerInfos;
	}

	/**
	 * Joins with commas and no trailing separator: a, b, c gives "a,b,c", and an empty list gives
	 * "".
	 */
	private String getStringDates(ArrayList<String> date) {
		StringBuffer buffer = new StringBuffer();
		int length = date.size();
		for (int i = 0; i < length; i++) {
			buffer.append(date.get(i));
			if (i != length - 1) {
				buffer.append(",");
			}
		}
		String str = buffer.toString();
		return str;
	}

	public interface OnServerInfos {
		public void onGetStatus(int status);

		public void onGetTodayInfo(int state, Pedometer todayBabySteps);

		public void onUpdateHistoryInfo(boolean isInsert, String dataTime, Pedometer hisBabySteps);

		public void onGetInfoFinish();
	}

}

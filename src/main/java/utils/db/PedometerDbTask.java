/*
 * Loads the current device's step records off the main thread and hands them to a listener.
 * doInBackground reads BearApplication.deviceId and queries PedometerDBManager. onPostExecute runs
 * on the main thread and calls either onGetEmptyDbResult or onGetDbResult with the list and its
 * size.
 */
package utils.db;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import linktop.bw.activity.BearApplication;

import utils.objects.Pedometer;

public class PedometerDbTask extends AsyncTask<Void, Void, ArrayList<Pedometer>> {
	
	private Context mContext;
	private GetPedometerDbResult mDbResult;
	
	public PedometerDbTask(Context mContext) {
		this.mContext = mContext;
	}
	
	@Override
	protected ArrayList<Pedometer> doInBackground(Void... params) {
		
		String currentPid = BearApplication.deviceId;
		ArrayList<Pedometer> queryList = PedometerDBManager.getInstance(mContext).query(currentPid);
		return queryList;
	}

	@Override
	protected void onPostExecute(ArrayList<Pedometer> result) {
		// The result is never null because query always builds a new list; a listener must be set
		// before the task finishes, or the result goes nowhere.
		if (result.size() == 0) {
			if (mDbResult != null) {
				mDbResult.onGetEmptyDbResult();
			}
		} else {
			if (mDbResult != null) {
				mDbResult.onGetDbResult(result, result.size());
			}
		}
		super.onPostExecute(result);
	}

	public void setOnGetPedometerDbResult(GetPedometerDbResult mDbResult) {
		this.mDbResult = mDbResult;
	}

	/**
	 * 获取数据库结果的回调接口
	 * 
	 */
	public interface GetPedometerDbResult {
		void onGetDbResult(ArrayList<Pedometer> resultList, int dataSize);
		
		void onGetEmptyDbResult();
	}

}

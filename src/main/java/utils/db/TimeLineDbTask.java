/*
 * Loads one older page of the current device's timeline in the background and merges it into the
 * caller's list. setList must be called before execute, because doInBackground reads the list size
 * as the paging offset. When the load finishes, the page is put in front of the existing rows. The
 * Handler then gets UPDATE_LIST, with the page size in arg1 and the first-load flag in obj. An
 * empty page sends DB_LIST_EMPTY, except on the first load.
 */
package utils.db;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import linktop.bw.activity.BearApplication;

import utils.objects.TimeLineBean;

public class TimeLineDbTask extends AsyncTask<String, Void, ArrayList<TimeLineBean>>{
	
	private ArrayList<TimeLineBean> mList;
	public static final int DB_LIST_EMPTY = 43;
	public static final int UPDATE_LIST = 44;
	private Context mContext;
	private Handler mHandler;
	private  boolean isReading = false;
	private boolean firstGetDb;

	public TimeLineDbTask(Context contxt, Handler handler) {
		this.mContext = contxt;
		this.mHandler = handler;
		isReading = true;
	}
	
	
	public void setList(ArrayList<TimeLineBean> list,boolean init) {
	   this.mList = list;
	   this.firstGetDb = init;
	}
	
	@Override
	protected ArrayList<TimeLineBean> doInBackground(String... params) {
		ArrayList<TimeLineBean> list = TimeLineDBManager.getInstance(mContext)
				.query(BearApplication.deviceId, mList.size());
		return list;
	};
	
	@Override
	protected void onPostExecute(ArrayList<TimeLineBean> result) {
		super.onPostExecute(result);
		if (result.size() == 0) {
			if (!firstGetDb) {
				mHandler.sendEmptyMessage(DB_LIST_EMPTY);
			}
		} else {
			if(mList.size() != 0){
				mList.addAll(0, result); 
			}else{
				mList.addAll(result); 
			}
												
			Message msg = Message.obtain(mHandler, UPDATE_LIST);
			msg.arg1 = result.size();
			msg.obj = firstGetDb;
			mHandler.sendMessage(msg);
		}
		isReading = false;
	}
	
	public boolean isReading() {
		return isReading;
	}
	
	
}

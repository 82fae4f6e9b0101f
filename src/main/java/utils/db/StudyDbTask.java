/*
 * Loads word entries by id on a background thread through StudyDBManager, then on the main thread
 * appends them to the caller's list and sends the handler DB_EMPTY when nothing was found or
 * DB_FINISH_LOAD otherwise.
 */
package utils.db;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import utils.objects.StudyBean;

public class StudyDbTask extends AsyncTask<Void, Void, ArrayList<StudyBean>>{
	private int ids[];
	private Context mContext;
	private Handler mHandler;
	private ArrayList<StudyBean> list;
	public static final int DB_EMPTY=10;
	public static final int DB_FINISH_LOAD=11;
	public StudyDbTask(Context context,int[] ids,
			ArrayList<StudyBean> list,Handler handler){
		this.mContext=context;
		this.ids=ids;
		this.list=list;
		this.mHandler=handler;
	}
	@Override
	protected ArrayList<StudyBean> doInBackground(Void... params) {
		return StudyDBManager.getInstance(mContext).query(ids);
	}
	@Override
	protected void onPostExecute(ArrayList<StudyBean> result) {
		super.onPostExecute(result);
		Message msg=new Message();
		if(result.size()==0){
			msg.what=DB_EMPTY;
		}else{
			msg.what=DB_FINISH_LOAD;
			// The list is filled before the message is sent, so a handler receiving DB_FINISH_LOAD
			// sees the new beans; on DB_EMPTY it is left unchanged.
			list.addAll(result);
		}
		mHandler.sendMessage(msg);
	}
}

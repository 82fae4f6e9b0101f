/*
 * Stores each device's timeline messages in one SQLite table, keyed by the pid column, and reads
 * them back in pages of up to ten rows. The one shared instance keeps a writable and a readable
 * handle from SQLiteDBHelper and uses them for every call. Rows are created by insert and later
 * updated by a column that depends on the step: tk after a recording is received, fn after a
 * recording is uploaded, ts for text messages, and sms_tk for read status. clean deletes a
 * device's recording files and rows in the background and reports to a Handler.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;

import com.example.kidproject.R;

import java.util.ArrayList;

import utils.common.Config;
import utils.common.FileUtil;
import utils.common.LogUtils;
import utils.objects.PushMsgBRObject;
import utils.objects.TimeLineBean;

public class TimeLineDBManager {
	public static final String TABLE_NAME = "table_timeline";// 记录表
	public static final String ID = "id";// 唯一id值
	public static final String PID = "pid";// 设备端唯一
	public static final String CMD = "cmd";// 操作类型
	public static final String BY = "bywho";// 上传方式
	public static final String TOKEN = "tk";// 唯一时间戳
	public static final String SMS_TK = "sms_tk";//短信唯一时间戳
	public static final String TEXT_MSG = "text_msg";// 文本信息
	public static final String FN = "fn";// 录音文件名称
	public static final String REF = "ref";// 参照
	public static final String LEN = "len";// 文件长度
	public static final String TS = "ts";// 时间戳
	public static final String ISREAD = "isread";//查阅标识
	public static final String ISSEND="issend";//发送失败标识
	public static final int DB_CLEAN_SUCCESS = -200;// 成功
	public static final int DB_CLEAN_FAILERD = -201;// 失败

	private SQLiteDatabase mDBwrite;
	private SQLiteDatabase mDBRead;
	private static TimeLineDBManager mInstance;

	public TimeLineDBManager(Context context) {
		SQLiteDBHelper sqliteDBHelper = SQLiteDBHelper.getInstance(context);
		if (sqliteDBHelper != null) {
			mDBwrite = sqliteDBHelper.getWritableDatabase();
			mDBRead = sqliteDBHelper.getReadableDatabase();
		}
	}

	/**
	 * Lazily creates the shared instance, so only the context passed on the first call is used;
	 * synchronized keeps two threads from each building one.
	 */
	public synchronized static TimeLineDBManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TimeLineDBManager(context);
		}
		return mInstance;
	}

	/**
	 * Returns the next older page of a device's rows. listSize is how many rows the caller already
	 * holds, and the page is the up to ten rows just before the last listSize rows of the cursor.
	 * The query has no ORDER BY, so the cursor's own order decides which rows count as older.
	 */
	public ArrayList<TimeLineBean> query(String pid, int listSize) {
		ArrayList<TimeLineBean> aryBean = new ArrayList<TimeLineBean>();
		boolean isLastSData = true;
		Cursor mCursor = mDBRead.rawQuery("select * from " + TABLE_NAME
				+ " where pid=?", new String[] { String.valueOf(pid) });
		int text_msgColumnIndex = mCursor.getColumnIndex(TEXT_MSG);
		int cmdColumnIndex = mCursor.getColumnIndex(CMD);
		int byColumnIndex = mCursor.getColumnIndex(BY);
		int token_columnIndex = mCursor.getColumnIndex(TOKEN);
		int fnColumnIndex = mCursor.getColumnIndex(FN);
		int refColumnIndex = mCursor.getColumnIndex(REF);
		int lenColumnIndex = mCursor.getColumnIndex(LEN);
		int tsColumnIndex = mCursor.getColumnIndex(TS);
		int sendFailerColumnIndex = mCursor
				.getColumnIndex(ISSEND);
		int readColumnIndex = mCursor.getColumnIndex(ISREAD);

		String text_msg;
		String cmd;
		String by;
		String tt;
		String fn;
		String ref;
		String len;
		String ts;
		String isRead;
		int isSendFailer;

		// With 25 rows, listSize 0 starts at position 15 and reads rows 15 to 24, and listSize 10
		// starts at 5 and reads 5 to 14. listSize 20 takes the first branch, starts at 0 and reads
		// 5 rows. When listSize is at least totalCount, listCount is zero or less and nothing is
		// read. An empty cursor makes moveToFirst return false, so the loop never runs.
		int totalCount = mCursor.getCount();
		int listCount = 10;
		if (totalCount - listSize < listCount) {
			isLastSData = mCursor.moveToFirst();
			listCount = totalCount - listSize;
		} else {
			isLastSData = mCursor.moveToPosition(totalCount - listSize
					- listCount);
		}
		int i = 0;
		int total  = 0;
		TimeLineBean lastBean  = null;	
		// The loop runs to the end of the cursor but builds beans only for the first listCount
		// rows, so the rows after the page are passed over without being read.
		while (isLastSData) {
			if (i < listCount) {
				text_msg = mCursor.getString(text_msgColumnIndex);
				cmd = mCursor.getString(cmdColumnIndex);
				by = mCursor.getString(byColumnIndex);
				tt = mCursor.getString(token_columnIndex);
				fn = mCursor.getString(fnColumnIndex);
				ref = mCursor.getString(refColumnIndex);
				len = mCursor.getString(lenColumnIndex);
				ts = mCursor.getString(tsColumnIndex);
				isRead =  mCursor.getString(readColumnIndex);
				isSendFailer = mCursor.getInt(sendFailerColumnIndex);
				TimeLineBean bean = new TimeLineBean();
				bean.setText(text_msg);
				bean.setCmd(cmd);
				bean.setBy(by);
				bean.setToken(tt);
				bean.setFn(fn);
				bean.setRef(ref);
				bean.setLen(len);
				bean.setIsRead(isRead);
				// insert stores ts as the decimal text of a long, so Long.valueOf reads it back;
				// non-numeric text would throw NumberFormatException.
				bean.setTs(Long.valueOf(ts));
				if(isSendFailer == 1){
					bean.setSendFailer(true);
				}else {
					bean.setSendFailer(false);
				}
				// 添加多条短信异常数据处理
				boolean isNeedAdd = true;
				if (total != 0){
					String token = lastBean.getToken();
					if (token.equals(tt)) {
						isNeedAdd = false;
					}
				}
				if(isNeedAdd){
					aryBean.add(bean);
				}
			}

			isLastSData = mCursor.moveToNext();
			i++;
		}
		mCursor.close();
		return aryBean;
	}

	/**
	 * Adds one row for the device. isread is not written here; updateStatus sets it later. getText
	 * must be non-null because toString is called on it.
	 */
	public void insert(String pid, TimeLineBean data) {
		ContentValues cv = new ContentValues();
		cv.put(PID, pid);
		cv.put(TEXT_MSG, data.getText().toString());
		cv.put(CMD, data.getCmd());
		String by = data.getBy();
		LogUtils.e("by2:"+by);
		cv.put(BY, by);
		cv.put(TOKEN, data.getToken());
		cv.put(FN, data.getFn());
		cv.put(REF, data.getRef());
		cv.put(LEN, data.getLen());
		cv.put(TS, String.valueOf(data.getTs()));
		int isSendFailer;
		if(data.isSendFailer()){
			isSendFailer = 1;
		}else {
			isSendFailer = 0;
		}
		cv.put(ISSEND, isSendFailer);
		long isInsertData = mDBwrite.insert(TABLE_NAME, null, cv);
		LogUtils.wtf("****time line db---------", "insert:" + isInsertData);
	}
	
	public void updateDownloadRcordMessage(String pid, String token,boolean isFailer){
		ContentValues cv = new ContentValues();
		int isSendFailer;
		if (isFailer) {
			isSendFailer = 1;
		}else {
			isSendFailer = 0;
		}
		cv.put(ISSEND, isSendFailer);
		mDBwrite.update(TABLE_NAME, cv, "pid=? and tk=?",
				new String[] { pid, token });
	}
	
	/**
	 * 录音接收后更新数据
	 * @param pid
	 * @param data
	 */
	public void updateDownloadRcordMessage(String pid, TimeLineBean data) {
		// Writes the received recording's file name, reference and length into the row whose tk
		// equals the bean's token; that row must already exist from insert.
		ContentValues cv = new ContentValues();
		cv.put(FN, data.getFn());
		cv.put(REF, data.getRef());
		cv.put(LEN, data.getLen());
		mDBwrite.update(TABLE_NAME, cv, "pid=? and tk=?",
				new String[] { pid, String.valueOf(data.getToken()) });
	}
	
	/**
	 * Finds the row by pid and file name and writes the token, sms token, reference and send
	 * status; later tk and sms_tk lookups match the values written here.
	 */
	public void updateUploadRcordMessage(String pid, TimeLineBean data) {
		ContentValues cv = new ContentValues();
		cv.put(TOKEN, data.getToken());
		cv.put(SMS_TK, data.getSmsToken());
		cv.put(REF, data.getRef());
		int isSendFailer;
		if(data.isSendFailer()){
			isSendFailer = 1;
		}else {
			isSendFailer = 0;
		}
		cv.put(ISSEND, isSendFailer);
		mDBwrite.update(TABLE_NAME, cv, "pid=? and fn=?",
				new String[] { pid, String.valueOf(data.getFn()) });
	}

	public void updateTextMessage(String pid, TimeLineBean data) {
		ContentValues cv = new ContentValues();
		cv.put(TOKEN, data.getToken());
		cv.put(SMS_TK, data.getSmsToken());
		int isSendFailer;
		if(data.isSendFailer()){
			isSendFailer = 1;
		}else {
			isSendFailer = 0;
		}
		cv.put(ISSEND, isSendFailer);
		mDBwrite.update(TABLE_NAME, cv, "pid=? and ts=?",
				new String[] { pid, String.valueOf(data.getTs()) });
	}

	/**
	 * Deletes by pid and ts, so every row of that device with the same timestamp is removed.
	 * Unlike clean, this leaves any recording file on disk.
	 */
	public void delete(String pid, TimeLineBean data) {
		String ts = String.valueOf(data.getTs());
		mDBwrite.delete(TABLE_NAME, "pid=? and ts=?", new String[] { pid, ts });
	}

	/**
	 * Runs on an AsyncTask. It removes every recording file that the device's rows point to, then
	 * deletes those rows. handle may be null, and then the result is dropped.
	 */
	public void clean(final String pid, final Handler handle) {
		new AsyncTask<String, Void, Integer>() {

			@Override
			protected Integer doInBackground(String... params) {
				Cursor mCursor = mDBRead.rawQuery("select * from "
						+ TABLE_NAME + " where pid=?", new String[] { String.valueOf(pid) });
				int fnColumnIndex = mCursor.getColumnIndex(FN);
				boolean isLastSData = mCursor.moveToFirst();
				while (isLastSData) {
					String fn = mCursor.getString(fnColumnIndex);
					if ("".equals(fn) || fn == null) {
						// do nothing
					} else {
						String filepath = Config.recordPath + fn;
						FileUtil.deleteFile(filepath);// delete local cache record
					}
					isLastSData = mCursor.moveToNext(); // next data
				}
				int ab = -201;
				// The loop ends only when isLastSData is false, so the table delete always follows
				// the file pass and ab becomes the number of deleted rows.
				if (!isLastSData) {// 退出while循环
					ab = mDBwrite.delete(TABLE_NAME, "pid=?",
							new String[] { pid });
				}
				mCursor.close();
				return ab;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (handle != null) {
					// Any deleted row counts as success and sends -200, the value of
					// DB_CLEAN_SUCCESS. Zero rows, which includes a device with no history, sends
					// -201, the value of DB_CLEAN_FAILERD.
					if (result != 0) {
						handle.sendEmptyMessage(-200);
					} else {
						handle.sendEmptyMessage(-201);
					}
				}
			};
		}.execute();
	}

	/**
	 * Sets the read state of the row found by pid and sms_tk and returns true if it wrote. It
	 * returns false when no row matches or when the row already holds the had_read text. status
	 * "0" is stored as had_read, "1" as had_reached, and any other value is stored unchanged.
	 */
	public boolean updateStatus(String id, String sms_token, String status,
			Context context) {
		boolean isUpdate = false;
		
		Cursor rawQuery = mDBRead.rawQuery("select * from " + TABLE_NAME
				+ " where pid=?" + " and " + SMS_TK + "=?",
				new String[] { String.valueOf(id), String.valueOf(sms_token) });	
		if (rawQuery.moveToFirst()) {
			int readColumnIndex = rawQuery.getColumnIndex(ISREAD);
			String msgStatus = rawQuery.getString(readColumnIndex);
			// 已查阅则不再修改状态
			if (context.getString(R.string.had_read).equals(msgStatus)) {
				rawQuery.close();
				return isUpdate;
			}		
			ContentValues cv = new ContentValues();

			if ("0".equals(status)) {
				status = context.getString(R.string.had_read);
			} else if ("1".equals(status)) {
				status = context.getString(R.string.had_reached);
			}
			cv.put( ISREAD, status);
			mDBwrite.update(TABLE_NAME, cv, "pid=? and sms_tk=?",
					new String[] { id, sms_token });
			isUpdate = true;
		}
		rawQuery.close();
		return isUpdate;
	}

	/**
	 * Finds the device's row by tk and copies its fields into a PushMsgBRObject. It returns null
	 * when no row matches and uses only the first row when several do. ts must hold numeric text,
	 * or parseLong throws.
	 */
	public PushMsgBRObject searchFn(String id, String tt, Context context) {
		boolean isLastSData;		
		PushMsgBRObject msgBRObject = null ;
		
		Cursor mCursor = mDBRead.rawQuery("select * from " + (TABLE_NAME + " where pid=?" + " and ")
				+ (TOKEN+ "=?") , new String[] { String.valueOf(id), String.valueOf(tt) });
		isLastSData = mCursor.moveToFirst();
		if (isLastSData) {
			int text_msgColumnIndex = mCursor.getColumnIndex(TEXT_MSG);
			int cmdColumnIndex = mCursor.getColumnIndex(CMD);
			int byColumnIndex = mCursor.getColumnIndex(BY);
			int fnColumnIndex = mCursor.getColumnIndex(FN);
			int refColumnIndex = mCursor.getColumnIndex(REF);
			int lenColumnIndex = mCursor.getColumnIndex(LEN);
			int tsColumnIndex = mCursor.getColumnIndex(TS);		
			int readColumnIndex = mCursor.getColumnIndex(ISREAD);

			String text_msg;
			String cmd;
			String by;
			String fn;
			String ref;
			String len;
			String ts;
			String isRead;
			text_msg = mCursor.getString(text_msgColumnIndex);
			cmd = mCursor.getString(cmdColumnIndex);
			by = mCursor.getString(byColumnIndex);
			fn = mCursor.getString(fnColumnIndex);
			ref = mCursor.getString(refColumnIndex);
			len = mCursor.getString(lenColumnIndex);
			ts = mCursor.getString(tsColumnIndex);
			isRead = mCursor.getString(readColumnIndex);

			msgBRObject = new PushMsgBRObject(id);
			msgBRObject.setText(text_msg);
			msgBRObject.setCmd(cmd);
			msgBRObject.setBy(by);
			msgBRObject.setFn(fn);
			msgBRObject.setRef(ref);
			msgBRObject.setLen(len);
			msgBRObject.setTs(Long.parseLong(ts));	
			msgBRObject.setIsread(isRead);		
		} 
		mCursor.close();
		return msgBRObject;
		
	}

}

/*
 * Keeps one profile row per device id in table_profile. updateDB checks whether a row for the
 * bean's pid exists, then either inserts all six fields or updates only tel and tid. As a result,
 * vip, iot and cmd keep the values from the first insert. query reads that row back into a
 * ProfileBean, using handles opened once per instance from SQLiteDBHelper.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import utils.common.LogUtils;
import utils.objects.ProfileBean;

/**
 * 负责存取所有设备在登录成功后返回的profile信息
 * 
 */
public class ProfileDBManager {
	public static final String TABLE_NAME = "table_profile";
	public static final String ID = "id";
	public static final String PID = "pid";
	public static final String VIP = "vip";
	public static final String IOT = "iot";
	public static final String CMD = "cmd";
	public static final String TEL = "tel";
	public static final String TID = "tid";

	private static ProfileDBManager mInstance;
	private SQLiteDatabase mDBwrite;
	private SQLiteDatabase mDBRead;

	/**
	 * Synchronized so that simultaneous first calls build a single instance; later calls ignore
	 * the context.
	 */
	public static synchronized ProfileDBManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ProfileDBManager(context);
		}
		return mInstance;
	}

	/**
	 * Being public, this constructor also lets callers create separate instances alongside the
	 * shared one; if the helper is null, both handles stay null.
	 */
	public ProfileDBManager(Context context) {
		SQLiteDBHelper mDbHelper = SQLiteDBHelper.getInstance(context);
		if (mDbHelper != null) {
			mDBwrite = mDbHelper.getWritableDatabase();
			mDBRead = mDbHelper.getReadableDatabase();
		}
	}

	/**
	 * Returns null when no row has this pid, and reads only the first row if there are several;
	 * the bean's pid is taken from the argument, not from the row.
	 */
	public ProfileBean query(String pid) {
		ProfileBean profileBean = null;
		Cursor mCursor = mDBRead.rawQuery("select * from " + TABLE_NAME
				+ " where " + PID + "=?", new String[] { String.valueOf(pid) });

		if (mCursor.getCount() != 0) {
			profileBean = new ProfileBean();
			int columnIndex_vip = mCursor.getColumnIndex(VIP);
			int columnIndex_iot = mCursor.getColumnIndex(IOT);
			int columnIndex_cmd = mCursor.getColumnIndex(CMD);
			int columnIndex_tel = mCursor.getColumnIndex(TEL);
			int columnIndex_tid = mCursor.getColumnIndex(TID);

			if (mCursor.moveToFirst()) {
				//保存结果
				int vip = mCursor.getInt(columnIndex_vip);
				int iot = mCursor.getInt(columnIndex_iot);
				int cmd = mCursor.getInt(columnIndex_cmd);
				String tel = mCursor.getString(columnIndex_tel);
				String tid = mCursor.getString(columnIndex_tid);
				profileBean.setPid(pid);
				profileBean.setVip(vip);
				profileBean.setIot(iot);
				profileBean.setCmd(cmd);
				profileBean.setTel(tel);
				profileBean.setTid(tid);
			}
		}
		mCursor.close();
		return profileBean;
	}

	public void updateDB(ProfileBean profileBean) {

		LogUtils.wtf("updateDB", "pid:" + profileBean.getPid()+"/" + profileBean.toString());
		String pid = profileBean.getPid();
		Cursor mCursor = mDBRead.rawQuery("select * from " + TABLE_NAME
				+ " where " + PID + "=?", new String[] { String.valueOf(pid) });
		// 根据设备id判断数据库是否已经存在该数据条目
		int count = mCursor.getCount();
		mCursor.close();
		if (count != 0) {
			update(profileBean); // 更新数据
		} else {
			insert(profileBean); // 插入数据
		}
	}

	/**
	 * Writes only tel and tid to every row with this pid, then logs how many rows changed.
	 */
	private void update(ProfileBean bean) {
		ContentValues cv = new ContentValues();
		cv.put(TEL, bean.getTel());
		cv.put(TID, bean.getTid());
		int update = mDBwrite.update(TABLE_NAME, cv, "pid=?",
				new String[] { bean.getPid() });
		LogUtils.wtf("ProfileDB - update()", "update--" + update);
	}

	private void insert(ProfileBean bean) {
		ContentValues cv = new ContentValues();
		cv.put(PID, bean.getPid());
		cv.put(VIP, bean.getVip());
		cv.put(IOT, bean.getIot());
		cv.put(CMD, bean.getCmd());
		cv.put(TEL, bean.getTel());
		cv.put(TID, bean.getTid());
		// Logs the new row id, which SQLiteDatabase.insert returns as -1 on failure.
		long insert = mDBwrite.insert(TABLE_NAME, null, cv);
		LogUtils.wtf("ProfileDB - insert()", "insert--" + insert);
	}
}

/*
 * Stores one step count per device id and date in table_dailysteps through a single shared
 * instance that opens its write and read handles once from SQLiteDBHelper. Readers either list
 * every record for a device ordered by date, or look up one pid-and-date row. checkSqlDate turns
 * that row's isupdate flag into STEP_NEED_UPDATE or STEP_FAR_OUT, so a caller can choose between
 * insert and update. The write methods key rows by pid and date, or by pid alone in
 * removeDbInfoByPid.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import utils.objects.Pedometer;

public class PedometerDBManager {
	public static final String TABLE_NAME = "table_dailysteps";
	public static final String ID = "id";
	public static final String PID = "pid";
	public static final String DATE = "date";
	public static final String DAILY_STEPS = "steps";
	public static final String RANK = "rank";
	public static final String INFO_UPDATE = "isupdate";

	/**
	 * Return codes of checkSqlDate, equal to the isupdate values 0 and 1 stored in a row.
	 */
	public static final int STEP_FAR_OUT = 1;
	public static final int STEP_NEED_UPDATE = 0;

	public static final int DATE_NOT_EXIST = 0;
	public static final int DATE_EXIST = 1;

	/**
	 * Created once by getInstance; the two handles below stay open for the life of this instance.
	 */
	private static PedometerDBManager mInstance;
	private SQLiteDatabase mDBwrite;
	private SQLiteDatabase mDBRead;

	/**
	 * 登录设备帐号在手机上的运动数据,按日期排序
	 * 
	 * @param currentPid
	 */
	public ArrayList<Pedometer> query(String currentPid) {
		// Reads every row of the table sorted by date and keeps only those whose pid equals
		// currentPid, so the cost grows with the whole table. currentPid must not be null because
		// equals is called on it; rows with a null pid are skipped.
		Cursor mCursor = mDBRead.query(TABLE_NAME, null, null, null, null,
				null, DATE);
		// On an empty table moveToFirst is false, so the loop is skipped and an empty list is
		// returned.
		boolean hasNext = mCursor.moveToFirst();
		ArrayList<Pedometer> mData = new ArrayList<Pedometer>();

		// 获取列描述ID
		int columnIndex_pid = mCursor.getColumnIndex(PID);
		int columnIndex_date = mCursor.getColumnIndex(DATE);
		int columnIndex_steps = mCursor.getColumnIndex(DAILY_STEPS);
		int columnIndex_rank = mCursor.getColumnIndex(RANK);
		int columnIndex_update = mCursor.getColumnIndex(INFO_UPDATE);
		while (hasNext) {
			String getPid = mCursor.getString(columnIndex_pid);
			if (currentPid.equals(getPid)) {
				// 获取列中的内容
				String date = mCursor.getString(columnIndex_date);
				int steps = mCursor.getInt(columnIndex_steps);
				int rank = mCursor.getInt(columnIndex_rank);
				int infoUpdate = mCursor.getInt(columnIndex_update);
				// 依次创建运动记录,并加入List
				Pedometer runInfo = new Pedometer(date, steps, rank, infoUpdate);
				mData.add(runInfo);
			}
			// 移动指针
			hasNext = mCursor.moveToNext();
		}
		mCursor.close();
		return mData;
	}

	public int getSteps(String pid, String date) {
		// Returns the steps of the first row matching date and pid, or -1 when none matches; the
		// arguments are ordered date then pid to fit the placeholders.
		Cursor mCursor = mDBRead.rawQuery("select * from " + TABLE_NAME
				+ " where " + DATE + "=? and " + PID + "=?",
				new String[] { String.valueOf(date), String.valueOf(pid) });
		// 根据当前鉴权账号以及备份数据日期判断数据库是否已经存在该数据条目
		int count = mCursor.getCount();
		int result_steps = -1;
		if (count >= 1) {
			if (mCursor.moveToFirst()) {
				result_steps = mCursor.getInt(mCursor
						.getColumnIndex(PedometerDBManager.DAILY_STEPS));
			}
		}
		mCursor.close();
		return result_steps;
	}

	// ---------------------------------------------------------------------------

	/**
	 * 检查该账号该日期的运动记录是否需要更新
	 * 
	 * @param currentPid
	 * @param date
	 * @return STEP_NEED_UPDATE, STEP_FAR_OUT, 其他情况为 -1
	 */
	public int checkSqlDate(String currentPid, String date) {
		// Trace of the result: no matching row gives STEP_NEED_UPDATE (0), isupdate 0 gives 0,
		// isupdate 1 gives STEP_FAR_OUT (1), and any other flag, for example 2, leaves -1.
		Cursor mCursor = mDBRead.rawQuery("select * from " + TABLE_NAME
				+ " where " + DATE + "=? and " + PID + "=?",
				new String[] { String.valueOf(date), String.valueOf(currentPid) });
		// 根据当前鉴权账号以及备份数据日期判断数据库是否已经存在该数据条目
		int count = mCursor.getCount();
		int checkResult = -1;
		String result_date = "";
		int result_update = -1;
		if (count >= 1) {
			if (mCursor.moveToFirst()) {
				result_date = mCursor.getString(mCursor
						.getColumnIndex(PedometerDBManager.DATE));
				result_update = mCursor.getInt(mCursor
						.getColumnIndex(PedometerDBManager.INFO_UPDATE));
			}
		}
		// Catches the missing-row case; the two checks below override it only when the flag read
		// is 0 or 1.
		if ("".equals(result_date) && result_update == -1) {
			// 数据库中没有该条目
			checkResult = STEP_NEED_UPDATE;
		}
		if (result_update == 0) {
			checkResult = STEP_NEED_UPDATE;
		}
		if (result_update == 1) {
			checkResult = STEP_FAR_OUT;
		}
		mCursor.close();
		return checkResult;
	}

	/**
	 * 插入用户，时间， 步数，排名等数据
	 * 
	 * @param currentPid
	 * @param insertPidInfo
	 */
	public void insert(String currentPid, Pedometer insertPidInfo) {
		// Inserts without checking for an existing row, so a caller runs checkSqlDate first to
		// keep one row per pid and date.
		ContentValues cv = new ContentValues();
		cv.put(PedometerDBManager.PID, currentPid);
		cv.put(PedometerDBManager.DATE, insertPidInfo.getDate());
		cv.put(PedometerDBManager.DAILY_STEPS, insertPidInfo.getSteps());
		cv.put(PedometerDBManager.RANK, insertPidInfo.getRank());
		cv.put(PedometerDBManager.INFO_UPDATE, insertPidInfo.getInfoUpdate());
		mDBwrite.insert(TABLE_NAME, null, cv);
	}

	/**
	 * 根据当前账户&运动记录日期实现 更新 步数，排名信息
	 * 
	 * @param currentPid
	 * @param updatePidInfo
	 *            :包含日期信息的PidInfo
	 * @param isUpdateRank
	 *            ：是否需要更新排名
	 */
	public void update(String currentPid, Pedometer updatePidInfo,
			boolean isUpdateRank) {
		// Always writes steps and isupdate, and writes rank only when isUpdateRank is true. When
		// no row matches pid and date, nothing changes and nothing is inserted.
		ContentValues cv = new ContentValues();
		cv.put(PedometerDBManager.DAILY_STEPS, updatePidInfo.getSteps());
		if (isUpdateRank) {
			cv.put(PedometerDBManager.RANK, updatePidInfo.getRank());
		}
		cv.put(PedometerDBManager.INFO_UPDATE, updatePidInfo.getInfoUpdate());
		// Order pid, then date, to match the placeholders in the where clause below.
		String[] updateKeys = new String[] { currentPid,
				updatePidInfo.getDate() };
		mDBwrite.update(TABLE_NAME, cv, PID + "=? and "
				+ DATE + "=?", updateKeys);
	}

	/**
	 * 根据当前账户&运动记录日期 删除 日运动记录信息
	 * 
	 * @param currentPid
	 * @param removePidInfo
	 *            :包含日期信息的PidInfo
	 */
	public void delete(String currentPid, Pedometer removePidInfo) {
		// Of removePidInfo, only its date is used.
		String deleteCondition = PID + "=? and " + DATE + "=?";
		String[] deleteKeys = new String[] { currentPid,
				removePidInfo.getDate() };
		mDBwrite.delete(TABLE_NAME, deleteCondition, deleteKeys);
	}

	/**
	 * 根据设备id，删除表中相应数据 table_dailysteps
	 * 
	 * @param pid
	 *            设备id
	 */
	public void removeDbInfoByPid(String pid) {
		// Removes every date's record for this pid.
		String table_dailysteps_where = PedometerDBManager.PID + "=?";
		mDBwrite.delete(PedometerDBManager.TABLE_NAME, table_dailysteps_where,
				new String[] { pid });
	}

	/**
	 * Synchronized so that simultaneous first calls build a single instance; after that, the
	 * context argument is ignored.
	 */
	public static synchronized PedometerDBManager getInstance(Context mContext) {
		if (mInstance == null) {
			mInstance = new PedometerDBManager(mContext);
		}
		return mInstance;
	}

	private PedometerDBManager(Context context) {
		SQLiteDBHelper mDbHelper = SQLiteDBHelper.getInstance(context);
		// If the helper is null, both handles stay null.
		if (mDbHelper != null) {
			mDBwrite = mDbHelper.getWritableDatabase();
			mDBRead = mDbHelper.getReadableDatabase();
		}
	}
}

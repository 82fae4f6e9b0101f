/*
 * Owns the app's one SQLite database file: a shared instance from getInstance builds the CREATE
 * TABLE strings, runs them in one transaction when the file is first created, and runs a chain of
 * version steps when an older file is opened. The SQL strings live in instance fields that stay
 * null until initTables or one of the create…SQL builders fills them, so any path that executes
 * one must build it first. StudyDBManager and StoreMonitorLog reach the database through this
 * helper's readable and writable handles and its rawQuery wrapper.
 */
package utils.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import utils.common.LogUtils;

public class SQLiteDBHelper extends SQLiteOpenHelper {

	/**
	 * Shared instance handed out by getInstance; destoryInstance closes it but leaves this
	 * reference set, so a later getInstance returns the same helper.
	 */
	private static SQLiteDBHelper mSQLiteDBHelper;
	
	/**
	 * File name given to SQLiteOpenHelper; a different name would open a different, empty database
	 * file.
	 */
	static final String DB_NAME = "bracelet.db";
	
	/**
	 * These CREATE_*_SQL fields stay null until initTables or the matching builder method runs,
	 * which is why each upgrade step rebuilds the string before executing it.
	 */
	private String CREATE_DEVICE_TABLE_SQL;
	
	private String CREATE_USERINFO_TABLE_SQL;

	private String CREATE_GEOFENCE_TABLE_SQL;

	private String CREATE_LOC_HIS_TABLE_SQL;

	private String CREATE_PUSHMSG_TABLE_SQL;

	private String CREATE_REMOTE_MONITOR_MSG_TABLE_SQL;

	private String CREATE_HISSTOREFLAG_TABLE_SQL;

	private String CREATE_ENGLISHWORDSINFO_TABLE_SQL;

	private String CREATE_TIMELINE_TABLE_SQL;

	private String CREATE_PEDOMETER_TABLE_SQL;

	private String CREATE_PROFILE_TABLE_SQL;

	/** 数据库版本，升级则数字+1 */
	private static final int  DB_VERSION = 13;

	private SQLiteDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Lazily builds the helper on first call; the context passed then is the one the helper keeps,
	 * and contexts passed later are ignored.
	 */
	public static synchronized SQLiteDBHelper getInstance(Context context) {
		if (mSQLiteDBHelper == null) {
			mSQLiteDBHelper = new SQLiteDBHelper(context);
		}
		return mSQLiteDBHelper;
	}

	public static synchronized void destoryInstance() {
		if (mSQLiteDBHelper != null) {
			mSQLiteDBHelper.close();
		}
	}

	/**
	 * Fills all eleven SQL fields, seven inline and four through the builder methods; IF NOT
	 * EXISTS lets the same strings run again during upgrades on files that already hold the table.
	 */
	private void initTables() {
		CREATE_USERINFO_TABLE_SQL = "CREATE TABLE IF NOT EXISTS table_user_info("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"ACCOUNT TEXT," +
				"headimg TEXT," +
				"username TEXT," +
				"gender TEXT," +
				"email TEXT," +
				"phone TEXT"+
					");";

		// timeFormat, sleepTime, sex and isbind are also added by ALTER TABLE in upgrade steps, so
		// a new column here needs a matching upgrade step for existing installs.
		CREATE_DEVICE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS device_table("
				+ "id_device INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ /* 设备唯一标识 */
				"devID TEXT NOT NULL,"
				+ "birthday TEXT,"
				+ "adminacc TEXT,"
				+ "grade NTEXT,"
				+ "head_image TEXT,"
				+ "sex TEXT,"
					/* 设备类型 */
				+ "mtype INTEGER," + "isbind INTEGER,"
				+ "qr_code TEXT," +
				/* 设备别名 */
				"devName NTEXT," +
				/* 设备背景图 */
				"img_r NTEXT," + "timeFormat TEXT,"+"sleepTime TEXT,"+"sim_code TEXT);";

		CREATE_LOC_HIS_TABLE_SQL = "CREATE TABLE IF NOT EXISTS loc_his_table("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT," +
					/* 设备id */
				"did INTEGER," +
					/* 地址 */
				"address TEXT," +
				"latitude REAL," + "longitude REAL,"
				+ "audiopath TEXT,"
				/* 录音时长 */
				+ "audiolen INTEGER,"
				/* 定位开始时间 */
				+ "start INTEGER,"
				/* 定位结束时间 */
				+ "end INTEGER," +
				"range INTEGER,"
				+
				/* 电量 */
				"battery INTEGER,"
				+
				/* 信号 */
				"signal INTEGER" + ");";

		CREATE_PUSHMSG_TABLE_SQL = "CREATE TABLE IF NOT EXISTS pushmsg_table("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT," +
					/* 设备id */
				"did INTEGER," +
					/* 地址 */
				"address TEXT,"
				+ "latitude REAL,"
				+ "longitude REAL,"
				+ "dateTime INTEGER,"
				+ "battery TEXT,"
				+ "type INTEGER,"
				+ "isRead INTEGER,"
				+ "title TEXT,"
				+ "message TEXT,"
				+ "range INTEGER,"
				+ "signal INTEGER,"
				+ "logid INTEGER" + ");";

		// The did and tk pair is what StoreMonitorLog uses to decide whether a row already exists.
		CREATE_REMOTE_MONITOR_MSG_TABLE_SQL = "CREATE TABLE IF NOT EXISTS remote_monitor_msg_table("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "did INTEGER,"
				+ "logid INTEGER,"
				+ "address TEXT,"
				+ "isAudio INTEGER,"
				+ "dateTime INTEGER,"
				+ "gpsArray TEXT,"
				+ "latitude REAL,"
				+ "longitude REAL,"
				+ "len INTEGER,"
				+ "signal INTEGER,"
				+ "receipt TEXT," + "title TEXT,"
				+ "tk INTEGER,"
				+ "audioFile TEXT"+ ");";
		
		// upgradeTo9V drops and recreates this table, so geofence rows are lost when upgrading
		// from version 8 or older.
		CREATE_GEOFENCE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS safe_zone_table("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "id_device INTEGER,"
				+ "geofenceid INTEGER,"
				+ "safe_level INTEGER,"
				+ "addr TEXT,"
				+ "alias TEXT," 
				+ "in_ts INTEGER," 
				/*返回时间串*/
				+ "out_ts INTEGER," 
				+ "latitude REAL,"
				+ "longitude REAL,"
				+/*半径*/ "radius INTEGER,"
				+ "days INTEGER"+ ");";
		/**对于存储标记的表**/
		CREATE_HISSTOREFLAG_TABLE_SQL="CREATE TABLE IF NOT EXISTS table_store("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"did  TEXT," 
				+"  storeDate TEXT,"  
				+ "istore INTEGER"+");";

		createPedometerTableSQL();

		creatEnglishWordsInfoTableSQL();
		
		creatTimeLineTableSQL();

		createProFileTableSQL();
	}

	private void createProFileTableSQL() {
		CREATE_PROFILE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS table_profile("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"pid TEXT,"
				+"vip INTEGER,"
				+"iot INTEGER,"
				+"cmd INTEGER,"
				+"tel TEXT,"
				+"tid TEXT"
				+");";
	}

	private void creatTimeLineTableSQL() {
		CREATE_TIMELINE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS table_timeline("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"pid TEXT,"
				+"text_msg TEXT,"
				+"cmd TEXT,"
				+"bywho TEXT,"
				+"tk TEXT,"
				+"sms_tk TEXT,"
				+"fn TEXT,"
				+"ref TEXT,"
				+"len TEXT,"
				+"ts TEXT,"
				+"issend INTEGER,"
				+"isread TEXT);";
	
	}

	private void createPedometerTableSQL() {
		CREATE_PEDOMETER_TABLE_SQL = "CREATE TABLE IF NOT EXISTS table_dailysteps("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"pid TEXT,"
				+"date TEXT,"  
				+ "steps INTEGER,"
				+ "rank INTEGER,"
				+"isupdate INTEGER"+");";
	}

	private void creatEnglishWordsInfoTableSQL() {
		// Column names come from StudyDBManager's constants so both classes use the same names; id
		// has no primary key, so the table itself does not reject duplicate ids.
		CREATE_ENGLISHWORDSINFO_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + StudyDBManager.TABLE_NAME
				+ "("
				+ StudyDBManager.ID + " INTEGER," 
				+ StudyDBManager.ENG_WORD + " TEXT,"
				+ StudyDBManager.CHS_MEAN + " TEXT,"
				+ StudyDBManager.SYMBOL + " TEXT,"
				+ StudyDBManager.THUMB_REF + " TEXT,"
				+ StudyDBManager.THUMB_FN + " TEXT,"
				+ StudyDBManager.ORG_REF + " TEXT,"
				+ StudyDBManager.ORG_FN + " TEXT,"
				+ StudyDBManager.SOUND_REF + " TEXT,"
				+ StudyDBManager.SOUND_FN + " TEXT);";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Must run before excuteTableCreate, since the SQL fields are null until it does.
		initTables();
		db.beginTransaction();
		try {
			excuteTableCreate(db);
			db.setTransactionSuccessful();

		} catch (Exception e) {
			// An exception here is printed and swallowed; setTransactionSuccessful was skipped, so
			// endTransaction rolls back every table created in this transaction and onCreate still
			// returns normally.
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	private void excuteTableCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_DEVICE_TABLE_SQL);
		db.execSQL(CREATE_LOC_HIS_TABLE_SQL);
		db.execSQL(CREATE_PUSHMSG_TABLE_SQL);
		db.execSQL(CREATE_REMOTE_MONITOR_MSG_TABLE_SQL);
		db.execSQL(CREATE_GEOFENCE_TABLE_SQL);
		db.execSQL(CREATE_HISSTOREFLAG_TABLE_SQL);
		db.execSQL(CREATE_ENGLISHWORDSINFO_TABLE_SQL);
		db.execSQL(CREATE_TIMELINE_TABLE_SQL);
		db.execSQL(CREATE_USERINFO_TABLE_SQL);
		db.execSQL(CREATE_PROFILE_TABLE_SQL);
		db.execSQL(CREATE_PEDOMETER_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Fall through so every later upgrade step runs in order
		switch (oldVersion) {
		// Versions not listed run no step.
		default:
			break;

		// Example: from version 8 control enters case 8 and falls through upgradeTo9V, 10V, 11V,
		// 12V and 13V; from version 2 every step from 3 to 13 runs, with versions 4 to 6 sharing
		// the step to 7.
		case 1:
		case 2:
			upgradeTo3V(db);
		case 3:
			upgradeTo4V(db);
		case 4:
		case 5:
		case 6:
			upgradeTo7V(db);
		case 7:
			upgradeTo8V(db);
		case 8:
			upgradeTo9V(db);
		case 9:
			upgradeTo10V(db);
		case 10:
			upgradeTo11V(db);
		case 11:
			upgradeTo12V(db);
		case 12:
			upgradeTo13V(db);
		}
	}

	/**
	 * The builder runs first because on an upgrade path initTables may not have run, leaving the
	 * field null.
	 */
	private void upgradeTo13V(SQLiteDatabase db) {
		createPedometerTableSQL();
		db.execSQL(CREATE_PEDOMETER_TABLE_SQL);
		db.execSQL("ALTER TABLE device_table ADD sleepTime TEXT");
	}


	private void upgradeTo12V(SQLiteDatabase db) {
		createProFileTableSQL();
		db.execSQL(CREATE_PROFILE_TABLE_SQL);
	}

	/**
	 * Rebuilds table_timeline once more, so its rows are discarded again.
	 */
	private void upgradeTo11V(SQLiteDatabase db) {
		upgradeTo8V(db);
	}

	private void upgradeTo10V(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE device_table ADD timeFormat TEXT");
	}

	/**
	 * Drops four tables, then initTables supplies the geofence and user-info strings; the closing
	 * upgradeTo8V rebuilds table_timeline, emptying it.
	 */
	private void upgradeTo9V(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS device_account_table");
		db.execSQL("DROP TABLE IF EXISTS table_interaction");
		db.execSQL("DROP TABLE IF EXISTS user_table");
		db.execSQL("DROP TABLE IF EXISTS safe_zone_table");
		initTables();
		db.execSQL(CREATE_GEOFENCE_TABLE_SQL);
		db.execSQL(CREATE_USERINFO_TABLE_SQL);
		db.execSQL("ALTER TABLE device_table ADD sex TEXT");
		db.execSQL("ALTER TABLE device_table ADD isbind INTEGER");
		upgradeTo8V(db);
	}

	/**
	 * 1、重建表 table_timeline
	 */
	private void upgradeTo8V(SQLiteDatabase db) {
		// Dropping first matters: with IF NOT EXISTS alone the old table and its old columns would
		// be kept.
		db.execSQL("DROP TABLE IF EXISTS table_timeline");
		creatTimeLineTableSQL();
		db.execSQL(CREATE_TIMELINE_TABLE_SQL);
	}

	/**
	 * 1、新增表 table_timeline 和 table_words_infos
	 */
	private void upgradeTo7V(SQLiteDatabase db) {
		creatTimeLineTableSQL();
		db.execSQL(CREATE_TIMELINE_TABLE_SQL);

		creatEnglishWordsInfoTableSQL();
		db.execSQL(CREATE_ENGLISHWORDSINFO_TABLE_SQL);
	}
	
	/**
	 * 1、table_store 增加一列
	 */
	private void upgradeTo4V(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE table_store ADD did TEXT;");
	
	}
	
	/***
	 * 1、新增一列 tk
	 */
	private void upgradeTo3V(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE remote_monitor_msg_table ADD tk INTEGER;");
	}


	/**
	 * Debug dump: logs the name of each table listed in sqlite_master at error level.
	 */
	public void checkDb() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query("sqlite_master", new String[] { "name" }, "type=?", new String[] { "table" }, null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				LogUtils.e("", cursor.getString(0) + "");
				cursor.moveToNext();
			}
		}
		cursor.close();
	}
	
	/**
	 * Returns an open cursor on the readable database; the caller must close it.
	 */
	public synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
		SQLiteDatabase database = getReadableDatabase();
		return database.rawQuery(sql, selectionArgs);
	}

	/**
	 * Runs a statement that returns no rows on the writable database.
	 */
	public void execSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}

}

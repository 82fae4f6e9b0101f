/*
 * Reads and writes word entries in table_words_infos, turning rows into StudyBean objects. The
 * constructor takes writable and readable handles once from the shared SQLiteDBHelper and keeps
 * them for the manager's life. The column-name constants are also used by SQLiteDBHelper to build
 * this table, so both agree on its layout.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import utils.objects.StudyBean;

public class StudyDBManager {
	private SQLiteDatabase mDBwrite;
	private SQLiteDatabase mDBRead;

	private static StudyDBManager mInstance;

	/**
	 * Lazily builds one shared manager; the context of the first call opens the database handles.
	 */
	public synchronized static StudyDBManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new StudyDBManager(context);
		}

		return mInstance;

	}

	public StudyDBManager(Context context) {
		SQLiteDBHelper helper = SQLiteDBHelper.getInstance(context);
		if (helper != null) {
			mDBwrite = helper.getWritableDatabase();
			mDBRead = helper.getReadableDatabase();
		}
	}

	/**
	 * Column names shared with SQLiteDBHelper's CREATE statement; renaming one here changes the
	 * schema for new installs only.
	 */
	public static final String TABLE_NAME = "table_words_infos";
	public static final String ID = "id";
	public static final String ENG_WORD = "engword";
	public static final String CHS_MEAN = "chsmean";
	public static final String SYMBOL = "symbol";
	public static final String THUMB_REF = "thumbref";
	public static final String THUMB_FN = "thumbfn";
	public static final String ORG_REF = "orgref";
	public static final String ORG_FN = "orgfn";
	public static final String SOUND_REF = "soundref";
	public static final String SOUND_FN = "soundfn";

	/**
	 * Runs one query per id and skips ids with no row, keeping request order; for ids {3, 7, 9}
	 * with 7 missing the list holds beans 3 and 9, and an empty array gives an empty list.
	 */
	public ArrayList<StudyBean> query(int[] ids) {
		int count = ids.length;
		ArrayList<StudyBean> beanlist = new ArrayList<StudyBean>();
		for (int i = 0; i < count; i++) {
			Cursor cursor = mDBRead.rawQuery("select * from " + TABLE_NAME
					+ " where " + ID + "='" + ids[i] + "'", null);
			int query_count = cursor.getCount();
			// With duplicate rows for one id only the first row is read.
			if ((query_count >= 1) && cursor.moveToFirst()) {
				// The id is taken from the request, not from the row.
				int id = ids[i];
				String engWord = cursor.getString(cursor
						.getColumnIndex(ENG_WORD));
				String chsMeans = cursor.getString(cursor
						.getColumnIndex(CHS_MEAN));
				String symbol = cursor.getString(cursor.getColumnIndex(SYMBOL));
				String thumb_ref = cursor.getString(cursor
						.getColumnIndex(THUMB_REF));
				String thumb_fn = cursor.getString(cursor
						.getColumnIndex(THUMB_FN));
				String org_ref = cursor.getString(cursor
						.getColumnIndex(ORG_REF));
				String org_fn = cursor.getString(cursor.getColumnIndex(ORG_FN));
				String sound_ref = cursor.getString(cursor
						.getColumnIndex(SOUND_REF));
				String sound_fn = cursor.getString(cursor
						.getColumnIndex(SOUND_FN));
				StudyBean.Builder builder = new StudyBean.Builder();
				builder.setChoice(false).setId(id).setEngWord(engWord)
						.setChsMeans(chsMeans).setSymbol(symbol)
						.setThumb_ref(thumb_ref).setThumb_fn(thumb_fn)
						.setOrg_ref(org_ref).setOrg_fn(org_fn)
						.setSound_ref(sound_ref).setSound_fn(sound_fn);
				StudyBean bean = builder.build();
				beanlist.add(bean);
			}
			cursor.close();
		}

		return beanlist;
	}

	/**
	 * With no matching row this returns a bean built from an empty builder rather than null, so
	 * callers get the builder's defaults and cannot test for null.
	 */
	public StudyBean query(int queryId) {
		Cursor cursor = mDBRead.rawQuery("select * from " + TABLE_NAME
				+ " where " + ID + "='" + queryId + "'", null);
		int count = cursor.getCount();

		StudyBean.Builder builder = new StudyBean.Builder();

		if ((count >= 1) && cursor.moveToFirst()) {
			int id = queryId;
			String engWord = cursor
					.getString(cursor.getColumnIndex(ENG_WORD));
			String chsMeans = cursor.getString(cursor
					.getColumnIndex(CHS_MEAN));
			String symbol = cursor.getString(cursor.getColumnIndex(SYMBOL));
			String thumb_ref = cursor
					.getString(cursor.getColumnIndex(THUMB_REF));
			String thumb_fn = cursor.getString(cursor.getColumnIndex(THUMB_FN));
			String org_ref = cursor.getString(cursor.getColumnIndex(ORG_REF));
			String org_fn = cursor.getString(cursor.getColumnIndex(ORG_FN));
			String sound_ref = cursor.getString(cursor
					.getColumnIndex(SOUND_REF));
			String sound_fn = cursor
					.getString(cursor.getColumnIndex(SOUND_FN));
			builder.setChoice(false).setId(id).setEngWord(engWord)
					.setChsMeans(chsMeans).setSymbol(symbol)
					.setThumb_ref(thumb_ref).setThumb_fn(thumb_fn)
					.setOrg_ref(org_ref).setOrg_fn(org_fn)
					.setSound_ref(sound_ref).setSound_fn(sound_fn);
		}
		cursor.close();

		return builder.build();
	}

	/**
	 * Performs no existence check and the table has no key on id, so inserting the same id twice
	 * stores two rows; checkWordExist lets a caller test first.
	 */
	public void insert(StudyBean bean) {
		ContentValues cv = new ContentValues();
		cv.put(ID, bean.getId());
		cv.put(ENG_WORD, bean.getEngWord());
		cv.put(CHS_MEAN, bean.getChsMeans());
		cv.put(SYMBOL, bean.getSymbol());
		cv.put(THUMB_REF, bean.getThumb_ref());
		cv.put(THUMB_FN, bean.getThumb_fn());
		cv.put(ORG_REF, bean.getOrg_ref());
		cv.put(ORG_FN, bean.getOrg_fn());
		cv.put(SOUND_REF, bean.getSound_ref());
		cv.put(SOUND_FN, bean.getSound_fn());

		// The row id or -1 returned by insert is ignored.
		mDBwrite.insert(TABLE_NAME, null, cv);

	}

	/**
	 * True when at least one row has this id.
	 */
	public boolean checkWordExist(int id) {
		boolean status = false;
		Cursor cursor = mDBRead.rawQuery("select * from " + TABLE_NAME
				+ " where " + ID + "='" + id + "'", null);
		int count = cursor.getCount();
		if (count >= 1 && cursor.moveToFirst()) {
			status = true;
		}
		cursor.close();
		return status;
	}
}

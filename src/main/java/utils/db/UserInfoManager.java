/*
 * Reads and writes account profile rows in table_user_info through the shared SQLiteDBHelper.
 * Field values are gathered with the nested Builder or with setUserInfo and held on the instance.
 * insert and update turn the non-null values into a row through packData, so one instance holds
 * the pending values for one row. The query methods find rows by the ACCOUNT column and close
 * their cursors. selectWithRawQuery and selectWithQuery return an open Cursor that the caller must
 * close.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.linktop.oauth.MiscUtil;

import java.util.ArrayList;

import utils.common.LogUtils;
import utils.objects.UserInfo;

public class UserInfoManager {	
	private SQLiteDBHelper sqliteDBHelper;
	
	public static final String TABLE_NAME = "table_user_info";
	public static final String ACCOUNT = "ACCOUNT";
	public static final String HEADIMG_FILE_NAME = "headimg";
	public static final String USERNAME = "username";
	public static final String GENDER = "gender";
	public static final String EMAIL = "email";
	public static final String PHONE = "phone";
	
	private  String account;
	private  String headimg_file_name;
	private  String userName;
	private  String gender;
	private  String eMail;
	private  String phone;
		
	private UserInfoManager(Builder builder) {
		sqliteDBHelper = builder.sqliteDBHelper;
		account = builder.account;
		headimg_file_name = builder.headimg_file_name;
		userName = builder.userName;
		gender = builder.gender;
		eMail = builder.eMail;
		phone = builder.phone;
	}

	/**
	 * Only non-null fields are added, so update changes just the columns that were set and leaves
	 * the rest as stored; setting a field to null cannot clear a column this way.
	 */
	private ContentValues packData(){
		ContentValues cv = new ContentValues(); 
		if (account != null) {
			cv.put(ACCOUNT, account); 
		}
		if (headimg_file_name != null) {
			cv.put(HEADIMG_FILE_NAME, headimg_file_name); 
		}
		if (userName != null) {
			cv.put(USERNAME, userName); 
		}
		if (gender != null) {
			cv.put(GENDER, gender); 
		}
		if (eMail != null) {
			cv.put(EMAIL, eMail); 
		}
		if (phone != null) {
			cv.put(PHONE, phone); 
		}
		
		return cv;
	}

	/**
	 * Replaces the held account with userAcc before packing, so the new row carries userAcc even
	 * if the Builder set a different account.
	 */
	public void insert(String userAcc){
		account = userAcc;
		ContentValues cv = packData();  
		SQLiteDatabase database = sqliteDBHelper.getWritableDatabase();
	    long firstInsert = database.insert(TABLE_NAME, null, cv);
	    LogUtils.e("", "insert:"+cv.toString()+"   "+firstInsert);
	}
	
	/**
	 * Finds rows by ACCOUNT equal to userAcc. The held account is written too when it is non-null,
	 * so a different held value changes the stored account.
	 */
	public void update(String userAcc) {
		ContentValues cv = packData();   
		String whereClause = ACCOUNT + "=?";
		String [] whereArgs = {userAcc};
		SQLiteDatabase database = sqliteDBHelper.getWritableDatabase();
		int firstInsert = database.update(TABLE_NAME, cv, whereClause, whereArgs);		
		LogUtils.e("", "update:"+cv.toString()+"   "+firstInsert);
	}
	
	/**
	 * whereClause and whereArgs go straight to SQLite; a null whereClause deletes every row.
	 */
	public void delete(String whereClause, String [] whereArgs){
		SQLiteDatabase database = sqliteDBHelper.getWritableDatabase();
	    int delete = database.delete(TABLE_NAME, whereClause, whereArgs);
	    LogUtils.e("", "delete:"+delete);
	}
	
	public Cursor selectWithRawQuery(String sql, String [] args){
		SQLiteDatabase dataBase = sqliteDBHelper.getReadableDatabase();
		return dataBase.rawQuery(sql, args);
	}

	public Cursor selectWithQuery(String [] columns, String selection,
			String [] selectionArgs, String orderBy){
		SQLiteDatabase dataBase = sqliteDBHelper.getReadableDatabase();
		return dataBase.query(TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);
	}

	/**
	 * Any exception during the query is printed and reported as not existing.
	 */
	public boolean isUserInfoExist(String account){
		boolean exist = false;
		SQLiteDatabase dataBase = sqliteDBHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = dataBase.query(TABLE_NAME, null, ACCOUNT +"=?", new String[]{account}, null, null, null);
			if (cursor == null) {
				return false;
			}
			exist = cursor.moveToFirst(); 
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return exist;
	}
	
	/**
	 * Always returns a UserInfo. It is empty if no row matches, and otherwise filled from the
	 * first matching row. The account is not copied into it. Exceptions are printed, and whatever
	 * fields were set before the exception are returned.
	 */
	public UserInfo queryUserInfo(String userAcc){
		UserInfo userInfo = new UserInfo();
		SQLiteDatabase dataBase = sqliteDBHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = dataBase.query(TABLE_NAME, null, ACCOUNT +"=?", new String[]{userAcc}, null, null, null);
			if (cursor != null) {
				boolean isLastSData = cursor.moveToFirst();
				if (!isLastSData) {
					return userInfo;
				}
				String headImgFileName = cursor.getString(cursor.getColumnIndex(HEADIMG_FILE_NAME));
				String userName = cursor.getString(cursor.getColumnIndex(USERNAME));
				String gender = cursor.getString(cursor.getColumnIndex(GENDER));
				String eMail = cursor.getString(cursor.getColumnIndex(EMAIL));
				String phone = cursor.getString(cursor.getColumnIndex(PHONE));
				userInfo.setHeadImgFile(headImgFileName);
				userInfo.setName(userName);
				userInfo.setGender(gender);
				userInfo.seteMail(eMail);
				userInfo.setPhone(phone);
				
				LogUtils.e("", "query:" + userInfo.toString());

			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return userInfo;
	}
	
	/**
	 * Returns null, not an empty list, when the table has no rows. Each stored account goes
	 * through MiscUtil.getNumber, and each result is kept only once, in cursor order.
	 */
	public ArrayList<String> queryAccount()
	{
	    SQLiteDatabase dataBase = sqliteDBHelper.getReadableDatabase();
	    Cursor query = dataBase.query(TABLE_NAME, null, null, null, null, null, null);
	    int size = query.getCount();
	    if (size == 0) {
			query.close();
			return null;
		}
	    ArrayList<String> userAccountList = new ArrayList<String>();
	    boolean isLastSData = query.moveToFirst();
	    int indexAcc = query.getColumnIndex(ACCOUNT);
	    while (isLastSData) {
            String str = query.getString(indexAcc);
            str = MiscUtil.getNumber(str);
            if (!userAccountList.contains(str)) {
                userAccountList.add(str);
			}
													
			isLastSData = query.moveToNext();
		}
	    query.close();
	    return userAccountList;
	}
	
	/**
	 * Returns null when no row matches or when the query throws.
	 */
	public String queryUserImg(String acc){
		String headImgFileName = null;
		SQLiteDatabase dataBase = sqliteDBHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = dataBase.query(TABLE_NAME, null, ACCOUNT +"=?", new String[]{acc}, null, null, null);
			if (cursor != null) {
				boolean isLastSData = cursor.moveToFirst();
				if (!isLastSData) {
					return headImgFileName;
				}
				headImgFileName = cursor.getString(cursor.getColumnIndex(HEADIMG_FILE_NAME));				
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return headImgFileName;
	}
	
	public void execSql(String sql){
		SQLiteDatabase dataBase = sqliteDBHelper.getReadableDatabase();
		dataBase.execSQL(sql);
	}
	
	
	/**
	 * Collects optional field values; any setter not called leaves its field null, and packData
	 * then skips it.
	 */
	public static class Builder{
		private SQLiteDBHelper sqliteDBHelper;
		private  String account;
		private  String headimg_file_name;
		private  String userName;
		private  String gender;
		private  String eMail;
		private  String phone;	
		
		public Builder(Context context) {
			sqliteDBHelper = SQLiteDBHelper.getInstance(context);
		}
		
		public  Builder account(String account) {
			this.account = account;
			return this;
		}
		
		public  Builder headImgFile(String headImgFile) {			
			this.headimg_file_name = headImgFile;
			return this;
		}
		
		public  Builder userName(String userName) {
			this.userName = userName;
			return this;
		}
		
		
		public  Builder gender(String gender) {
			this.gender = gender;
			return this;
		}
		
		public  Builder eMail(String eMail) {
			this.eMail = eMail;
			return this;
		}
		
		public  Builder phone(String phone) {
			this.phone = phone;
			return this;
		}
		
		public UserInfoManager build(){
			return new UserInfoManager(this);
		}

	}
	/**
	 * Copies head image, name, gender and email from userInfo and replaces the held values, even
	 * with null. Account and phone keep their held values, and the same instance is returned for
	 * chaining.
	 */
	public UserInfoManager setUserInfo(UserInfo userInfo){
		headimg_file_name = userInfo.getHeadImgFile();
		userName = userInfo.getName();
		gender = userInfo.getGender();
		eMail = userInfo.geteMail();
		return this;
	}



	
	
	
	
}

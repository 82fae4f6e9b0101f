/*
 * Stores a flag value per device and date in table_store. Callers set deviceID, date and istore
 * through the setters, then insert or update; packDevData writes only the fields that are set,
 * with -1 marking istore unset. selectWithQuery is static and fetches the shared helper itself, so
 * reads need no instance.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class HistoryStoreFlag {
    public static final String TABLE_HISTORY_STORE = "table_store";
    public static final String ID = "id";
    public static final String DID = "did";
    public static final String DATE = "storeDate";
    public static final String ISTOREFLAG = "istore";
    private SQLiteDBHelper sqLiteDBHelper;
    private String deviceID;
    private String date;
    /**
     * -1 marks the flag unset, so a fresh object writes no istore column.
     */
    private int istore = -1;

    public HistoryStoreFlag(Context context){
        sqLiteDBHelper = SQLiteDBHelper.getInstance(context);
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getIstore() {
        return istore;
    }

    public void setIstore(int istore) {
        this.istore = istore;
    }

    /**
     * Only set fields become columns; e.g. with only date set, an update changes storeDate alone
     * on the matched rows.
     */
    private ContentValues packDevData(){
        ContentValues values = new ContentValues();

        if(istore != -1) {
            values.put(ISTOREFLAG, istore);
        }

        if(date != null){
            values.put(DATE,date);
        }

        if(deviceID != null) {
            values.put(DID, deviceID);
        }

        return values;
    }

    //存入
    public void insert(){

        ContentValues values = packDevData();
        SQLiteDatabase database = sqLiteDBHelper.getWritableDatabase();
        database.insert(TABLE_HISTORY_STORE, null, values);
    }

    //更新
    public int update(String whereClause, String[] whereArgs){

        ContentValues values = packDevData();

        SQLiteDatabase database = sqLiteDBHelper.getWritableDatabase();
        int updateCount  = database.update(TABLE_HISTORY_STORE, values, whereClause, whereArgs);

        return updateCount;
    }

    //删除
    public void delete(String whereClause, String[] whereArgs){

        SQLiteDatabase database = sqLiteDBHelper.getWritableDatabase();
        database.delete(TABLE_HISTORY_STORE, whereClause, whereArgs);
    }

    /**
     * 查询数据的方法
     * */
    public static Cursor selectWithQuery(Context context, String[] columns,
                                  String selection, String[] selectionArgs, String orderby){

        SQLiteDBHelper mDBHelper = SQLiteDBHelper.getInstance(context);
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        return database.query(TABLE_HISTORY_STORE,
                columns,
                selection,
                selectionArgs,
                null,
                null,
                orderby);

    }

}

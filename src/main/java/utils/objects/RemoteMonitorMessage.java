/*
 * Represents one remote monitoring record, which may carry a location, an audio file and a token,
 * and stores it in remote_monitor_msg_table. The Builder sets unset markers in its constructor and
 * obtains the shared database helper, and build copies everything into final fields. packData
 * turns the fields that are set into ContentValues for insert and update. delete and the static
 * selectWithQuery take only an SQL selection.
 */
package utils.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import utils.common.LogUtils;
import utils.db.SQLiteDBHelper;

public class RemoteMonitorMessage 
{
    // private bean
    private final String title,address,audioFile,device_id,gpsArray,receipt;
    private final double longitude,latitude;
    private final long dateTime;
    /**
     * id holds the value given to Builder.logid and is stored in the logid column; tk is stored in
     * the tk column.
     */
    private final int isAudio,range,len,id,tk;
    private final SQLiteDBHelper sqliteDBHelper;
  	// table fields constant
	public static final String LATITUDE = "latitude";	
	public static final String LONGITUDE = "longitude";
	public static final String ISAUDIO = "isAudio";
	/**
	 * The range field is written to a column named signal.
	 */
	public static final String RANGE = "signal";	
	public static final String DATETIME = "dateTime";
	public static final String TITLE = "title";
	public static final String ADDRESS = "address";
	public static final String AUDIOFILE = "audioFile";
	public static final String DID = "did";
	public static final String GPSARRAY = "gpsArray";
	public static final String AUDIOLEN = "len";
	public static final String LOGID = "logid";
	public static final String FROM = "from";
	public static final String RECEIPT = "receipt";
	public static final String TOKEN = "tk";
	public static final String ID = "id";
	public static final String ADDREID = "addressid";
	// 表名
	public static final String TABLE_REMOTE_MONITOR_MSG = "remote_monitor_msg_table";

    /**
     * Copies all builder fields; nothing can change after this, so every packData call gives the
     * same map.
     */
    private RemoteMonitorMessage(Builder builder)
    {
        this.sqliteDBHelper = builder.sqliteDBHelper;
        this.longitude = builder.longitude;
        this.latitude = builder.latitude;
        this.isAudio = builder.isAudio;
        this.range = builder.range;
        this.dateTime = builder.dateTime;
        this.audioFile = builder.audioFile;
        this.address = builder.address;
        this.device_id = builder.device_id;
        this.gpsArray = builder.gpsArray;
        this.len = builder.len;
        this.id = builder.id;
        this.receipt = builder.receipt;
        this.title = builder.title;
        this.tk = builder.tk;
    }

    /**
     * Skips any field still at its marker: 0 for coordinates, -1 for numbers and dateTime, null
     * for strings. Example: a record built with device_id "D", isAudio 1 and len 12 yields only
     * did, isAudio and len.
     */
    public ContentValues packData()
    {
        ContentValues values = new ContentValues();
        // A coordinate of exactly 0 cannot be stored; it is read as unset.
        if (longitude != 0)
            values.put(LONGITUDE, longitude);
        if (latitude != 0)
            values.put(LATITUDE, latitude);
        if (dateTime != -1)
            values.put(DATETIME, dateTime);
        if (isAudio != -1)
            values.put(ISAUDIO, isAudio);
        if (range != -1)
            values.put(RANGE, range);
        if (title != null)
            values.put(TITLE, title);
        if (address != null)
            values.put(ADDRESS, address);
        if (audioFile != null)
            values.put(AUDIOFILE, audioFile);
        if (device_id != null)
            values.put(DID, device_id);
        if (gpsArray != null)
            values.put(GPSARRAY, gpsArray);
        if (len != -1)
            values.put(AUDIOLEN, len);
        // The log id is written to the LOGID column from the field named id.
        if (id != -1)
            values.put(LOGID, id);
        if (receipt != null)
            values.put(RECEIPT, receipt);
        if (title != null)
            values.put(TITLE, title);
        if (tk !=-1)
        	values.put(TOKEN, tk);
        return values;
    }

    /**
     * Unlike PushMessage.insert, the row id is not returned; it is only logged, where -1 means the
     * insert failed.
     */
    public void insert()
    {
    	ContentValues values = packData();
        SQLiteDatabase db = sqliteDBHelper.getWritableDatabase();
        long insert = db.insert(TABLE_REMOTE_MONITOR_MSG, null, values);
        LogUtils.e("  insert  ", insert+" ");
    }

    /**
     * Fields left out of packData are not touched in the matching rows.
     */
    public void update(String selection, String[] whereArgs)
    {
        ContentValues values = packData();
        SQLiteDatabase db = sqliteDBHelper.getWritableDatabase();
        db.update(TABLE_REMOTE_MONITOR_MSG, values, selection, whereArgs);
    }

    /**
     * Only the selection decides which rows are removed.
     */
    public void delete(String selection, String[] whereArgs)
    {
        SQLiteDatabase db = sqliteDBHelper.getWritableDatabase();
        db.delete(TABLE_REMOTE_MONITOR_MSG, selection, whereArgs);
    }

    /**
     * Needs no instance; the caller must close the returned Cursor.
     */
    public static Cursor selectWithQuery(Context context, String[] fields, String selection, String[] whereArgs, String orderBy)
    {
        SQLiteDBHelper sqliteDBHelper = SQLiteDBHelper.getInstance(context);
        SQLiteDatabase db = sqliteDBHelper.getReadableDatabase();
        return db.query(TABLE_REMOTE_MONITOR_MSG, fields, selection, whereArgs, null, null, orderBy);
    } 

	public static class Builder
    {
        // required params
        private SQLiteDBHelper sqliteDBHelper;
        // optional params
        private String title, address, audioFile, device_id, gpsArray,receipt;
        private double longitude, latitude;
        private long dateTime;
        private int id, len, isAudio, range,tk;

        /**
         * Sets the markers here so that packData skips every optional numeric field that was not
         * given; besides the context used to get the helper, device_id is the only required value.
         */
        public Builder(Context context, String device_id)
        {
            this.longitude = 0.0;
            this.latitude = 0.0;
            this.isAudio = -1;
            this.range = -1;
            this.len = -1;
            this.id = -1;
            this.tk =-1;
            this.dateTime = -1;
            this.sqliteDBHelper = SQLiteDBHelper.getInstance(context);
            this.device_id = device_id;
        }

        public Builder longitude(double longitude)
        {
            this.longitude = longitude;
            return this;
        }

        public Builder latitude(double latitude)
        {
            this.latitude = latitude;
            return this;
        }

        public Builder gpsArray(String gpsArray)
        {
            this.gpsArray = gpsArray;
            return this;
        }
        public Builder receipt(String receipt)
        {
            this.receipt = receipt;
            return this;
        }

        public Builder title(String title)
        {
            this.title = title;
            return this;
        }
        /**
         * Stored in the id field, which packData writes to the logid column.
         */
        public Builder logid(int logid)
        {
            this.id = logid;
            return this;
        }

        public Builder isAudio(int isAudio)
        {
            this.isAudio = isAudio;
            return this;
        }
        public Builder range(int range)
        {
            this.range = range;
            return this;
        }

        public Builder len(int len)
        {
            this.len = len;
            return this;
        }

        /**
         * Stored as tk and written to the tk column when it is not -1.
         */
        public Builder token(int token){
        	this.tk = token;
        	return this;
        }
        
        public Builder dateTime(long dateTime)
        {
            this.dateTime = dateTime;
            return this;
        }

        public Builder address(String address)
        {
            this.address = address;
            return this;
        }

        public Builder audioFile(String audioFile)
        {
            this.audioFile = audioFile;
            return this;
        }


        /**
         * Each call creates a new record from the current values, so the builder can be reused.
         */
        public RemoteMonitorMessage build()
        {
            return new RemoteMonitorMessage(this);
        }

    }

}

/*
 * Represents one push notification and stores it in pushmsg_table of the app's SQLite database. A
 * Builder collects values and fetches the database helper from the Context. The built object turns
 * its fields into ContentValues through packData, which both insert and update use, while delete
 * and the static selectWithQuery work only on SQL selections. Sentinel values mark a field as
 * unset so it is left out of the row: 0 for coordinates, -1 for most numbers and the time, null
 * for strings.
 */
package utils.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import utils.db.SQLiteDBHelper;

/**
 * Push消息 bean class
 *
 */
public class PushMessage
{
	// private bean
	private final double longitude,latitude;
	/**
	 * logid has no -1 default in the Builder, so an unset logid is 0.
	 */
	private final int isRead,range,from,logid;
	private final long dateTime;
	private final String address,type,device_id,battery,message,title;
	// local
	private boolean choice;
	/**
	 * Taken from the Builder; every instance method that touches the table goes through it.
	 */
	private final SQLiteDBHelper sqliteDBHelper;
	/**
	 * Like choice, cb is kept only in memory and is never written by packData.
	 */
	private String cb;
	// table fields constant
	public static final String FROM = "signal";
	public static final String BATTERY = "battery";
	public static final String RANGE = "range";
	// push信息相关字段参数
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String ISREAD = "isRead";
	public static final String DATETIME = "dateTime";
	public static final String TYPE = "type";
	public static final String MESSAGE = "message";
	public static final String TITLE = "title";
	public static final String ADDRESS = "address";
	public static final String DID = "did";
	public static final String LOGID = "logid";
	public static final String ID = "id";
	public static final String ADDREID = "addressid";
	// 表名
	public static final String TABLE_PUSHMSG = "pushmsg_table";

	public String getCb() {
		return cb;
	}

	public double getLongitude() 
	{
		return longitude;
	}

	public double getLatitude() 
	{
		return latitude;
	}

	public int getIsRead() 
	{
		return isRead;
	}
	public int getRange() 
	{
		return range;
	}
	public int getFrom() 
	{
		return from;
	}
	public int getLogid() 
	{
		return logid;	
	}
	public long getDateTime() 
	{
		return dateTime;
	}

	public String getAddress() 
	{
		return address;
	}

	public String getType()
	{
		return type;
	}

	public String getDevice_id() 
	{
		return device_id;
	}

	public String getBattery() 
	{
		return battery;	
	}

	public String getMessage() 
	{
		return message;
	}

	public String getTitle() 
	{
		return title;
	}

	public boolean isChoice()
	{
		return choice;
	}

	/**
	 * Selection flag kept in memory only; setting it does not change the stored row.
	 */
	public void setChoice(boolean choice) 
	{
		this.choice = choice;
	}
	
    /**
     * Copies every builder field, including the database helper, so the message can later write
     * itself to the table.
     */
    private PushMessage(Builder builder )
    {
    	this.sqliteDBHelper = builder.sqliteDBHelper;
		this.longitude = builder.longitude;
		this.latitude = builder.latitude;
		this.isRead = builder.isRead;
		this.dateTime = builder.dateTime;
		this.type = builder.type;
		this.address = builder.address;
		this.device_id = builder.device_id;
		this.battery = builder.battery;
		this.message = builder.message;
		this.title = builder.title;
		this.range = builder.range;
		this.from = builder.from;	
		this.logid = builder.logid;
		this.cb = builder.cb;
		this.choice = builder.choice;
    }
    
    /**
     * Builds the column map from the fields that differ from their unset markers. Example: a
     * message built with only device_id "A" and title "T" yields did, title and logid 0, because
     * logid is compared with -1 but starts at 0.
     */
    public ContentValues packData()
    {
		ContentValues values = new ContentValues();
		// A real coordinate of exactly 0 is treated as unset and omitted.
		if(longitude!=0)
			values.put(LONGITUDE, longitude);
		if(latitude!=0)
			values.put(LATITUDE, latitude);
		if(dateTime!=-1)
			values.put(DATETIME, dateTime);
		if(type!=null)
			values.put(TYPE, type);
		if(isRead!=-1)
			values.put(ISREAD, isRead);
		if(address!=null)
			values.put(ADDRESS, address);
		if(device_id!= null)
			values.put(DID, device_id);
		if(battery!= null)
			values.put(BATTERY, battery);
		if(message!= null)
			values.put(MESSAGE, message);
		if(title!= null)
			values.put(TITLE, title);
		if(range!=-1)
			values.put(RANGE, range);
		if(from!=-1)
			values.put(FROM, from);
		if(logid!=-1)
			values.put(LOGID, logid);
		return values;
    }
    
    /**
     * Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
     */
    public  long insert()
    {
    	ContentValues values = packData();
        SQLiteDatabase db = sqliteDBHelper.getWritableDatabase();
    	return db.insert(TABLE_PUSHMSG, null, values);
    }
    
    /**
     * Only the columns present in packData are overwritten; omitted fields keep their stored
     * values in the matching rows.
     */
    public void update(String selection, String[] whereArgs)
    {  
        ContentValues values = packData();
        SQLiteDatabase db = sqliteDBHelper.getWritableDatabase();
        db.update(TABLE_PUSHMSG, values, selection, whereArgs);
    }
    
    /**
     * Rows are chosen only by the selection; none of this object's field values are used.
     */
    public void delete(String selection, String[] whereArgs)
    {
        SQLiteDatabase db = sqliteDBHelper.getWritableDatabase();
        db.delete(TABLE_PUSHMSG, selection, whereArgs);
    }    

    /**
     * Static, so rows can be read without building a message; the caller owns the returned Cursor
     * and must close it. Passing null fields returns all columns.
     */
    public static Cursor selectWithQuery(Context context,String[] fields, String selection, String[] whereArgs, String orderBy)
    {
        SQLiteDBHelper sqliteDBHelper = SQLiteDBHelper.getInstance(context);
        SQLiteDatabase db = sqliteDBHelper.getReadableDatabase();
        return db.query(TABLE_PUSHMSG, fields, selection, whereArgs, null, null,orderBy);
    }

	@Override
	public String toString() {
		return "PushMessage [longitude=" + longitude + ", latitude="
				+ latitude + ", isRead=" + isRead + ", range=" + range
				+ ", from=" + from + ", logid=" + logid + ", dateTime="
				+ dateTime + ", address=" + address + ", type=" + type
				+ ", device_id=" + device_id + ", battery=" + battery
				+ ", message=" + message + ", title=" + title + "]";
	}
	
	/**
	 * The constructor needs a Context, used to fetch the shared SQLiteDBHelper, and the device id;
	 * every other value is optional.
	 */
	public static class Builder
	{
		// required params
		private SQLiteDBHelper sqliteDBHelper;
		// optional params
		private String type,battery,address,device_id,message,title,cb;
		/**
		 * These defaults match the checks in packData, so fields left untouched are skipped.
		 */
		private double longitude=0.0,latitude=0.0;
		private int isRead=-1,range=-1,from=-1,logid;
		private long dateTime=-1;
		private boolean choice;
		
		public Builder(Context context,String device_id)
		{
			sqliteDBHelper = SQLiteDBHelper.getInstance(context);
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
	
		public Builder isRead(int isRead)
		{
			this.isRead = isRead;
			return this;
		}
	
		public Builder dateTime(long dateTime)
		{
			this.dateTime = dateTime;
			return this;
		}
	
		public Builder type(String type)
		{
			this.type = type;
			return this;
		}
	
		public Builder address(String address)
		{
			this.address = address;
			return this;
		}

		public PushMessage.Builder battery(String battery)
		{
			this.battery = battery;
			return this;
		}
		public PushMessage.Builder message(String message)
		{
			this.message = message;
			return this;
		}
		public PushMessage.Builder title(String title)
		{
			this.title = title;
			return this;
		}
		public PushMessage.Builder range(int range)
		{
			this.range = range;
			return this;
		}
		public PushMessage.Builder from(int from)
		{
			this.from = from;
			return this;
		}
		public PushMessage.Builder logid(int logid)
		{
			this.logid = logid;
			return this;
		}
		
		public PushMessage.Builder cb(String cb)
		{
			this.cb = cb;
			return this;
		}

		public PushMessage.Builder setChoice(boolean choice)
		{
			this.choice = choice;
			return this;
		}
		
		/**
		 * Each call returns a new message built from the current builder values.
		 */
		public PushMessage build()
		{
			return new PushMessage(this);
		}
	 
	}

}

/*
 * Describes one row of the location-history table and writes it through the shared SQLite helper.
 * A caller sets fields on Builder, calls build, and then calls insert or update. packData turns
 * only the fields that were set into column values, so update changes just those columns. delete
 * and the static selectWithQuery use only the table name and the caller's clauses, never the built
 * fields. Every call reaches the database through SQLiteDBHelper.getInstance.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LocationHistory {

    public static final String TABLE_LOC_HIS = "loc_his_table";
    public static final String ID = "id";
    public static final String DID = "did";
    /**
     * Names the "longitude" column under the constant LONGTITUDE; packData writes through this
     * constant, so selections should use it rather than a literal.
     */
    public static final String LONGTITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String STARTTIME = "start";
    public static final String ENDTIME = "end";
    public static final String SIGNAL = "signal";
    public static final String BATTERY = "battery";
    public static final String ADDREID = "addressid";
    public static final String ADDRESS = "address";
    public static final String AUDIO_PATH = "audiopath";
    public static final String AUDIO_LEN = "audiolen";
    public static final String RANGE = "range";

    /**
     * Column positions for reading a cursor by index. They do not follow the order of the name
     * constants above, so they match only when a query asks for its columns in this exact order.
     */
    public static final int id_index = 0;
    public static final int devid_index = 1;
    public static final int address_index = 2;
    public static final int latitude_index = 3;
    public static final int longitude_index = 4;
    public static final int audio_path_index = 5;
    public static final int audio_len_index = 6;
    public static final int datetime_index = 7;
    public static final int battery_index = 8;
    public static final int signal_index = 9;

    private final SQLiteDBHelper sqliteDBHelper;
    private final double longitude;
    private final double latitude;
    private final long start;
    private final long end;
    private final int signal;
    private final int battery;
    private final String device_id;
    private final String address;
    private final String audiopath;
    private final int audiolen;
    private final int range;

    /**
     * Copies every builder value, so later changes to the Builder do not reach an instance that is
     * already built; the helper comes along so insert, update and delete need no Context.
     */
    private LocationHistory(Builder builder) {
        sqliteDBHelper = builder.sqliteDBHelper;
        this.longitude = builder.longitude;
        this.latitude = builder.latitude;
        this.start = builder.start;
        this.end = builder.end;
        this.battery = builder.battery;
        this.signal = builder.signal;
        this.address = builder.address;
        this.device_id = builder.device_id;
        this.audiopath = builder.audiopath;
        this.audiolen = builder.audiolen;
        this.range = builder.range;
    }

    /**
     * Defaults act as "not set" markers for packData: 0.0 for the coordinates, -1 for the numbers
     * and null for the strings. The device id is the only value the constructor demands.
     */
    public static class Builder  {
        private final SQLiteDBHelper sqliteDBHelper;
        private String device_id;
        private double longitude = 0.0;
        private double latitude = 0.0;
        private long start = -1;
        private long end = -1;
        private int signal = -1;
        private int battery = -1;
        private String address;
        private String audiopath;
        private int audiolen = -1;
        private int range = -1;

        /**
         * The context is used only to fetch the shared SQLiteDBHelper.
         */
        public Builder(Context context, String device_id) {
            this.sqliteDBHelper = SQLiteDBHelper.getInstance(context);
            this.device_id = device_id;
        }
        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }
        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }
        public Builder start(long start) {
            this.start = start;
            return this;
        }
        public Builder end(long end) {
            this.end = end;
            return this;
        }
        public Builder battery(int battery) {
            this.battery = battery;
            return this;
        }
        public Builder signal(int signal) {
            this.signal = signal;
            return this;
        }
        public Builder audiopath(String audiopath) {
            this.audiopath = audiopath;
            return this;
        }
        public Builder range(int range) {
            this.range = range;
            return this;
        }
        public Builder audiolen(int audiolen) {
            this.audiolen = audiolen;
            return this;
        }

        public Builder address(String address) {
            this.address = address;
            return this;
        }
        /**
         * Can be called more than once; each call captures the builder's current values in a new
         * immutable LocationHistory.
         */
        public LocationHistory build() {
            return new LocationHistory(this);
        }
    }

    /**
     * Puts a column only when its field differs from its marker. For example, a Builder with
     * latitude 22.5 and battery 80 gives did, latitude=22.5 and battery=80, and nothing else. A
     * real value equal to a marker, such as latitude 0.0 or signal -1, is therefore never written.
     */
    private ContentValues packData() {
        ContentValues values = new ContentValues();
        if (longitude != 0.0) values.put(LONGTITUDE, longitude);
        if (latitude != 0.0) values.put(LATITUDE, latitude);
        if (end != -1) values.put(ENDTIME, end);
        if (start != -1) values.put(STARTTIME, start);
        if (battery != -1) values.put(BATTERY, battery);
        if (signal != -1) values.put(SIGNAL, signal);
        if (address != null) values.put(ADDRESS, address);
        if (device_id != null) values.put(DID, device_id);
        if (audiolen != -1) values.put(AUDIO_LEN, audiolen);
        if (audiopath != null) values.put(AUDIO_PATH, audiopath);
        if (range != -1) values.put(RANGE, range);
        return values;
    }

    /**
     * Uses a null nullColumnHack and ignores the row id, which SQLiteDatabase.insert returns as -1
     * on failure instead of throwing.
     */
    public void insert() {
        ContentValues values = packData();
        SQLiteDatabase db = sqliteDBHelper.getWritableDatabase();
        db.insert(TABLE_LOC_HIS, null, values);
    }

    /**
     * Changes the packData columns in each row matched by whereClause, whose "?" marks are bound
     * from whereArgs; because the Builder always takes a device id, a non-null id also rewrites
     * did in every matched row.
     */
    public void update(String whereClause, String[] whereArgs) {
        ContentValues values = packData();
        SQLiteDatabase db = sqliteDBHelper.getWritableDatabase();
        db.update(TABLE_LOC_HIS, values, whereClause, whereArgs);
    }

    /**
     * Removes matching rows whatever fields this instance holds; a null whereClause removes every
     * row.
     */
    public void delete(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = sqliteDBHelper.getWritableDatabase();
        db.delete(TABLE_LOC_HIS, whereClause, whereArgs);
    }

    /**
     * Runs without grouping or having; null columns selects all of them, and the caller owns the
     * returned cursor and must close it.
     */
    public static Cursor selectWithQuery(Context context,
            String[] columns, String selection,
            String[] selectionArgs, String orderBy) {
        Cursor cursor = SQLiteDBHelper.getInstance(context).getReadableDatabase()
                .query(TABLE_LOC_HIS, columns, selection, selectionArgs, null, null,
                        orderBy);
        return cursor;
    }
}

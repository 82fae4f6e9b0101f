/*
 * Holds one safe-zone row for a device and maps it both to safe_zone_table and to a string map
 * tagged with an action code. A Builder gathers the fields with sentinel defaults (-1 for id,
 * times, days and level; 0 for coordinates and radius), and packData and packHashMapData skip any
 * field still at its sentinel, so a partly filled Geofence touches only the columns it sets. Every
 * write, query and lookup opens the database through the SQLiteDBHelper taken in the Builder;
 * queryGeofenceList turns rows into GeofenceBean objects and isGeofenceNameExists tests one alias
 * per device.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import utils.common.LogUtils;
import utils.objects.GeofenceBean;

public class Geofence {

    public static final String TABLE_SAFE_ZONE = "safe_zone_table";
    /**
     * Rows are tied to a device through this column; both lookup methods filter on it.
     */
    public static final String DEVID = "id_device";
    public static final String GEOFENCEID = "geofenceid";
    public static final String GEOFENCENAME = "alias";
    public static final String GEOFENCEADDR = "addr";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    /**
     * Enter and leave times are stored as ints; -1 in the Builder means unset.
     */
    public static final String TIMEENTER = "in_ts";
    public static final String TIMELEAVE = "out_ts";
    public static final String RADIUS = "radius";
    public static final String DAYS = "days";
    public static final String SAFELEVEL = "safe_level";


    /**
     * Codes written under "action" by packHashMapData.
     */
    public static final int ACTION_ADD = 0,ACTION_DEL = 1,ACTION_UPDATE = 2;

    /**
     * Only the Builder can create instances; every field, the helper included, is copied from it.
     */
    private Geofence(Builder builder){
        sqliteDBHelper = builder.sqliteDBHelper;
        this.devID = builder.devID;
        this.geofenceID = builder.geofenceID;
        this.geofenceName = builder.geofenceName;
        this.geofenceAddr = builder.geofenceAddr;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.enterTime = builder.enterTime;
        this.leaveTime = builder.leaveTime;
        this.workDay = builder.workDay;
        this.radius = builder.radius;
        this.safeLevel = builder.safeLevel;
    }

    private final SQLiteDBHelper sqliteDBHelper;

    private String devID;
    private int geofenceID;
    private String geofenceName;
    private String geofenceAddr;
    private double latitude ;
    private double longitude;

    private int enterTime ;
    private int leaveTime;
    private int workDay;
    private int radius;
    private int safeLevel;

    public static class Builder {
        private final SQLiteDBHelper sqliteDBHelper;

        private String devID;
        /**
         * -1 marks an unset id; packData and packHashMapData leave it out.
         */
        private int geofenceID = -1;
        private String geofenceName;
        private String geofenceAddr;
        /**
         * 0.0 marks unset coordinates, tested together in packData and packHashMapData.
         */
        private double latitude = 0.0;
        private double longitude = 0.0;

        private int enterTime = -1;
        private int leaveTime = -1;
        private int workDay = -1;
        /**
         * 0 marks an unset radius, so a radius of 0 is never written.
         */
        private int radius = 0;
        private int safeLevel = -1;



        /**
         * Fetches the shared helper; the Geofence opens a database through it on each call rather
         * than holding one open.
         */
        public Builder(Context context){
            sqliteDBHelper = SQLiteDBHelper.getInstance(context);
        }

        public Builder devID(String devID){
            this.devID = devID;
            return this;
        }

        public Builder geofenceID(int geofenceID){
            this.geofenceID = geofenceID;
            return this;
        }

        public Builder geofenceName(String geofenceName){
            this.geofenceName = geofenceName;
            return this;
        }

        public Builder geofenceAddr(String geofenceAddr){
            this.geofenceAddr = geofenceAddr;
            return this;
        }

        public Builder latitude(double latitude){
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude){
            this.longitude = longitude;
            return this;
        }

        public Builder enterTime(int enterTime){
            this.enterTime = enterTime;
            return this;
        }

        public Builder leaveTime(int leaveTime){
            this.leaveTime = leaveTime;
            return this;
        }

        public Builder workDay(int workDay){
            this.workDay = workDay;
            return this;
        }

        public Builder radius(int radius){
            this.radius = radius;
            return this;
        }

        public Builder safeLevel(int safeLevel) {
            this.safeLevel = safeLevel;
            return this;
        }

        public Geofence build(){
            return new Geofence(this);
        }


    }

    /**
     * Turns the set fields into column values; unset ones are left out so an update keeps their
     * stored values.
     */
    private ContentValues packData(){
        ContentValues values = new ContentValues();

        if(devID != null) {
            values.put(DEVID, devID);
        }

        if(geofenceID != -1){
            values.put(GEOFENCEID, geofenceID);
        }

        if(geofenceName != null) {
            values.put(GEOFENCENAME, geofenceName);
        }

        if(geofenceAddr != null) {
            values.put(GEOFENCEADDR, geofenceAddr);
        }

        // Both coordinates are written together and only when both are nonzero; e.g. latitude 0.0
        // with longitude 113.9 writes neither column.
        if(longitude != 0 && latitude != 0) {
            values.put(LONGITUDE, longitude);
            values.put(LATITUDE, latitude);

        }
        if(enterTime != -1){
            values.put(TIMEENTER, enterTime);
        }

        if(leaveTime != -1){
            values.put(TIMELEAVE, leaveTime);
        }

        if(workDay != -1){
            values.put(DAYS, workDay);
        }

        if(radius != 0){
            values.put(RADIUS, radius);
        }
        if(safeLevel != -1) {
            values.put(SAFELEVEL, safeLevel);
        }

        return  values;
    }

    /**
     * 插入数据
     * */
    public void insert(){
        ContentValues values = packData();
        SQLiteDatabase database = sqliteDBHelper.getWritableDatabase();
        // insert returns the new row id, or -1 on error; the id is only logged, not returned.
        long resId = database.insert(TABLE_SAFE_ZONE, null, values);

        LogUtils.e("","insert:"+values.toString()+"   "+resId);

    }

    /**
     * 更新数据
     * */
    public void update(String selections,String selectionArgs[]){
        ContentValues values = packData();

        SQLiteDatabase database = sqliteDBHelper.getWritableDatabase();
        // The count of changed rows is only logged; callers cannot see whether anything matched.
        int resId = database.update(TABLE_SAFE_ZONE,values,selections,selectionArgs);

        LogUtils.e("","update:"+values.toString()+"   "+resId);

    }

    /**
     * 删除数据
     * */
    public void delete(String selections,String selectionArgs[]){
        SQLiteDatabase database = sqliteDBHelper.getWritableDatabase();
        // The count of deleted rows is only logged.
        int resId = database.delete(TABLE_SAFE_ZONE,selections,selectionArgs);
        LogUtils.e("","delete:"+resId);
    }


    /**
     * Runs caller SQL and returns the open Cursor; the caller must close it.
     */
    public Cursor selectWithRawQuery(String sqlcommand,String[] selectionArgs){
        return sqliteDBHelper.getReadableDatabase().rawQuery(sqlcommand,selectionArgs);
    }

    /**
     * 查询
     * */
    public Cursor selectWithQuery( String[] colume,String selections,String selectionArgs[],String orderBy){


        // Returns an open Cursor over safe_zone_table that the caller must close.
        return sqliteDBHelper.getReadableDatabase().query(Geofence.TABLE_SAFE_ZONE,colume,
                selections,
                selectionArgs,
                null,null,orderBy);

    }

    /**
     * Always carries "action" as a decimal string (ACTION_DEL gives "1"); the other keys follow
     * the sentinel rules of packData, with the id under "id" rather than "geofenceid" and no
     * device id at all.
     */
    public HashMap<String,String> packHashMapData(int action){
        HashMap<String,String> map = new HashMap<>();
        map.put("action", String.valueOf(action));
        if(geofenceID != -1) {
            map.put("id", String.valueOf(geofenceID));
        }


        if(geofenceName != null) {
            map.put("alias", geofenceName);
        }

        if(geofenceAddr != null) {
            map.put("addr", geofenceAddr);
        }

        if(longitude != 0 && latitude != 0) {
            map.put("longitude", String.valueOf(longitude));
            map.put("latitude", String.valueOf(latitude));
        }

        if(enterTime != -1){
            map.put("in_ts", String.valueOf(enterTime));
        }

        if(leaveTime != -1){
            map.put("out_ts", String.valueOf(leaveTime));
        }

        if(workDay != -1){
            map.put("days", String.valueOf(workDay));
        }

        if(radius != 0){
            map.put("radius", String.valueOf(radius));
        }

        if(safeLevel != -1) {
            map.put("safe_level", String.valueOf(safeLevel));
        }

        return map;

    }


    /**
     *获取设备电子围栏信息列表
     */
    public ArrayList<GeofenceBean> queryGeofenceList(String deviceId){
        // A null or empty device id returns null before any query runs.
        if("".equals(deviceId) || deviceId == null){
            return null;
        }
        ArrayList<GeofenceBean> geofenceList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = sqliteDBHelper.getReadableDatabase().query(TABLE_SAFE_ZONE, null, DEVID + "=?",
                    new String[]{deviceId}, null, null, null);
            if (cursor != null){
                boolean hasData = cursor.moveToFirst();
                // No rows returns null rather than an empty list, so callers get null both here
                // and when the query throws.
                if (!hasData){
                    return null;
                }
                while (hasData) {
                    String devid = cursor.getString(cursor.getColumnIndex(DEVID));
                    int geofenceid = cursor.getInt(cursor.getColumnIndex(GEOFENCEID));
                    String geofencename = cursor.getString(cursor.getColumnIndex(GEOFENCENAME));
                    String geofenceaddr = cursor.getString(cursor.getColumnIndex(GEOFENCEADDR));
                    double latitude = cursor.getDouble(cursor.getColumnIndex(LATITUDE));
                    double longidude = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));
                    int timeenter= cursor.getInt(cursor.getColumnIndex(TIMEENTER));
                    int timeleave = cursor.getInt(cursor.getColumnIndex(TIMELEAVE));
                    int days = cursor.getInt(cursor.getColumnIndex(DAYS));
                    int radius = cursor.getInt(cursor.getColumnIndex(RADIUS));
                    int safelevel = cursor.getInt(cursor.getColumnIndex(SAFELEVEL));
                    GeofenceBean geofence = new GeofenceBean(devid,geofenceid,geofencename,geofenceaddr,latitude,longidude,
                            timeenter,timeleave,days,radius,safelevel);
                    geofenceList.add(geofence);
                    hasData = cursor.moveToNext();
                }
                LogUtils.e("", "query:" + geofenceList.toString());
                // The finally block still closes the cursor after this return.
                return geofenceList;

            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        // Reached when the query throws or yields no cursor.
        return null;
    }

    /**
     *根据devid和 围栏 名称 判断围栏 名称是否已经存在
     */
    public boolean isGeofenceNameExists(String deviceId,String geofenceName){
        // Returns true when this device already has a row with exactly this alias; a null or empty
        // device id gives false without querying.
        if("".equals(deviceId) || deviceId == null){
            return false;
        }
        Cursor cursor = null;
        boolean hasData = false;
        try {
            cursor = sqliteDBHelper.getReadableDatabase().query(TABLE_SAFE_ZONE, null, DEVID + "=? and "+GEOFENCENAME+"=?",
                    new String[]{deviceId,geofenceName}, null, null, null);
            if (cursor != null){
                hasData = cursor.moveToFirst();
                return hasData;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return hasData;

    }


    /**
     * Executes caller SQL with no bound arguments and no result.
     */
    public void execSql(String sql){
        sqliteDBHelper.getReadableDatabase().execSQL(sql);
    }
}

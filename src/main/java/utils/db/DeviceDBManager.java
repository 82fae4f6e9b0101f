/*
 * Keeps rows of device_table in the shared SQLite database, reached through one process-wide
 * instance whose readable and writable handles are opened once, in the constructor, from
 * SQLiteDBHelper. Writes go through a Device given beforehand with setDev: insert and the
 * two-argument update turn its set fields into column values, and packDeviceFile turns the same
 * fields into a JSON string. Reads either return a Cursor the caller must close, pull one column
 * for a given devID, or walk every row whose adminacc matches the account id stored in SPUtils
 * under "_userI"; the full walk runs on a background thread and reports through OnDoDeviceDb.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import utils.common.ParseJsonData;
import utils.common.SPUtils;
import utils.objects.Device;

public class DeviceDBManager {
    /**
     * The shared instance is created by the first getInstance call and then kept, so Context
     * arguments given to later calls are ignored.
     */
    private static DeviceDBManager mInstance = null;
    /**
     * Context from the first construction; used to read the account id, passed to Device.Builder,
     * and handed to onFinish.
     */
    private Context mContext;
    /**
     * Both handles stay null if the helper lookup returns null, and every read or write method
     * here dereferences them directly.
     */
    private SQLiteDatabase mDBRead;
    private SQLiteDatabase mDBwrite;

    public static final String TABLE_DEVICE = "device_table";
    public static final String ID = "id_device";
    public static final String DEVICE_ID_SERVER ="devID";
    public static final String NAMEOFKID = "devName";
    public static final String DATEOFBIRTH = "birthday";
    public static final String GRADE = "grade";
    public static final String QR_CODE = "qr_code";
    public static final String MODETYPE = "mtype";
    public static final String RECEIPT = "img_r";
    public static final String ISBIND = "isbind";
    /**
     * Column "head_image" holds the value from getIsIconUploded, written by packDevData.
     */
    public static final String IS_UPLOADED = "head_image";
    public static final String SIMCARDNUM="sim_code";
    public static final String ADMIN="adminacc";
    public static final String  SEX = "sex";
    public static final String  TIMEFORMAT = "timeFormat";
    public static final String SLEEPTIME = "sleepTime";


    /**
     * Device read by insert, update(String, String[]) and packDeviceFile; setDev must be called
     * first, because packDevData and packDeviceFile dereference it without a null check.
     */
    private Device dev;

    public void setDev(Device dev) {
        this.dev = dev;
    }

    public DeviceDBManager(Context context) {
        mContext = context;
        SQLiteDBHelper helper = SQLiteDBHelper.getInstance(context);
        if(helper != null) {
            mDBwrite = helper.getWritableDatabase();
            mDBRead = helper.getReadableDatabase();
        }
    }




    /**
     * Synchronized, so two threads making the first call at once still build only one manager.
     */
    public synchronized static DeviceDBManager getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new DeviceDBManager(context);
        }

        return mInstance;
    }

    /**
     * Adds one row from dev; any field left unset (null string or -1 int) is simply absent from
     * the inserted values.
     */
    public void insert(){

        ContentValues values = packDevData();
        mDBwrite.insert(TABLE_DEVICE, null, values);
    }

    /**
     * Overwrites only the columns dev has set, so other stored values survive; e.g. a Device with
     * only nameOfKid set changes devName alone on every matched row.
     */
    public void update(String whereClause, String[] whereArgs){

        ContentValues values = packDevData();

        mDBwrite.update(TABLE_DEVICE, values, whereClause, whereArgs);
    }

    /**
     * Applies caller-built values as given, without dev, for changes the Device path would not
     * produce.
     */
    public void update(ContentValues values, String whereClause, String[] whereArgs){

        mDBwrite.update(TABLE_DEVICE, values, whereClause, whereArgs);
    }


    public void delete(String whereClause, String[] whereArgs){

        mDBwrite.delete(TABLE_DEVICE, whereClause, whereArgs);
    }

    /**
     * Deletes every row whose devID equals the argument, which is bound as a parameter rather than
     * pasted into the SQL.
     */
    public void delByDevID(String DevID){
        String whereClause = DEVICE_ID_SERVER+"=?";
        String whereArgs[] = new String[]{DevID};
        mDBwrite.delete(TABLE_DEVICE,whereClause,whereArgs);
    }


    /**
     * 查询数据
     * */
    public Cursor selectWithQuery(Context context,String[] columns,
                                  String selection, String[] selectionArgs, String orderby){

        // The returned Cursor stays open; the caller owns it and must close it.
        return mDBRead.query(TABLE_DEVICE,
                columns,
                selection,
                selectionArgs,
                null,
                null,
                orderby);
    }


    /**
     * Returns qr_code of the first row for this devID, or null when no row matches or the query
     * throws; the finally block closes the cursor on every path.
     */
    public String getDeviceQRcode(Context context,String deviceid) {

        Cursor cursor = null;
        String qrString = null;
        try {
            cursor = mDBRead.rawQuery("select * from "
                            + DeviceDBManager.TABLE_DEVICE + " where " + DeviceDBManager.DEVICE_ID_SERVER + " = ?",
                    new String[]{deviceid});
            // moveToFirst is false on an empty result, which leaves qrString null.
            if (cursor != null && cursor.moveToFirst()) {
                qrString = cursor.getString(cursor.getColumnIndex(QR_CODE));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return qrString;
    }


    /**
     * Builds column values from dev, treating null strings and -1 ints as unset, so a partly
     * filled Device can drive an update without blanking other columns.
     */
    private ContentValues packDevData(){
        ContentValues values = new ContentValues();

        if(dev.getNameOfKid() != null) {
            values.put(NAMEOFKID, dev.getNameOfKid());
        }

        if(dev.getAdmin() != null){
            values.put(ADMIN,dev.getAdmin());
        }

        if(dev.getDevice_id() != null) {
            values.put(DEVICE_ID_SERVER, dev.getDevice_id());
        }

        if(dev.getBirthday() != null) {
            values.put(DATEOFBIRTH, dev.getBirthday());
        }

        if(dev.getGrade() != null) {
            values.put(GRADE, dev.getGrade());
        }

        if(dev.getQrCode() != null) {
            values.put(QR_CODE, dev.getQrCode());
        }

        // Only -1 is skipped for int fields; any other value, 0 included, is written.
        if(dev.getModeType() != -1) {
            values.put(MODETYPE, dev.getModeType());
        }

        if(dev.getIsBind() != -1){
            values.put(ISBIND,dev.getIsBind());
        }

        if(dev.getIsIconUploded() != -1) {
            values.put(IS_UPLOADED, dev.getIsIconUploded());
        }

        if(dev.getReceipt() != null) {
            values.put(RECEIPT, dev.getReceipt());
        }

        if(dev.getSex()!= null){
            values.put(SEX,dev.getSex());
        }

        if(dev.getTimeFormat() != null){
            values.put(TIMEFORMAT,dev.getTimeFormat());
        }

        if(dev.getSleepTime() != null){
            values.put(SLEEPTIME,dev.getSleepTime());
        }

        return values;
    }

    /**
     * Serialises the set fields of dev to JSON under the same column names; the LinkedHashMap
     * keeps insertion order, so entries go to makeJsonString as adminacc, birthday, devName, grade
     * and so on through sex. Unlike packDevData it carries neither devID nor head_image.
     */
    public  String packDeviceFile(){
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();

        if(dev.getAdmin() != null){
            map.put(ADMIN,dev.getAdmin());
        }

        if(dev.getBirthday() != null) {
            map.put(DATEOFBIRTH, dev.getBirthday());
        }

        if(dev.getNameOfKid() != null) {
            map.put(NAMEOFKID, dev.getNameOfKid());
        }

        if(dev.getGrade() != null) {
            map.put(GRADE, dev.getGrade());
        }

        if(dev.getModeType() != -1) {
            map.put(MODETYPE, dev.getModeType());
        }

        if(dev.getIsBind() != -1){
            map.put(ISBIND,dev.getIsBind());
        }

        if(dev.getQrCode() != null) {
            map.put(QR_CODE, dev.getQrCode());
        }

        if(dev.getReceipt() != null) {
            map.put(RECEIPT, dev.getReceipt());
        }

        if(dev.getTimeFormat() != null){
            map.put(TIMEFORMAT,dev.getTimeFormat());
        }

        if(dev.getSleepTime() != null){
            map.put(SLEEPTIME,dev.getSleepTime());
        }

        if(dev.getSex()!= null){
            map.put(SEX,dev.getSex());
        }

        return ParseJsonData.makeJsonString(map);
    }


    /**
     * Returns devName of the first row with this devID, or null when none matches.
     */
    public String getChildNickName(String deviceid) {
        String nickName = null;
        Cursor cursor = mDBRead.query(TABLE_DEVICE,
                null, DEVICE_ID_SERVER + " = ?",
                new String[]{deviceid}, null,
                null, null);
        if (cursor != null) {
            boolean hasData = cursor.moveToFirst();
            if (hasData) {
                nickName = cursor.getString(cursor.getColumnIndex(NAMEOFKID));
            }
        }
        cursor.close();
        return nickName;
    }

    //==============获取设备信息

    public interface OnDoDeviceDb{
        /**
         * Called once per matching row, on the worker thread, with a Device built from that row.
         */
        void onReading(Device device);

        /**
         * Called after the cursor is closed, on the worker thread, including when no row matched.
         */
        void onFinish(Context context);
    }


    /**
     * Collects devID from every row whose adminacc equals the saved account id, on the calling
     * thread; returns an empty list when nothing matches.
     */
    public ArrayList<String> getDeviceList(){
        ArrayList<String> list = new ArrayList<>();
        String userId = SPUtils.getAccountString(mContext, "_userI");

        Cursor cursor = mDBRead.query(TABLE_DEVICE,
                        null, ADMIN + " = ?",
                        new String[]{userId}, null,
                        null, null);
        // An empty result skips the column lookup and the loop.
        if (cursor.getCount() != 0){
            boolean hasData = cursor.moveToFirst();

            // The index is looked up once, outside the loop, since it is the same for every row.
            int columnIndex_pid = cursor.getColumnIndex(DEVICE_ID_SERVER);

            while (hasData) {
                String pid = cursor.getString(columnIndex_pid);

                list.add(pid);
                hasData = cursor.moveToNext();
            }


        }
        cursor.close();
        return list;

    }




    /**
     * Same filter as getDeviceList but builds a full Device per row on a new thread and returns at
     * once; results arrive only through the callbacks, which run on that thread rather than the
     * caller's.
     */
    public void getDeviceInfoList(final OnDoDeviceDb doDbFinish) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read inside run, so the filter uses the account id current when the thread
                // starts.
                String userId = SPUtils.getAccountString(mContext, "_userI");

                Cursor cursor = mDBRead.query(TABLE_DEVICE,
                        null, ADMIN + " = ?",
                        new String[]{userId}, null,
                        null, null);
                if (cursor.getCount() != 0){
                    boolean hasData = cursor.moveToFirst();

                    int columnIndex_pid = cursor.getColumnIndex(DEVICE_ID_SERVER);
                    int columnIndex_name = cursor.getColumnIndex(NAMEOFKID);
                    int columnIndex_admin = cursor.getColumnIndex(ADMIN);
                    int columnIndex_birthday = cursor.getColumnIndex(DATEOFBIRTH);
                    int columnIndex_qr = cursor.getColumnIndex(QR_CODE);
                    int columnIndex_rec = cursor.getColumnIndex(RECEIPT);
                    int columnIndex_isbind = cursor.getColumnIndex(ISBIND);
                    int columnIndex_sex = cursor.getColumnIndex(SEX);
                    int columnIndex_timeFormat = cursor.getColumnIndex(TIMEFORMAT);
                    int columnIndex_sleepTime = cursor.getColumnIndex(SLEEPTIME);
                    int columnIndex_modeType = cursor.getColumnIndex(MODETYPE);

                    while (hasData) {
                        String pid = cursor.getString(columnIndex_pid);
                        String name = cursor.getString(columnIndex_name);
                        String adim = cursor.getString(columnIndex_admin);
                        String birth = cursor.getString(columnIndex_birthday);
                        String qr = cursor.getString(columnIndex_qr);
                        String rec = cursor.getString(columnIndex_rec);
                        int isbind = cursor.getInt(columnIndex_isbind);
                        String sex = cursor.getString(columnIndex_sex);
                        String timeformat = cursor.getString(columnIndex_timeFormat);
                        String sleepTime =  cursor.getString(columnIndex_sleepTime);
                        int modeType = cursor.getInt(columnIndex_modeType);

                        Device device = new Device.Builder(mContext, pid)
                                .admin(adim)
                                .nameOfKid(name)
                                .birthday(birth)
                                .qrCode(qr)
                                .isBind(isbind)
                                .sex(sex)
                                .timeFormat(timeformat)
                                .sleepTime(sleepTime)
                                .modeType(modeType)
                                .receipt(rec)
                                .build();

                        // Each callback finishes before the cursor moves on, so a slow onReading
                        // holds up the rest of the scan.
                        doDbFinish.onReading(device);

                        hasData = cursor.moveToNext();

                    }
                }


                cursor.close();

                doDbFinish.onFinish(mContext);

            }
        }).start();
    }

}

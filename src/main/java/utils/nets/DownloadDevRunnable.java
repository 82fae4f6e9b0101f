/*
 * Syncs one device's profile between the local device_table and the server, then hands the result
 * to a callback. run packs the stored row into a payload. When isDoneServer says a round trip is
 * due, run sends that payload and uses the server's reply in place of the local data. The chosen
 * string is parsed as JSON into the fields below, a Device is built from them, and, only after a
 * server round trip was attempted, it is inserted or updated depending on whether the lookup found
 * a row. setOnGetDownLoadDevInfo must be called before run, because info is used without a null
 * check.
 */
package utils.nets;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.linktop.API.CSSResult;

import java.io.UnsupportedEncodingException;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.db.DeviceDBManager;
import utils.db.SQLiteDBHelper;
import utils.objects.Device;

public class DownloadDevRunnable implements Runnable {
    public static final int DOWNLOAD_DEV_INFO = 5;
    private Context context;
    private String deviceid;
    private String httpdevicename;
    private int modetype;
    private String httpbirthday;
    private String sex;
    private String grade;
    private String receipt;
    private String qr_code;
    private String simCode;
    private int isbind;
    /**
     * Set by getDataAccordingToDeviceid: true when no row with this devID exists, which makes run
     * insert instead of update.
     */
    private boolean insert;
    private boolean isEmptySim;
    private String admin;
    private String timeFormat;
    private String sleepTime;
    private onGetDownLoadDevInfo info;
    /**
     * Defaults to false, and while false isDoneServer returns true, so every run goes to the
     * server whatever the shared flag says.
     */
    private boolean dataLocal;

    public DownloadDevRunnable(Context context, Handler mHandler,
                               String deviceid) {
        this.context = context;
        this.deviceid = deviceid;
        LogUtils.e("deviceid ", deviceid);
    }

    public DownloadDevRunnable(Context context, int isbind, String deviceId) {
        this.context = context;
        this.deviceid = deviceId;
        this.isbind = isbind;
    }

    @Override
    public void run() {
        // Also sets insert as a side effect; yields an empty string when the device has no local
        // row.
        String sqlData = selectDataFromDevTable();
        LogUtils.e("dev sql select ", sqlData);
        String result = sqlData;
        boolean doneServer = isDoneServer();
        if (doneServer) {
            try {
                // The packed local data goes up as UTF-8 bytes; if the call returns null or a null
                // body, result keeps the local string and the shared flag is left alone.
                CSSResult<Integer, byte[]> downloadInfoResult = HttpUtils
                        .newInstance(context).syncFromServer(deviceid, deviceid,
                                sqlData.getBytes("UTF-8"), 1);

                byte[] downloadInfo = null;
                if (downloadInfoResult != null) {
                    downloadInfo = downloadInfoResult.getResp();
                }
                if (downloadInfo != null) {
                    // The flag map is application-wide, so access is synchronized; once true, a
                    // later run with dataLocal set to true skips the server.
                    synchronized (BearApplication.getInstance().infoDownloadFlag) {
                        BearApplication.getInstance().infoDownloadFlag.put(
                                deviceid, true);
                    }
                    // Decoded with the platform default charset, unlike the UTF-8 used for the
                    // upload.
                    result = new String(downloadInfo);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Keys absent from the JSON leave their fields as they were, which on a fresh instance is
        // null or 0 (isbind keeps any value given to the second constructor).
        parseDevInfoJson(result);
        Device dev = new Device.Builder(context, deviceid).birthday(httpbirthday)
                .admin(admin).grade(grade).modeType(modetype)
                .nameOfKid(httpdevicename).qrCode(qr_code).receipt(receipt)
                .isBind(isbind).sex(sex).timeFormat(timeFormat)
                .sleepTime(sleepTime).build();

        if (isEmptySim) {
            isEmptySim = false;
        }

        // img_r is stored in preferences only when the parsed JSON supplied it.
        if (receipt != null) {
            SPUtils.storeReceipt(context, deviceid, receipt);
        }

        LogUtils.e("DownloadDevRunnable ", insert + "   " + httpdevicename
                + " Dev " + dev.toString());

        // Uses the value taken before the download above, which may have set the flag since.
        if (doneServer) {
            // A first download for a device creates its row; later ones rewrite the existing row
            // matched by devID.
            if (insert) {
                DeviceDBManager.getInstance(context).setDev(dev);
                DeviceDBManager.getInstance(context).insert();
            } else {
                DeviceDBManager.getInstance(context).setDev(dev);
                DeviceDBManager.getInstance(context).update("devID = ?",
                        new String[]{deviceid});
            }
        }

        info.getDownLoadDevInfo(deviceid, dev);

    }

    public void setOnGetDownLoadDevInfo(onGetDownLoadDevInfo info) {
        this.info = info;
    }

    public interface onGetDownLoadDevInfo {
        public void getDownLoadDevInfo(String deviceid, Device dev);
    }

    /**
     * Example: flag true and dataLocal true gives false (skip server); flag true and dataLocal
     * false gives true; no entry for the device gives true.
     */
    private boolean isDoneServer() {
        Boolean isDowned = BearApplication.getInstance().infoDownloadFlag
                .get(deviceid);
        // The null test comes first, so unboxing isDowned for the false comparison cannot throw.
        return isDowned == null || isDowned == false || dataLocal == false;
    }

    /**
     * Null or empty input changes nothing; on malformed JSON or a non-numeric mtype/isbind the
     * JSONException stops parsing, keeping fields assigned before the failing key. sim_code is
     * also written to preferences as soon as it is read.
     */
    private void parseDevInfoJson(String result) {
        if (result != null && !result.equals("")) {
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.has("birthday")) {
                    httpbirthday = obj.getString("birthday");
                }
                if (obj.has("devName")) {
                    httpdevicename = obj.getString("devName");
                }
                if (obj.has("grade")) {
                    grade = obj.getString("grade");
                }
                if (obj.has("sex")) {
                    sex = obj.getString("sex");
                }
                if (obj.has("img_r")) {
                    receipt = obj.getString("img_r");
                }
                if (obj.has("qr_code")) {
                    qr_code = obj.getString("qr_code");
                }
                if (obj.has("sim_code")) {
                    simCode = obj.getString("sim_code");
                    SPUtils.StoreDeviceSimCode(context, deviceid, simCode);
                }
                if (obj.has("mtype")) {
                    modetype = obj.getInt("mtype");
                }
                if (obj.has("isbind")) {
                    isbind = obj.getInt("isbind");
                }
                if (obj.has("timeFormat")) {
                    timeFormat = obj.getString("timeFormat");
                }
                if (obj.has("sleepTime")) {
                    sleepTime = obj.getString("sleepTime");
                }
                if (obj.has("adminacc")) {
                    admin = obj.getString("adminacc");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each row is turned into a Device, set as DeviceDBManager's current device and packed; with
     * several rows only the last packed string survives, and that device remains set in the
     * manager.
     */
    private String selectDataFromDevTable() {
        Cursor cur = getDataAccordingToDeviceid();
        String data = "";
        if (cur.moveToFirst()) {
            // Only the devName index is looked up once; the other column indexes are resolved
            // again on every row.
            int columnIndex_devName = cur.getColumnIndex("devName");
            String devName, birthDay, adminGrp, grade;
            int isbind;
            int modetype;
            do {
                devName = cur
                        .getString(columnIndex_devName);
                birthDay = cur.getString(cur
                        .getColumnIndex("birthday"));
                grade = cur.getString(cur
                        .getColumnIndex("grade"));
                modetype = cur.getInt(cur
                        .getColumnIndex("mtype"));
                isbind = cur.getInt(cur
                        .getColumnIndex("isbind"));
                adminGrp = cur.getString(cur
                        .getColumnIndex("adminacc"));
                String qr_code = cur.getString(cur.getColumnIndex("qr_code"));
                String img_r = cur.getString(cur.getColumnIndex("img_r"));
                String sex = cur.getString(cur.getColumnIndex("sex"));
                String timeFormat = cur.getString(cur.getColumnIndex("timeFormat"));
                String sleepTime = cur.getString(cur.getColumnIndex("sleepTime"));
                Device dev = new Device.Builder(context, deviceid)
                        .nameOfKid(devName).birthday(birthDay).grade(grade)
                        .modeType(modetype).isBind(isbind).admin(adminGrp)
                        .qrCode(qr_code)
                        .receipt(img_r).sex(sex).timeFormat(timeFormat)
                        .sleepTime(sleepTime).build();
                DeviceDBManager.getInstance(context).setDev(dev);
                data = DeviceDBManager.getInstance(context).packDeviceFile();
            } while (cur.moveToNext());
        }
        // The cursor opened by getDataAccordingToDeviceid is closed here, so that helper must only
        // be called from this method.
        cur.close();
        return data;
    }

    /**
     * Runs the devID query and records in insert whether any row matched, leaving the cursor open
     * for the caller.
     */
    private Cursor getDataAccordingToDeviceid() {
        Cursor cur = SQLiteDBHelper.getInstance(context).rawQuery(
                "select * from device_table where devID = ?",
                new String[]{deviceid});
        if (cur.getCount() > 0) {
            insert = false;
        } else {
            insert = true;
        }
        return cur;
    }

    public void setDataLocal(boolean b) {
        this.dataLocal = b;
    }

}

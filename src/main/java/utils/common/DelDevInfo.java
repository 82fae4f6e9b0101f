/*
 * Removes a deleted device's local traces: its icon file, its pedometer and device records, rows
 * in three SQL tables keyed by did, its timeline data, its geofences, and its stored receipt,
 * award and admin preferences. It then zeroes a per-user start value.
 */
package utils.common;

import android.content.Context;

import java.io.File;

import utils.db.DeviceDBManager;
import utils.db.Geofence;
import utils.db.PedometerDBManager;
import utils.db.SQLiteDBHelper;
import utils.db.TimeLineDBManager;

/**
 * 删除设备后触发
 *
 */
public class DelDevInfo {

    /**
     * @param DelDevId 设备Id
     */
    public static void del(Context context, String DelDevId) {

        LogUtils.e("--DelDevInfo", "删除信息");
        // Read before deletion because the start key built at the end combines this user with the
        // device id.
        String username = SPUtils.getAccountString(context, "_userI");
        // 删除设备的图标
        File f = new File(Config.imagePath + DelDevId);
        if (f.exists()) {
            boolean b = f.delete();
            LogUtils.e("delete ", String.valueOf(b));
        }
        // 删除该设备的计步器数据
        PedometerDBManager.getInstance(context).removeDbInfoByPid(DelDevId);
        // 删除该设备的数据
        DeviceDBManager.getInstance(context).delByDevID(DelDevId);
        // The id is pasted into SQL literals below, so single quotes are doubled first; an id a'b
        // becomes 'a''b'.
        String safeDevId = escapeSql(DelDevId);
        // 删除该设备的推送消息
        SQLiteDBHelper.getInstance(context).execSQL(
                "delete from pushmsg_table where did = '" + safeDevId + "';");
        // 删除该设备的远程监听消息
        SQLiteDBHelper.getInstance(context).execSQL(
                "delete from remote_monitor_msg_table where did = '" + safeDevId + "';");
        // 删除该设备的轨迹推送
        SQLiteDBHelper.getInstance(context).execSQL(
                "delete from loc_his_table where did = '" + safeDevId + "';");
        // 删除该设备的成长轨迹数据
        TimeLineDBManager.getInstance(context).clean(DelDevId, null);
        // 删除该设备的电子围栏数据
        Geofence.Builder builder = new Geofence.Builder(context);
        Geofence db = builder.build();
        // Here the id is passed as a bound argument, so no escaping is needed.
        db.delete("id_device=?", new String[] {
                DelDevId
        });
        // 删除保存该设备的奖励回执信息
        SPUtils.storeReceipt(context, Config.imagePrefix + DelDevId, "");
        SPUtils.storeAward(context, DelDevId, "");
        SPUtils.removeAdminInfo(context, DelDevId);
        // 设置启动时间
        SPUtils.put(context, "start_" + username + "_" + DelDevId, 0);
    }

    // 转义SQL字符串字面量中的单引号
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}

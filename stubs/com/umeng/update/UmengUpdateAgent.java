package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Umeng update service. The latest version is the one the system property "update.latest" names,
 * as "versionCode" or "versionCode:update log"; when it is newer than the app's versionCode, a check answers 0
 * with an UpdateResponse carrying that log, else 1 ("no update"). Without the setting nothing is newer.
 * showUpdateDialog shows the log with an update and an ignore button, which report 5 and 6 to the dialog listener.
 */
public class UmengUpdateAgent {
    private static final int HAS_UPDATE = 0;
    private static final int NO_UPDATE = 1;
    private static UmengUpdateListener updateListener;
    static UmengDialogButtonListener dialogListener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {}
    public static void setDefault() {}
    public static void setUpdateAutoPopup(boolean autoPopup) {}

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        dialogListener = listener;
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        context.startActivity(new Intent(context, UpdateDialogActivity.class).putExtra("log", response.updateLog)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void update(Context context) {
        String[] latest = System.getProperty("update.latest", "0").split(":", 2);
        UpdateResponse response = null;
        try {
            if (Integer.parseInt(latest[0]) > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode) {
                response = new UpdateResponse();
                response.updateLog = latest.length > 1 ? latest[1] : "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (updateListener != null) {
            updateListener.onUpdateReturned(response == null ? NO_UPDATE : HAS_UPDATE, response);
        }
    }

    public static void forceUpdate(Context context) {
        update(context);
    }
}

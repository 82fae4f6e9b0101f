package com.umeng.update;

import android.content.Context;

/** Stand-in for the Umeng update service: every check answers "no update", so no dialog is shown. */
public class UmengUpdateAgent {
    private static final int NO_UPDATE = 1;
    private static UmengUpdateListener updateListener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {}
    public static void setDefault() {}
    public static void setUpdateAutoPopup(boolean autoPopup) {}

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {}
    public static void showUpdateDialog(Context context, UpdateResponse response) {}

    public static void update(Context context) {
        if (updateListener != null) {
            updateListener.onUpdateReturned(NO_UPDATE, null);
        }
    }

    public static void forceUpdate(Context context) {
        update(context);
    }
}

/*
 * Receives the send and delivery results of outgoing SMS messages and passes them to an optional
 * listener. Results are only forwarded for the current device when a profile exists for it and
 * either the device counts as an AnHui telecom device or the profile's cmd is 0. Success is
 * decided by the broadcast's result code, not by the intent contents.
 */
package linktop.bw.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import linktop.bw.activity.BearApplication;

import utils.common.LogUtils;
import utils.common.PidJudgeUtils;
import utils.objects.ProfileBean;

public class SmsResultReceiver extends BroadcastReceiver {

    public interface OnSmsResult{
        void sendSmsResult(boolean result ,String action,Bundle bundle);
    }
    private OnSmsResult mOnSmsResult;
    public IntentFilter getIntentFilter(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_msm_send");
        intentFilter.addAction("action_msm_delivered");
        return intentFilter;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // getIntentFilter registers exactly these two actions, so this check only rejects intents
        // delivered by other means.
        if (action.equals("action_msm_send")
                || action.equals("action_msm_delivered"))
        {
            Bundle bundle = intent.getExtras();
            boolean isAnHuiTel = false;
            isAnHuiTel = PidJudgeUtils.isAnHuiTel(BearApplication.deviceId);
            int cmd = 0;
            ProfileBean currProfile = BearApplication.getInstance().getProfile(BearApplication.deviceId);
            // Without a stored profile for the current device the broadcast is dropped, and the
            // listener is not told.
            if (currProfile != null) {
                cmd = currProfile.getCmd();
            }else return;
            // Example: a non-AnHui device whose profile cmd is 2 returns here; cmd 0, or an AnHui
            // device with any cmd, goes on.
            if (!isAnHuiTel && cmd != 0) {
                return;
            }
            boolean sendSuc = false;

            // Result code set for this broadcast by whoever sent it; only Activity.RESULT_OK
            // counts as success, and every other code, such as an SMS error code, is reported as a
            // failure.
            int resultCode = getResultCode();
            switch (resultCode){
                case Activity.RESULT_OK:
                    sendSuc = true;
                    LogUtils.wtf("SmsResultReceiver","*SmsSuccess*" + action);
                    break;
                default:
                    LogUtils.wtf("SmsResultReceiver","*SmsFailer*");
                    break;
            }
            // The listener is set through setOnSendSmsResultListener; without one the result is
            // only logged.
            if(mOnSmsResult != null){
                mOnSmsResult.sendSmsResult(sendSuc,action,bundle );
            }
        }
    }
    public void setOnSendSmsResultListener(OnSmsResult onSmsResult){
        mOnSmsResult = onSmsResult;
    }
}

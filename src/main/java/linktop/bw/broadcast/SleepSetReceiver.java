/*
 * Relays the custom "SleepSetSuc" broadcast to its host activity, either refreshing the sleep mode
 * screen or re-checking the sleep setting on the device management screen; hosts of any other type
 * ignore it.
 */
package linktop.bw.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AppCompatActivity;

import linktop.bw.activity.DevManageActivity;
import linktop.bw.activity.SleepingModeActivity;

public class SleepSetReceiver extends BroadcastReceiver {
	
	private AppCompatActivity activity;
	
	public SleepSetReceiver(AppCompatActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(activity instanceof SleepingModeActivity){
			SleepingModeActivity sleepactivity = (SleepingModeActivity) activity;
			sleepactivity.updateMode();
		}else if(activity instanceof DevManageActivity){
			DevManageActivity manageactivity = (DevManageActivity) activity;
			manageactivity.isSetSleeping();
		}
	}
	public IntentFilter getFilter(){
		IntentFilter filter = new IntentFilter();
		// Plain custom action string; TimeTickReceiver sends an Intent with this same action after
		// a sleep setting times out.
		filter.addAction("SleepSetSuc");
		return filter;
	}
}

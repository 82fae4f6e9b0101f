/*
 * Relays a fixed set of app-local broadcast actions to MainActivity.detalAction, passing the
 * intent, its action and the flags true and false. getIntentFilter lists the seven actions it
 * handles, for use when registering the receiver.
 */
package linktop.bw.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import linktop.bw.activity.MainActivity;

public class MainReceiver extends BroadcastReceiver
{
	private MainActivity mainAc;
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// A receiver built with a null activity ignores every broadcast.
		if (mainAc != null) {
			mainAc.detalAction(intent, action, true, false);
		}
	}
	
	public MainReceiver(MainActivity mainAc){
		this.mainAc = mainAc;
	}
	
	public IntentFilter getIntentFilter()
	{

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("recordMessage");
		intentFilter.addAction("remote_monitor");
		intentFilter.addAction("listenerMsg");
		intentFilter.addAction("locMessage");
		intentFilter.addAction("systemMsg");
		intentFilter.addAction("action_msg_feedback");
		intentFilter.addAction("refresh_or_stop_record");
		return intentFilter;
	}
}

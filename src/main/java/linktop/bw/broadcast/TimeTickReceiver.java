/*
 * Once a minute, on the system TIME_TICK broadcast, checks every known device for a sleep-mode
 * setting that has stayed unconfirmed for 25 minutes or more. For such a device it shows a failure
 * notification, rewrites the stored record with time 0 so the warning fires only once, and
 * broadcasts "SleepSetSuc" so open sleep screens refresh. A single shared instance comes from
 * newInstance and is registered by init.
 */
package linktop.bw.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Date;

import linktop.bw.activity.BearApplication;

import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.common.NotificationUtil;
import utils.common.SPUtils;
import utils.db.DeviceDBManager;

public class TimeTickReceiver extends BroadcastReceiver {

	private static TimeTickReceiver timeTickReceiver;
	
	public static TimeTickReceiver newInstance() {
		if (timeTickReceiver == null) {
			timeTickReceiver = new TimeTickReceiver();
		}
		return timeTickReceiver;
	}
	public void init(Context context) {
		// Registers the static instance, not this, so newInstance must have run before init.
		IntentFilter filter = timeTickReceiver.getTimeTickFilter();
		context.registerReceiver(timeTickReceiver, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		ArrayList<String> pidList = DevListUtil.getInstance().pidList;
		// Falls back to the device list in the database when the in-memory list is empty.
		if (pidList.isEmpty()) {
			pidList = DeviceDBManager.getInstance(context).getDeviceList();
		}
		
		for(int i=0; i<pidList.size(); i++){
			String pid = pidList.get(i);
			
			boolean b = SPUtils.contains(context, "sleepsucc"+pid);
			LogUtils.e("---TimeTick", "b: "+b);
			if(b){
				String str = SPUtils.getSleepSucc(context, pid);
				// Stored value has the form "devid-isSuc-time"; for example "abc-false-5000" gives
				// devid "abc", isSuc "false" and time 5000 ms.
				String[] split = str.split("-");
				String devid = split[0];
				String isSuc = split[1];
				long curTime = Long.valueOf(split[2]);
				
				// A time of 0 marks a record already handled, which is how the reset below stops
				// repeat notifications.
				if("false".equals(isSuc) && curTime != 0){
					String nameOfkid = BearApplication.getInstance().getNameOfkid(context, devid);
					long endTiem = System.currentTimeMillis();
					
					//计算时间差
					Date curDate = new Date(curTime);  
					Date endDate = new Date(endTiem); 
					long diff = endDate.getTime() - curDate.getTime();
					LogUtils.e("---", "diff: "+diff);
					
					// 25*60*1000 = 1,500,000 ms, that is 25 minutes since the stored time.
					if(diff >= 25*60*1000){
						String title  = "设置休眠失败";
						String msg = nameOfkid+"("+devid+")"+"设置休眠失败，请重新设置";
						NotificationUtil.show(context, title, msg, null);
						SPUtils.storeSleepSucc(context, devid, "false", 0);
						context.sendBroadcast(new Intent("SleepSetSuc"));
					}
				}
			}
		}
		
		
		
	}
	public IntentFilter getTimeTickFilter() {
		IntentFilter TimeTickfilter = new IntentFilter();
		TimeTickfilter.addAction("android.intent.action.TIME_TICK");
		return TimeTickfilter;
	}

}

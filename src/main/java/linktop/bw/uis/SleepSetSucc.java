/*
 * Posts a status-bar notice confirming a sleep-time setting, but only when the sleep mode stored
 * for a device carries a token equal to the one received. It then marks success for that device
 * and broadcasts an intent so that listeners can react.
 */
package linktop.bw.uis;

import android.content.Context;
import android.content.Intent;

import linktop.bw.activity.BearApplication;

import utils.common.NotificationUtil;
import utils.common.SPUtils;

public class SleepSetSucc {

	private static  SleepSetSucc sleepSetSucc;
	
	/**
	 * Creates the shared instance lazily on the first call; later calls return that same object.
	 */
	public static SleepSetSucc newInstance(){
		if(sleepSetSucc==null){
			sleepSetSucc=new SleepSetSucc();
		}
		return sleepSetSucc;
	}
	

	/***
	 * 设置睡眠时间---状态栏显示
	 * @param context
	 * @param pid
	 * @param smsToken
	 */
	public void show(Context context,String pid,String smsToken) {
		String sleepMode = SPUtils.getSleepMode(context, pid);
				
		// Values of two characters or fewer count as unset, and nothing happens.
		if(sleepMode.length()>2){
			
			// Fields are read by position, so "2-21:30-x-06:30-77" gives mode 2, inTime 21:30, day
			// marker x, outTime 06:30 and token 77.
			String[] split = sleepMode.split("-");
			Integer mode = Integer.valueOf(split[0]);
			String inTime = split[1];
			String isToday = split[2];
			String outTime = split[3];
			String token = split[4];
			if(smsToken.equals(token)){
				String kidName = BearApplication.getInstance().getNameOfkid(context,pid);
				String daishu="";
				// Mode 2 joins inTime, a dash, the day marker and outTime, so the example reads
				// "21:30-x06:30". Mode 1 uses a fixed label, and any other mode uses a fixed 22:00
				// to 06:00 text.
				if(mode==2){
					daishu=inTime+"-"+isToday+outTime;
				}else if(mode==1){
					daishu="从不休眠";
				}else{
					daishu="22:00-次日06:00";
				}
				String tTitle="设置休眠成功";
				String tTest ="您已将【"+kidName+"】"+"("+pid+")"+"的休眠时间修改为："+daishu;
				NotificationUtil.show(context, tTitle,tTest, null);
				SPUtils.storeSleepSucc(context, pid, "true", 0L);
				Intent intent =new  Intent("SleepSetSuc"); 
				context.sendBroadcast(intent);
			}
		}
		
	}
	

}

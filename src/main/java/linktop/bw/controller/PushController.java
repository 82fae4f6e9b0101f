/*
 * Turns incoming push payloads about a watched device into either an in-app broadcast or a system
 * notification. The payloads are location reports, recordings, listening results and system
 * alerts. Each entry point (both showMsg overloads, reflashTimeLine and showSysMsg) first calls
 * isRunningForeground and compares the payload's device id with BearApplication.deviceId. A
 * package-scoped broadcast is sent only when the app is in front and the payload concerns that
 * same device. Otherwise an Intent for MainActivity or LogsSysMapsActivity is packed and passed to
 * a notification builder, which reads the voice and vibrate settings, uses the notification ID as
 * the PendingIntent request code, and posts an auto-cancelling notice. searchAdr separately
 * reverse-geocodes a point into address text.
 */
package linktop.bw.controller;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.example.kidproject.R;

import java.io.Serializable;
import java.util.List;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.LogsSysMapsActivity;
import linktop.bw.activity.MainActivity;
import linktop.bw.fragment.InteractiveFragment;

import utils.common.LogUtils;
import utils.common.NotifyUtils;
import utils.common.SPUtils;
import utils.objects.LocBean;
import utils.objects.PushMsgBRObject;
import utils.objects.TimeLineBean;

/**
 * Implements GeoInterface only through searchAdr. The routing methods share state only through the
 * static BearApplication.deviceId and InteractiveFragment.needReFresh.
 */
public class PushController implements GeoInterface
{
    private String context_str = null;
    /**
     * These are base offsets for notification IDs. Each is added to the hash of a device id, so
     * one device gets a separate slot per message kind, and a repeat of the same kind replaces the
     * earlier notice. Example: an id hashing to 1000 gets 1014 for an SOS recording and 1016 for a
     * hello recording. The int addition wraps on overflow.
     */
    public static final int sysNotifyID = 12;
    public static final int locNotifyID = 13;
    public static final int sosNotifyID = 14;
    public static final int recNotifyID = 15;
    public static final int heloNotifyID = 16;
    public static final int loc_Notify = 17;
    
    public String getContext_str()
    {
        return context_str;
    }

    public void setContext_str(String context_str)
    {
        this.context_str = context_str;
    }

    /**
     * Routes one location report. BearApplication.deviceId must be non-null, since equals is
     * called on it. If the app is in front and the report is for the device it currently shows, a
     * locMessage broadcast carries the bean and needMap. In every other case a MainActivity tap
     * intent is built and posted through the private showLocNotification.
     */
    void showMsg(LocBean locbean, Context context,boolean needMap)
    {
    	boolean issame = BearApplication.deviceId.equals(locbean.getDeviceid());
    	boolean isForeground = isRunningForeground(context);
    	if(isForeground){
	    	if(issame){
	    		Intent intent = new Intent();
	            intent.putExtra("data", (Serializable) locbean);
	            intent.putExtra("needmap", needMap);
	    		intent.setAction("locMessage");
	    		// setPackage limits delivery to receivers inside this app's own package.
	    		intent.setPackage(context.getPackageName());
	    		context.sendBroadcast(intent);
	    	}else{
	    		// The foreground variant also puts pid and isForeground at the top level. The
	    		// background branch below never sets isForeground, and its pid arrives only
	    		// through the bundle.
	    		Intent resultIntent = new Intent();
	    		resultIntent.setClass(context, MainActivity.class);
	    		Bundle bundle = new Bundle();
	    		bundle.putSerializable("data",  (Serializable) locbean);
	    		bundle.putBoolean("needmap", needMap);
	    		bundle.putBoolean("notify", true);
	    		bundle.putString("pid", locbean.getDeviceid());
	    		resultIntent.putExtra("notify", true);
	    		resultIntent.putExtra("pid", locbean.getDeviceid());
	    		resultIntent.putExtra("isForeground", isForeground);
	    		resultIntent.setAction("locMessage");
	    		// putExtras copies the bundle's entries into the intent's extras, so data,
	    		// needmap, notify and pid all end up as top-level extras.
	    		resultIntent.putExtras(bundle);
	    		
	    		showLocNotification(context, locbean, resultIntent);
	    	}
    	}else{
    		Intent resultIntent = new Intent();
    		resultIntent.setClass(context, MainActivity.class);
    		Bundle bundle = new Bundle();
    		bundle.putSerializable("data",  (Serializable) locbean);
    		bundle.putBoolean("needmap", needMap);
    		bundle.putBoolean("notify", true);
    		bundle.putString("pid", locbean.getDeviceid());
    		resultIntent.putExtra("notify", true);
    		resultIntent.setAction("locMessage");
    		resultIntent.putExtras(bundle);

    		showLocNotification(context, locbean, resultIntent);
    	}
    }
    
    /**
     * Posts the location notice for a bean. Voice and vibrate come from the per-account settings
     * keyed by the stored _userI account, after NotifyUtils.notify runs. The wording depends on
     * cmd. The address is concatenated as is, so a null address or kid name shows as the text
     * null.
     */
    @SuppressWarnings("deprecation")
	private void showLocNotification(Context context, LocBean locbean, Intent intent) {
    	String account  = SPUtils.getAccountString(context, "_userI");
    	NotifyUtils.notify(context);
	    boolean isVibrate = SPUtils.getSysSetting(context, account, "vibrate");
        boolean isVoice = SPUtils.getSysSetting(context, account, "voice");
	    
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		String name = BearApplication.getInstance().getNameOfkid(context, locbean.getDeviceid());
		String title = null;
		String strcontext = null;
		String cmd = locbean.getCmd();
		// Calling equals on the literal keeps a null cmd from throwing. A null or unknown cmd
		// lands in the final else branch with the generic wording.
		if ("record_loc".equals(cmd)) {
			title = "录音位置信息";
			strcontext = "您的" + name + "录音时的位置:" + locbean.address;
		} else if ("normal_loc".equals(cmd)) {
			title = "定位提示";
			strcontext = "您的" + name + "上报位置:" + locbean.address;
		} else if ("urgent_loc".equals(cmd)) {
			title = "紧急定位";
			strcontext = "您的" + name + "位置为:" +  locbean.address;
		} else {
			title = "定位消息";
			strcontext = "您的" + name + "位置信息" + locbean.address;
		}
		// Gives one slot per device, so a later location notice for the same device replaces the
		// earlier one. Example: an id hashing to 500 gives 517. getDeviceid must be non-null here.
		int mNotificationId = loc_Notify + locbean.getDeviceid().hashCode();
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(strcontext);
		// The request code equals the notification ID, so each device keeps its own PendingIntent.
		// FLAG_UPDATE_CURRENT swaps in the newest extras, and FLAG_ONE_SHOT lets the tap fire
		// once.
		PendingIntent resultPendingIntent  = PendingIntent.getActivity(context, mNotificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		
		mBuilder.setContentIntent(resultPendingIntent);
		
    	NotificationManager mNotifyMgr = 
		        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = mBuilder.build();
		// When neither setting is on, defaults stay as built, so no default sound or vibration is
		// added.
		if (isVoice && isVibrate) {  // 声音加震动
			notification.defaults = Notification.DEFAULT_ALL;
		} else if (isVibrate) {    // 震动
			notification.defaults = Notification.DEFAULT_VIBRATE;
		} else if (isVoice) {    // 声音
			notification.defaults = Notification.DEFAULT_SOUND;
		}

		// FLAG_AUTO_CANCEL removes the notice once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotifyMgr.notify(mNotificationId, notification);
	}
    
    /**
     * 录音通知
     * @param searchFn
     * @param context
     */
    void showMsg(PushMsgBRObject searchFn,Context context)
    {
    	// Follows the same routing as the location overload. A recordMessage broadcast goes out
    	// when the app is in front and the message concerns the current device; otherwise
    	// showNotifyRec builds the notice.
    	boolean issame = BearApplication.deviceId.equals(searchFn.getPid());
    	boolean isForeground = isRunningForeground(context);
    	if(isForeground){
	    	if(issame){
	    		Intent intent = new Intent();
	            intent.putExtra("data", (Serializable) searchFn);
	    		intent.setAction("recordMessage");
	    		intent.setPackage(context.getPackageName());
	    		context.sendBroadcast(intent);
	    	}else{
	    		showNotifyRec(searchFn, context,isForeground);
	    	}
    	}else{
    		// Only the background path raises this static flag; the foreground paths leave it
    		// unchanged.
    		InteractiveFragment.needReFresh = true;
    		showNotifyRec(searchFn, context,isForeground);
    	}
    }

	/**
	 * 录音通知
	 * @param searchFn 
	 * @param isForeground 
	 */
	private void showNotifyRec(PushMsgBRObject searchFn, Context context, boolean isForeground)
	{
		// Both branches target MainActivity with action recordMessage and the same bundle. Only
		// the foreground branch adds top-level pid and isForeground extras.
		String name = BearApplication.getInstance().getNameOfkid(context, searchFn.getPid());
		Intent resultIntent = new Intent();
		if(!isForeground){
			resultIntent.setClass(context, MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("pid", searchFn.getPid());
			bundle.putSerializable("data", (Serializable) searchFn);
			bundle.putBoolean("notify", true);
			resultIntent.putExtra("notify", true);
			resultIntent.setAction("recordMessage");
			resultIntent.putExtras(bundle);
		}else{
			resultIntent.setClass(context, MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("pid", searchFn.getPid());
			bundle.putSerializable("data", (Serializable) searchFn);
			bundle.putBoolean("notify", true);
			resultIntent.putExtra("pid", searchFn.getPid());
			resultIntent.putExtra("isForeground", isForeground);
			resultIntent.putExtra("notify", true);
			resultIntent.setAction("recordMessage");
			resultIntent.putExtras(bundle);
		}
		// PushCb.valueOf throws IllegalArgumentException when cmd names no constant and
		// NullPointerException when cmd is null. The payload must therefore carry a known command
		// name.
		PushCb pushcb = PushCb.valueOf(searchFn.getCmd());
		
		// Only sos_record and hello_record post a notice; any other constant falls to default and
		// shows nothing. Each kind adds its own base to the pid hash, so an SOS notice and a hello
		// notice for one device do not replace each other.
		switch (pushcb) {
			case  sos_record:
				showRecordKindNotification(context,searchFn.getPid(), "SOS录音提醒", "您的"+name+"发来紧急求救录音，建议您立即收听", resultIntent,sosNotifyID+searchFn.getPid().hashCode());
				break;
			case hello_record:
				showRecordKindNotification(context,searchFn.getPid(), "录音提醒", "您的"+name+"发来一段最新录音", resultIntent,heloNotifyID+searchFn.getPid().hashCode());
				break;
			default:
				break;
		}
	}

    /**
     * 显示录音类通知
     * @param context
     * @param devID
     * @param title
     * @param strcontext
     * @param intent 
     * @param notifyid 
     */
    void showRecordKindNotification(Context context,String devID,String title,String strcontext, Intent intent, int notifyid)
	{
		// Shared builder for recording-style notices, also used by reflashTimeLine. Voice and
		// vibrate come from the per-account settings, as in the private location builder. The
		// caller's notifyid serves as both the request code and the notification ID, so choosing
		// it decides which notices replace each other.
		LogUtils.wtf("showSysNotification", "strcontext:"+strcontext);
		String account  = SPUtils.getAccountString(context, "_userI");
        boolean isVibrate = SPUtils.getSysSetting(context, account, "vibrate");
        boolean isVoice = SPUtils.getSysSetting(context, account, "voice");
		
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
        		.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(strcontext);

	    PendingIntent resultPendingIntent  = PendingIntent.getActivity(context,notifyid, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    	mBuilder.setContentIntent(resultPendingIntent);

		int mNotificationId = notifyid;

		NotificationManager mNotifyMgr = 
			        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification notification = mBuilder.build();
		if (isVoice && isVibrate) {  // 声音加震动
			notification.defaults = Notification.DEFAULT_ALL;
		} else if (isVibrate) {    // 震动
			notification.defaults = Notification.DEFAULT_VIBRATE;
		} else if (isVoice) {    // 声音
			notification.defaults = Notification.DEFAULT_SOUND;
		}

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotifyMgr.notify(mNotificationId, notification);
	}
    
    /**
     * 
     * @param devID 
     * @param bean 位置信息
     * @param fn 
     * @param des 
     * @param title 
     * @param context
     */
    void showLocNotification(Context context,String devID,LocBean bean ,String fn, String des, String title,int mNotificationId)
	{
		// This variant reads the global flags through SPUtils.getisVibrate and getisVoice instead
		// of per-account settings. It builds its own MainActivity intent instead of taking one
		// from the caller.
		LogUtils.wtf("showLocNotification:"+fn, "strcontext:"+bean);
		
		boolean isVibrate = SPUtils.getisVibrate(context);
		boolean isVoice = SPUtils.getisVoice(context);
		
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
        		.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(des);

		Intent intent = new Intent(context.getApplicationContext(),MainActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity context such as a
		// receiver's.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		intent.putExtra("to", "constant");
		intent.putExtra("how", "reflashactivity");
		// bean is optional; when it is null, the extra is simply absent.
		if(bean!=null)
		{
			intent.putExtra("bean", bean);
		}
		if(!"".equals(fn)||fn!=null)
		{
			intent.putExtra("fn", fn);
		}
		// Unlike the other builders, this one passes FLAG_ONE_SHOT alone. A still-pending
		// PendingIntent with the same request code and an equal intent therefore keeps its earlier
		// extras.
		PendingIntent pending = PendingIntent.getActivity(context, mNotificationId, intent, PendingIntent.FLAG_ONE_SHOT);
		mBuilder.setContentIntent(pending);
		
		NotificationManager mNotifyMgr = 
		        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = mBuilder.build();
		if (isVoice && isVibrate) {
			notification.defaults = Notification.DEFAULT_ALL;
		} else if (isVibrate) {
			notification.defaults = Notification.DEFAULT_VIBRATE;
		} else if (isVoice) {
			notification.defaults = Notification.DEFAULT_SOUND;
		}

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotifyMgr.notify(mNotificationId, notification);
	}
    
    /**
     * Finds this app's process by matching processName exactly to the package name. It returns
     * true only when that process's importance is exactly 100; any other importance, or no
     * matching process, returns false. The loop stops at the first match.
     */
    public boolean isRunningForeground(Context context)
    {    
    	ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);    
    	
    	List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();    
		boolean result=false;    
		
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {    
		    if (appProcess.processName.equals(context.getPackageName())) {    
				if (appProcess.importance == 100) {    
				    LogUtils.e("前台", appProcess.processName);    
				    result=true;    
				}
				else {    
				    LogUtils.e("后台", appProcess.processName);    
				}    
				break;    
		    }    
		}    
		return result;    
	} 
    
    /**
     * Routes an environment-listening result. In the foreground for the current device, a
     * listenerMsg broadcast carries data and pid. Otherwise a MainActivity intent is posted
     * through showRecordKindNotification under recNotifyID plus the pid hash, so pid must be
     * non-null on those paths. The background path also raises InteractiveFragment.needReFresh.
     */
    public void reflashTimeLine(String pid,TimeLineBean tlb,Context context){
    	boolean issame = BearApplication.deviceId.equals(pid);
		boolean isForeground = isRunningForeground(context);
		LogUtils.wtf("  --------isForeground:"+isForeground +"-------:", "********issame:"+issame+"**********");
		if(isForeground){
			if(issame){
				Intent resultIntent = new Intent();
				resultIntent.putExtra("data", (Serializable) tlb);
				resultIntent.putExtra("pid", pid);
				resultIntent.setAction("listenerMsg");
				resultIntent.setPackage(context.getPackageName());
				context.sendBroadcast(resultIntent);
			}else{
				String name = BearApplication.getInstance().getNameOfkid(context, pid);
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("data",  (Serializable) tlb);
				bundle.putString("pid", pid);
				bundle.putBoolean("notify", true);
				
				resultIntent.putExtra("pid", pid);
				resultIntent.setAction("listenerMsg");
				resultIntent.putExtra("notify", true);
				resultIntent.putExtra("isForeground", isForeground);
				resultIntent.setClass(context, MainActivity.class);
				resultIntent.putExtras(bundle);
				showRecordKindNotification(context, pid,"环境监听",name + "的环境监听成功，建议您立即收听", resultIntent,recNotifyID+pid.hashCode());
			}
		}else{
			InteractiveFragment.needReFresh = true;
			String name = BearApplication.getInstance().getNameOfkid(context, pid);
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", (Serializable) tlb);
			bundle.putString("pid", pid);
			bundle.putBoolean("notify", true);
			
			resultIntent.setAction("listenerMsg");
			resultIntent.putExtra("notify", true);
			resultIntent.setClass(context, MainActivity.class);
			resultIntent.putExtras(bundle);
			showRecordKindNotification(context, pid,"环境监听",name + "的环境监听成功，建议您立即收听", resultIntent,recNotifyID+pid.hashCode());
		}
    }

	/**
	 * Routes a system message tied to a location. The broadcast path passes bean, title, des and
	 * pid unchanged. The notification paths copy the bean's latitude, longitude, range, source and
	 * timestamp into plain extras for LogsSysMapsActivity, so locBean must be non-null there. The
	 * notice is posted through initNotification under sysNotifyID plus the pid hash.
	 */
	public void showSysMsg(String pid, LocBean locBean,String pMsgTitle, String des,Context context) {
		boolean issame = BearApplication.deviceId.equals(pid);
		boolean isForeground = isRunningForeground(context);
		if(isForeground){
			if(issame){
				Intent resultIntent = new Intent();
				resultIntent.putExtra("data", (Serializable) locBean);
				resultIntent.putExtra("title", pMsgTitle);
				resultIntent.putExtra("des", des);
				resultIntent.putExtra("pid", pid);
				resultIntent.setAction("systemMsg");
				resultIntent.setPackage(context.getPackageName());
				context.sendBroadcast(resultIntent);
			}else{
				Intent resultIntent = new Intent();
				String name = BearApplication.getInstance().getNameOfkid(context, pid);
				// Replaces every occurrence of the literal 宝贝 in des with the kid's name, for the
				// visible text only. The intent's message extra keeps des unchanged. des must be
				// non-null, and a null name becomes the text null.
				String DES = des.replace("宝贝", ""+name);
				boolean newF = true;
				if(newF){
					resultIntent.putExtra("lat", locBean.getLatitude());
					resultIntent.putExtra("lng", locBean.getLongitude());
					resultIntent.putExtra("radius", locBean.getRange());
					resultIntent.putExtra("from", locBean.getFrom());
					resultIntent.putExtra("time", locBean.getTimestamp());
					resultIntent.putExtra("title", pMsgTitle);
					resultIntent.putExtra("message", des);
					resultIntent.setClass(context, LogsSysMapsActivity.class);
				}else{
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", (Serializable) locBean);
					bundle.putString("title", pMsgTitle);
					bundle.putString("des", des);
					bundle.putString("pid", pid);
					resultIntent.putExtra("pid", pid);
					resultIntent.setAction("systemMsg");
					
					resultIntent.setClass(context, MainActivity.class);
					
					bundle.putBoolean("notify", true);
					resultIntent.putExtra("notify", true);
					
					resultIntent.putExtra("isForeground", isForeground);
					resultIntent.putExtras(bundle);
				}
				initNotification(context,pMsgTitle,DES,resultIntent,sysNotifyID+pid.hashCode());
			}
		}else{
			Intent resultIntent = new Intent();
			String name = BearApplication.getInstance().getNameOfkid(context, pid);
			String DES = des.replace("宝贝", ""+name);
			boolean newF = true;
			if(newF){
				resultIntent.putExtra("lat", locBean.getLatitude());
				resultIntent.putExtra("lng", locBean.getLongitude());
				resultIntent.putExtra("radius", locBean.getRange());
				resultIntent.putExtra("from", locBean.getFrom());
				resultIntent.putExtra("time", locBean.getTimestamp());
				resultIntent.putExtra("title", pMsgTitle);
				resultIntent.putExtra("message", des);
				resultIntent.setClass(context, LogsSysMapsActivity.class);
			}else{
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", (Serializable) locBean);
				bundle.putString("title", pMsgTitle);
				bundle.putString("des", des);
				bundle.putString("pid", pid);
				resultIntent.setAction("systemMsg");
				
				resultIntent.setClass(context, MainActivity.class);
				
				bundle.putBoolean("notify", true);
				resultIntent.putExtra("notify", true);
				resultIntent.putExtras(bundle);
			}
			initNotification(context,pMsgTitle,DES,resultIntent,sysNotifyID+pid.hashCode());
		}
	}

	/**
	 * Posts a system-message notice using the global voice and vibrate flags. notifyID serves as
	 * both the request code and the notification ID. FLAG_UPDATE_CURRENT makes a repeat message
	 * for the same device carry the newest coordinates into the tap intent.
	 */
	@SuppressWarnings("deprecation")
	private void initNotification(Context context,String title,String dec, Intent resultIntent,int notifyID) {
		boolean isVibrate = SPUtils.getisVibrate(context);
	    boolean isVoice = SPUtils.getisVoice(context);
		
	    NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(context)
	    		.setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle(title)
		        .setContentText(dec);
	    // Wraps the given intent so it is launched when the notification is tapped
	    PendingIntent resultPendingIntent  = PendingIntent.getActivity(context,notifyID, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
	    mBuilder.setContentIntent(resultPendingIntent);
		
	    // Sets an ID for the notification
	    int mNotificationId = notifyID;
	    // Gets an instance of the NotificationManager service
	    NotificationManager mNotifyMgr = 
		        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    
	    Notification notification = mBuilder.build();
	    
	    if (isVoice && isVibrate) {  // 声音加震动
			notification.defaults = Notification.DEFAULT_ALL;
		} else if (isVibrate) {    // 震动
			notification.defaults = Notification.DEFAULT_VIBRATE;
		} else if (isVoice) {    // 声音
			notification.defaults = Notification.DEFAULT_SOUND;
		}
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    mNotifyMgr.notify(mNotificationId, notification);
	}
	
	/**
	 * Asks the geocoder for the address around llpoint within a 50f radius, using the AMAP
	 * coordinate type, and returns its formatted text. A null result or any exception yields null,
	 * so callers must handle a null address.
	 */
	@Override
	public String searchAdr(GeocodeSearch geocodeSearch, LatLonPoint llpoint) 
	{
		RegeocodeQuery rgq = new RegeocodeQuery(llpoint, 50f, GeocodeSearch.AMAP);

		try
		{
			RegeocodeAddress address = geocodeSearch.getFromLocation(rgq);
			if (address != null)
			{
				return address.getFormatAddress();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}

/*
 * Persists app and per-device settings in Android SharedPreferences. Most accessors build a key by
 * joining a fixed prefix or suffix with a device id, pid or account name. They then call put or
 * get, which pick the typed setter or getter from the runtime type of the value or default and use
 * the save_data file. Push tokens live in a separate file per pid, named pid + "_token_list", and
 * push callback flags live in the PUSH_TOKEN file. Writes go through
 * SharedPreferencesCompat.apply, which prefers the asynchronous Editor.apply and otherwise
 * commits.
 */
package utils.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Map;

import utils.objects.LocBean;

public class SPUtils {
    public SPUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public final static String LOCATION_LAT = "location_lat";
    public final static String LOCATION_LON = "location_lon";
    /**
     * Appended to an account name by storeSysSetting and getSysSetting to form the vibrate and
     * voice flag keys.
     */
    public static final String VIBRATE = "vibrate";
	public static final String VOICE = "voice";
	private static final String DEVICE_FILE = "deviceFile";
	private static final String IMGURI_PREFIX = "imguri";
	private static final String ACCOUNT_FILE = "account";
	/**
	 * Passed as account_name to getAccountString, so the current account is read from key
	 * "account" + USER.
	 */
	public static final String USER = "_userI";
	public static final String PSW = "_passW";
	public static final String TIMEFORMAT = "timeFormat";
	public static final String SLEEPMODE = "sleepmode";
	public static final String SLEEPSUCC = "sleepsucc";
	public static final String LOCINFO = "saveLoc";
	public static final String ISLOGIN = "isNewLogin";
	public static final String ISFIRST = "isNewFirst_1";
	public static final String GUIDE_QR = "guide_qr_";
	public static final String GUIDE_PAGER = "guide_";
	/** token **/
	/**
	 * 保存在手机里面的文件名
	 */
	public static final String mPreferenceName = "save_data";
	/**
	 * Suffix of the per-pid token file name, built as pid + "_" + mPreferenceToken. STORE_DAY is a
	 * key inside that file holding the day of month on which the tokens were saved.
	 */
	public static final String mPreferenceToken = "token_list";
	public static final String STORE_DAY = "day";
	/**
	 * Name of the separate file used only by putPushCB and getPushCB.
	 */
	public static final String mPreferencePushToken = "PUSH_TOKEN";

	public static final String TRAJECTORY = "trajectory";
	public static final String USER_ICON_INDEX = "user_icon_index_";

	/**
	 * 存储设备的位置信息
	 * @param context
	 * @param device_id
	 * @param locbean
	 */
	public static void storeLocINFO(Context context,String device_id, LocBean locbean){
		// Stored as "latitude:longitude" text. getLocINFO returns that string unparsed, or null
		// when nothing was stored for the device.
		put(context, LOCINFO + device_id, locbean.getLatitude()+":"+locbean.getLongitude());
	}

	public static String getLocINFO(Context context,String device_id){
		return context.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE).getString(LOCINFO + device_id, null);
	}

	/**
	 * 存储设备码后面的文件
	 * @param context
	 * @param device_id
	 * @param file
	 */
	public static void storeDeviceFile(Context context,String device_id,String file){
		put(context, DEVICE_FILE + device_id, file);
	}

	public static String getDeviceFile(Context context,String device_id){
		return (String) get(context, DEVICE_FILE + device_id, "");
	}

	/**
	 * 存储每个设备对应图片的地址
	 * @param context
	 * @param device_id
	 * @param uriString
	 */
	public static void storeImgUriString(Context context,String device_id,String uriString){
		put(context, IMGURI_PREFIX + device_id, uriString);
	}

	public static String getImgUriString(Context context,String device_id){
		return (String) get(context, IMGURI_PREFIX + device_id, "");
	}

	/**
	 * 存储帐号
	 * @param context
	 * @param account_name
	 * @param account
	 */
	public static void storeAccountString(Context context,String account_name,String account){
		put(context, ACCOUNT_FILE + account_name, account);
	}

	public static String getAccountString(Context context,String account_name){
		return (String) get(context, ACCOUNT_FILE + account_name, "");
	}

	/**
	 * 保存是否发送步数给手表，默认true
	 * @param context
	 * @param pid
	 * @param isSendToWatch
	 */
	public static void setSendToWatch(Context context,String pid,boolean isSendToWatch){
		put(context, "send_to_watch_" + pid, isSendToWatch);
	}

	public static boolean isSendToWatch(Context context,String pid){
		// Reads true when the key is absent, so sending is on until it is stored as false.
		return (Boolean) get(context, "send_to_watch_" + pid, true);
	}

	/**
	 * 存储奖励信息 (目标类型，目标值,步数)
	 * @param context
	 * @param pid
	 * @param target
	 * @param tot
	 * @param cur
	 */
	public static void setAwardInfo(Context context,String pid,String target,float tot,float cur){
		put(context, "award_info_target_" + pid, target);
		// The float arguments autobox to Float, so put stores them with putFloat and getAwardInfo
		// must read them with a Float default.
		put(context, "award_info_tot_" + pid, tot);
		put(context, "award_info_cur_" + pid, cur);
	}

	public static Object[] getAwardInfo(Context context,String pid){
		// Returns the target String, then the total and current Floats, in that order. Missing
		// entries give "", 0f and 0f.
		Object[] obj = {
				get(context, "award_info_target_" + pid, ""),
				get(context, "award_info_tot_" + pid, 0f),
				get(context, "award_info_cur_" + pid, 0f)
		};
		return obj;
	}

	/**
	 * 保存屏幕相关的数值
	 *
	 * @param context
	 * @param screenKy
	 */
	public static void saveScreenKy(Context context, int screenKy){
		put(context, "wtf", screenKy);
	}

	public static Integer getScreenKy(Context context){
		// Defaults to 1 when nothing has been saved.
		return (Integer) get(context, "wtf", 1);
	}

	/**
	 * 保存分辨率是否大于720
	 * @param context
	 * @param is720
	 */
	public static void setIsBig720(Context context,boolean is720){
		put(context, "isBig720", is720);
	}

	public static boolean isBig720(Context context){
		return (Boolean) get(context, "isBig720", false);
	}

	/**
	 * 保存APP的消息设置状态
	 * @param context
	 * @param username
	 * @param type			震动还是声音
	 * @param value
	 */
	public static void storeSysSetting(Context context,String username,String type,boolean value){
		put(context, username + type, value);
	}

	public static boolean getSysSetting(Context context,String username,String type){
		// The key is the user name directly followed by type, for example the account name plus
		// "vibrate". Absent settings read as true.
		return (Boolean) get(context, username + type, true);
	}

	/**
	 * 保存时间格式
	 * @param context
	 * @param devid
	 * @param time
	 */
	public static void storeTimeFormat(Context context,String devid,int time){
		put(context, TIMEFORMAT + devid, time);
	}

	public static int getTimeFormat(Context context,String devid){
		return (Integer) get(context, TIMEFORMAT + devid, 0);
	}

	/**
	 * 睡眠开关：以"-"拼接保存各项设置
	 * @param context
	 * @param devid
	 * @param mode
	 * @param inTime
	 * @param isToday
	 * @param outTime
	 * @param tk
	 */
	public static void storeSleepMode(Context context,String devid,int mode,String inTime,String isToday,String outTime,String tk){
		// Five fields joined by '-': mode, inTime, isToday, outTime, tk. A field that itself
		// contains '-' adds extra parts for anyone splitting the string.
		put(context, SLEEPMODE + devid, mode+"-"+inTime+"-"+isToday+"-"+outTime+"-"+tk);
	}

	public static String getSleepMode(Context context,String devid){
		// Returns just "0" when unset, a single field instead of the five that storeSleepMode
		// writes.
		return (String) get(context, SLEEPMODE + devid, "0");
	}

	/**
	 * 保存睡眠状态
	 * @param context
	 * @param devid
	 * @param isSuc
	 * @param curTime
	 */
	public static void storeSleepSucc(Context context,String devid,String isSuc,long curTime){
		// Three '-' separated fields: devid, isSuc, curTime. The default in getSleepSucc,
		// "0-false-0", follows the same layout.
		put(context,SLEEPSUCC + devid, devid+"-"+isSuc+"-"+curTime);
	}

	public static String getSleepSucc(Context context,String devid){
		return (String) get(context, SLEEPSUCC + devid, "0-false-0");
	}

	/**
	 * 保存拉取log的请求id
	 * @param context
	 * @param id
	 */
	public void storeLogsRequestId(Context context,int id){
		put(context, "logid", id);
	}

	public int getLogsReqId(Context context){
		return (Integer) get(context, "logid", 0);
	}

	/**
	 * 保存支付的凭证
	 * @param context
	 * @param keyname
	 * @param receipt
	 */
	public static void storeReceipt(Context context,String keyname,String receipt){
		put(context, keyname, receipt);
	}

	public static String getReceipt(Context context,String keyname){
		// Reads the file directly with a null default, so an unknown key gives null rather than
		// "".
		return context.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE).getString(keyname, null);
	}

	/**
	 * 保存当前选择的设备ID
	 * @param context
	 * @param username
	 * @param did
	 */
	public static void storeCurrentDeviceId(Context context,String username, String did){
		put(context, "currentDevice" + username, did);
	}

	public static String getCurrentDeviceId(Context context,String username){
		return (String) get(context, "currentDevice" + username, "");
	}


	/**
	 * 设备码对应的SIM卡卡号
	 * @param context
	 * @param pid
	 */
	public String getCurrentDeviceSimCode(Context context,String pid){
		return (String) get(context, "simcode" + pid, "");
	}

	public static void StoreDeviceSimCode(Context context,String pid,String code){
		// The key is "simcode" + pid, the same key that getCurrentDeviceSimCode reads.
		put(context,"simcode" + pid, code);
	}

	/**
	 * 存储奖励信息
	 * @param context
	 * @param pid
	 * @param ken
	 */
	public static void storeAward(Context context,String pid,String ken){
		put(context, pid + "aw", ken);
	}

	public String getAward(Context context,String pid){
		return (String) get(context, pid + "aw", "");
	}

	/**
	 * 是否绑定设备成功
	 * @param context
	 */
	public void storeIsBinding(Context context,String mac, boolean bindState) {
		put(context, mac, bindState);
	}

	public boolean isBinding(Context context,String mac) {
		return (Boolean) get(context, mac, false);
	}

	/**
	 * 是否是管理员
	 * @param pid
	 * @return
	 */
	public boolean setIsAdmin(Context context,String pid,boolean bool) {
		// Reads the stored admin flag for pid, returning bool when the key is absent.
		return (Boolean) get(context, "admin" + pid, bool);
	}

	/**
	 * 是否是管理员
	 * @param context
	 * @param pid
	 * @return
	 */
	public static boolean isAdmin(Context context,String pid) {
		// Defaults to true when unset. After removeAdminInfo deletes the key, this reads true
		// again.
		return (Boolean) get(context, "admin" + pid, true);
	}

	public static void removeAdminInfo(Context context,String pid){
		remove(context, "admin" + pid);
	}

	/**
	 * 设置当前连接hostnumber
	 */
	public static void setWhichHost(Context context, int hostNumber) {
		put(context, "host", hostNumber);
	}

	public static int getHostNumber(Context context) {
		// Host number 1 is returned until setWhichHost stores another.
		return (Integer) get(context, "host", 1);
	}

	/**
	 * 判断是否已经绑定通知服务器的标记
	 */
	public static void setBindPushBoolean(Context context, boolean bindPush) {
		put(context, "bind_state", bindPush);
	}

	public static boolean getBindPushBoolean(Context context) {
		return (Boolean) get(context, "bind_state", false);
	}

	/**
	 * 设备码对应的版本
	 * @param context
	 * @param pid
	 * @param version
	 */
	public static void setDevVersion(Context context,String pid,String version){
		put(context, "version_" + pid, version);
	}

	public static String getDevVersion(Context context,String pid){
		return (String) get(context, "version_" + pid, "");
	}

	/**
	 * 保存设备的白名单标记
	 * @param context
	 * @param pid
	 * @param bool
	 */
	public static void setWhiteList(Context context,String pid,boolean bool){
		put(context, "white_list_" + pid, bool);
	}

	public boolean getWhiteList(Context context,String pid){
		return (boolean)get(context, "white_list_" + pid, false);
	}

	/**
	 * 保存用户与设备的关系
	 * @param context
	 * @param username
	 * @param pid
	 * @param role
	 */
	public static void storeUserNDevRelation(Context context,String username,String pid,String role){
		// The key is the user name directly followed by the pid. getUserNDevRelation takes its
		// default from the caller.
		put(context, username + pid, role);
	}

	public static String getUserNDevRelation(Context context,String username,String pid,String defaultValue){
		return (String) get(context, username + pid, defaultValue);
	}

	/**
	 * 是否震动
	 * @param context
	 * @return
	 */
	public static boolean getisVibrate(Context context){
		// Reads the flag for the account stored under USER. Like every getSysSetting value, it is
		// true unless stored otherwise.
		String username = getAccountString(context, USER);
		return getSysSetting(context, username, SPUtils.VIBRATE);
	}

	/**
	 * 是否播放语音
	 * @param context
	 * @return
	 */
	public static boolean getisVoice(Context context){
		String username = getAccountString(context, USER);
		return getSysSetting(context, username, SPUtils.VOICE);
	}

	/**
	 * 保存计步平台的步数与排名
	 * @param context
	 * @param pid
	 * @param step             步数
	 * @param rank							排名
	 */
	public static void setPedometerInfos(Context context,String pid,String step,String rank){
		put(context,"pedometer_step_" + pid,step);
		put(context,"pedometer_rank_" + pid,rank);
	}

	/**
	 * 获取步数对应的排名
	 * @param context
	 * @param pid
	 * @return
	 */
	public static String[] getPedometerInfos(Context context,String pid){
		// Only the first two slots are filled, step then rank, each "0" when unset. The third slot
		// stays null.
		String[] infos = new String[3];
		infos[0] = (String) get(context, "pedometer_step_" + pid,"0");
		infos[1] = (String) get(context, "pedometer_rank_" + pid,"0");
		return infos;
	}

	/**
	 * 是否显示轨迹
	 * @param context
	 */
	public static boolean getHasLine(Context context){
		String username = getAccountString(context, USER);
		// Trajectory display is read as a per-account system setting, so it also defaults to true.
		return getSysSetting(context, username, TRAJECTORY);
	}

	/**
	 * 保存支付相关的信息用于重新拉起支付
	 *  @param context
	 *  @param deviceid
	 *  @param account(系统用户名)
	 *  @param stay_sign
	 *  @param _sign
	 *  @param total_fee
	 *  @param out_trade_no
	 */
	public static void storePayInfo(Context context,String deviceid,String account,
												   String stay_sign,String _sign,String total_fee,String out_trade_no){
		// Five fields joined by ')' in the order deviceid, account, stay_sign, _sign, total_fee,
		// keyed by the trade number. getPayInfo returns the joined string, or "" when none is
		// stored.
		put(context, out_trade_no + "payinfo",
				deviceid + ")" + account + ")" + stay_sign + ")" + _sign + ")"+ total_fee);
	}

	public static String getPayInfo(Context context,String out_trade_no){
		return (String) get(context, out_trade_no + "payinfo", "");
	}

	/**
	 * 保存push的回调状态
	 * @param cb
	 */
	public static void putPushCB(Context cxt, String cb){
		SharedPreferences sp = cxt.getSharedPreferences(mPreferencePushToken, Context.MODE_PRIVATE);
		// Uses commit, so this write completes synchronously, unlike the apply path used by the
		// other writers.
		sp.edit().putBoolean(cb, true).commit();
	}

	public static boolean getPushCB(Context cxt, String cb){
		SharedPreferences sharedPreferences = cxt.getSharedPreferences(mPreferencePushToken, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(cb, false);
	}

	/**
	 * 查询push发送回来的token是否已保存
	 *
	 * @param context
	 * @param pid
	 * @param token
	 * @return
	 */
	public static boolean getToken(Context context, String pid, String token) {
		SharedPreferences sp = context.getSharedPreferences(pid + "_" + mPreferenceToken, Context.MODE_PRIVATE);
		// True only if putToken stored this exact token for the pid and it has not since been
		// removed or cleared.
		return sp.getBoolean(token, false);
	}

	/**
	 * 获取token集保存的日期，未保存时为-1
	 */
	public static int getStoreDay(Context cxt, String pid) {
		// Returns -1 when no day is stored, including right after clearTokenList.
		return cxt.getSharedPreferences(pid + "_" + mPreferenceToken, Context.MODE_PRIVATE).getInt(STORE_DAY, -1);
	}

	public static void putToken(Context context, String pid, String token, int day) {
		SharedPreferences sp = context.getSharedPreferences(pid + "_" + mPreferenceToken, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// A day of -1 leaves the stored day untouched. _SavePushToken passes -1 for further tokens
		// on the same day.
		if (day != -1) {
			editor.putInt(STORE_DAY, day);
		}
		editor.putBoolean(token, true);
		SharedPreferencesCompat.apply(editor);
	}

	/** token验证通过(除去) **/
	public static void removeToken(Context context, String pid, String token) {
		SharedPreferences sp = context.getSharedPreferences(pid + "_" + mPreferenceToken, Context.MODE_PRIVATE);
		boolean exsitTk = sp.getBoolean(token, false);
		// Skips the edit when the token is absent, so removing an unknown token writes nothing.
		if (exsitTk) {
			// 清理TOKEN，防止下次验证
			SharedPreferences.Editor editor = sp.edit();
			editor.remove(token);
			SharedPreferencesCompat.apply(editor);
		}
	}

	public static void clearTokenList(Context context, String pid) {
		SharedPreferences sp = context.getSharedPreferences(pid + "_" + mPreferenceToken, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Removes every token and the STORE_DAY entry from that pid's file.
		editor.clear();
		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * 保存push发送回来的token
	 * 如果是当天的token保存下来，如果是第二天则清空以前的tokens
	 *
	 * @param context
	 * @param pid
	 * @param token
	 */
	public static void _SavePushToken(Context context, String pid, String token) {
		// Compares only the day of month. With stored day 5 and today 5, the token is added
		// alongside the others. With today 6, the file is cleared first and the new token is saved
		// with day 6.
		int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		int storeDay = getStoreDay(context, pid);
		if (storeDay == currentDay) {
			putToken(context, pid, token, -1);
		} else {
			clearTokenList(context, pid);
			putToken(context, pid, token, currentDay);
		}
	}

    /**
     * 向mPreferenceName中保存数据
     */
    public static void put(Context context, String key, Object object) {

        // The value's runtime type picks the setter: String, Integer, Boolean, Float and Long use
        // matching setters. Anything else is stored as its toString text, and a null value reaches
        // toString and throws NullPointerException.
        SharedPreferences sp = context.getSharedPreferences(mPreferenceName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }

        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 从mPreferenceName中获取数据
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(mPreferenceName,
                Context.MODE_PRIVATE);

        // The default's runtime type picks the getter, so callers must pass a default of the
        // stored type, such as 0f for a Float. A stored value of another type makes
        // SharedPreferences throw ClassCastException. A default of any other type, including null,
        // returns null without reading.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }

    /**
     * 从mPreferenceName删除某个key值
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(mPreferenceName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清空数据
     * @param context
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(mPreferenceName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询mPreferenceName中key是否存在
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(mPreferenceName,
                Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 返回mPreferenceName中的所有内容
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(mPreferenceName,
                Context.MODE_PRIVATE);
        // Covers only the save_data file, not the token or push callback files.
        return sp.getAll();
    }

    /**
     * Looks up Editor.apply once by reflection when the class loads and uses it for every write in
     * this class except putPushCB.
     */
    private static class SharedPreferencesCompat {
        private static final Method sApplyMethod = findApplyMethod();

        @SuppressWarnings({"unchecked", "rawtypes"})
        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                // getMethod throws NoSuchMethodException when Editor has no public apply, which
                // leaves sApplyMethod null.
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return null;
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    // apply queues the disk write and returns at once. The return skips the commit
                    // below.
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            // Reached when apply was not found or invoking it threw. Those exceptions are
            // swallowed, and commit writes synchronously instead.
            editor.commit();
        }
    }

    /**
     * 存储当前用户是否绑定了某个设备
     *
     * @param deviceId
     * @param index "1"表示已绑定
     */
	public static void setIsBindDev(Context context,String deviceId, String index) {
		// Any index other than "1", including null, stores false. The key joins the current
		// account, "_isBindDev_" and the device id, so the flag is kept per account.
		if ("1".equals(index)) {
			put(context,getAccountString(context, USER) + "_isBindDev_"+deviceId,true);
		}else {
			put(context,getAccountString(context, USER) + "_isBindDev_"+deviceId,false);
		}
	}

	public static boolean getIsBindDev(Context context,String deviceId) {
		// Uses the same account-scoped key, so an account that never stored the flag reads false.
		return (Boolean) get(context,getAccountString(context, USER) + "_isBindDev_"+deviceId, false);
	}

}

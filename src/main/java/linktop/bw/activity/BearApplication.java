/*
 * Process-wide Application object: onCreate sets up crash handling, push, the image loader and the
 * location map, then restores the current device id stored for the logged-in account. It keeps
 * in-memory caches keyed by device id (support level, member maps, kid names, location arrays)
 * that screens reach through the static getInstance. The static deviceId marks the current device;
 * getCurrentDeviceSupport and getMemberMap read it, and setCurrentDevice both changes it and
 * stores it per account. getInstance returns null until onCreate has run.
 */
package linktop.bw.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.example.kidproject.R;
import com.linktop.API.CSSLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import linktop.bw.uis.CrashHandler;
import linktop.bw.uis.ToastUtil;

import org.json.JSONArray;

import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.common.PidJudgeUtils;
import utils.common.SPUtils;
import utils.db.DeviceDBManager;
import utils.db.ProfileDBManager;
import utils.objects.LocBean;
import utils.objects.MemberBean;
import utils.objects.ProfileBean;

public class BearApplication extends Application {
	/**
	 * finishActivities finishes and clears this list; nothing in this class adds to it.
	 */
	public ArrayList<Activity> activities = new ArrayList<Activity>();
	private static BearApplication mInstance;
	/**
	 * Empty until onCreate loads the stored id; while empty, getCurrentDeviceSupport returns -1
	 * and getMemberMap returns null.
	 */
	public static String deviceId = "";
	public static String simCode = "";
	public final static String LOG_FILENAME = "normal_Log";

	private String updateContent;
	public String appKey = "YOUR_APP_KEY";
	public String appSecret = "YOUR_APP_SECRET";
	public HashMap<String, Boolean> infoDownloadFlag = new HashMap<String, Boolean>();
	public HashMap<String, Boolean> headImgDownloadFlag = new HashMap<String, Boolean>();
	/**
	 * Filled lazily from PidJudgeUtils, so each device id is computed once per process.
	 */
	public HashMap<String, Integer> deviceSupport = new HashMap<String, Integer>();
	/**
	 * Device id to account to MemberBean; written by addReLationMap and setRelation.
	 */
	public HashMap<String, HashMap<String, MemberBean>> totMemberMaps = new HashMap<String, HashMap<String, MemberBean>>();

	public HashMap<String, String> kidNameMap = new HashMap<String, String>();

	public boolean constantlymonitorAct = false;
	/**
	 * Static, created in onCreate; insertMap recreates it if it is still null.
	 */
	public static HashMap<String, JSONArray> loc_tk_map;

	public ArrayList<LocBean> locBeans = new ArrayList<LocBean>();
	public String currentNameOfKid = "";

	@Override
	public void onCreate() {
		super.onCreate();

		// 自定义的异常崩溃统计
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		// Set before the update listeners below run, since they pass mInstance as their context.
		mInstance = this;

		JPushInterface.setDebugMode(false); // 关闭 JPush 日志
		JPushInterface.init(this); // 初始化 JPush

		// Loading AsyncTask here runs its static initializer on the main thread, so its internal
		// handler is bound to the main looper.
		try {
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
		ImageLoader.getInstance().init(config);

		loc_tk_map = new HashMap<String, JSONArray>();

		// The account string stored under "_userI" keys the stored current device.
		String account = SPUtils.getAccountString(BearApplication.this, "_userI");
		deviceId = SPUtils.getCurrentDeviceId(BearApplication.this, account);
	}

	/**
	 * Runs "logcat -d" to dump the current log buffer, reads every line and writes them to
	 * BBBcrash/filename on external storage. If exec itself fails, log stays null and nothing is
	 * written; a read failure partway still writes the lines read so far. Nothing is written
	 * unless external storage is mounted.
	 */
	public void saveLogs(String filename) {
		Process process = null;
		StringBuilder log = null;
		BufferedReader bufferedReader = null;
		try {
			process = Runtime.getRuntime().exec("logcat -d");
			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			log = new StringBuilder();
			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				log.append(line).append("\n");
			}
		} catch (IOException e) {
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
				}
			}
			if (process != null) {
				process.destroy();
			}
		}

		if (log != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File path = Environment.getExternalStorageDirectory();
				File dir = new File(path.getAbsolutePath() + File.separator + "BBBcrash");

				Log.e("", "dir=" + dir + "    filename=" + filename);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// FileOutputStream without append, so an existing file of the same name is
				// overwritten.
				FileOutputStream out = new FileOutputStream(new File(dir, filename));
				try {
					out.write(log.toString().getBytes());
				} finally {
					out.close();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	protected void toggleDebug() {
		LogUtils.DEBUG = true;
		CSSLog.DEBUG = true;
	}

	/**
	 * Returns null when the map is null or empty, or when tk has no entry.
	 */
	public JSONArray getlocBytk(String tk) {
		JSONArray lb = null;

		if (loc_tk_map != null && loc_tk_map.size() >= 1) {
			lb = loc_tk_map.get(tk);
		}

		return lb;
	}

	public void insertMap(String tk, JSONArray lb) {
		if (loc_tk_map == null)
			loc_tk_map = new HashMap<String, JSONArray>();
		loc_tk_map.put(tk, lb);
	}

	public void setCurrentDevice(String devid) {
		// deviceId is static, so this changes the current device for the whole process, not just
		// this instance.
		this.deviceId = devid;
		String account = SPUtils.getAccountString(BearApplication.this, "_userI");
		SPUtils.storeCurrentDeviceId(BearApplication.this, account, deviceId);
	}

	/**
	 * The update listener is registered before update() so the check's result reaches it. On
	 * status 0 it shows the dialog and keeps the update log; a later dialog click with status 6
	 * exits the app only if that log contains the mustUpdate string.
	 */
	protected void initUmengUpdate() {

		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {

				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(mInstance, updateInfo);
					updateContent = updateInfo.updateLog;// 获取更新内容，以判断是否强制用户更新
					break;
				case 3: // time out
					ToastUtil.show(mInstance, R.string.timeout1);
					break;
				default:
					break;
				}
			}
		});

		UmengUpdateAgent.update(mInstance);

		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

			@Override
			public void onClick(int status) {
				switch (status) {
				case 5:
					ToastUtil.show(mInstance, R.string.downloadApk);
					break;
				case 6:
					// 如果更新内容包含“强制用户更新”，则退出应用
					if (!TextUtils.isEmpty(updateContent) && updateContent.toString().contains(getString(R.string.mustUpdate))) {
						ToastUtil.show(mInstance, R.string.appneedClose);
						finishActivities();// 应用退出，结束全部activity即可
						System.exit(0);
					}
					break;
				default:
					break;
				}

			}
		});
	}

	/**
	 * Also clears DevListUtil and sets constantlymonitorAct to true before finishing every tracked
	 * activity; the list is cleared afterwards.
	 */
	public void finishActivities() {
		DevListUtil.getInstance().clear();
		constantlymonitorAct = true;
		for (int i = 0; i < activities.size(); i++) {
			activities.get(i).finish();
		}
		activities.clear();

	}

	public static BearApplication getInstance() {
		return mInstance;
	}

	public void setDeviceSupport(String deviceId, int support) {
		deviceSupport.put(deviceId, support);
	}

	/**
	 * Example: the first call with current device "A" computes its value through PidJudgeUtils and
	 * caches it, and later calls read the map; with no current device it returns -1 without
	 * computing.
	 */
	public int getCurrentDeviceSupport() {
		int value = -1;
		String deviceId = BearApplication.deviceId;
		if (!TextUtils.isEmpty(deviceId)) {
			if (deviceSupport.containsKey(deviceId)) {
				value = deviceSupport.get(deviceId);
			} else {
				value = PidJudgeUtils.getSupport(deviceId);
				setDeviceSupport(deviceId, value);
			}
		}
		return value;
	}

	/**
	 * An empty argument falls back to the stored current device and also overwrites the static
	 * deviceId; the lookup still runs even if the stored id is empty too.
	 */
	public int getDeviceSupport(String deviceId) {
		if (TextUtils.isEmpty(deviceId)) {
			String account = SPUtils.getAccountString(this, "_userI");
			deviceId = SPUtils.getCurrentDeviceId(this, account);
			BearApplication.deviceId = deviceId;
		}

		int value = -1;
		if (deviceSupport.containsKey(deviceId)) {
			value = deviceSupport.get(deviceId);
		} else {
			value = PidJudgeUtils.getSupport(deviceId);
			setDeviceSupport(deviceId, value);
		}
		return value;
	}

	public void addReLationMap(String curDevice, HashMap<String, MemberBean> map) {

		totMemberMaps.put(curDevice, map);
	}

	/**
	 * 查看是否绑定本机和手表
	 * 
	 * @param deviceId
	 */
	public boolean isBindDev(String deviceId) {

		return SPUtils.getIsBindDev(getApplicationContext(), deviceId);

	}

	/**
	 * Creates the map and a MemberBean for the logged-in account as needed; for an existing bean
	 * only the relation changes, and its role and canEdit are kept.
	 */
	public void setRelation(String deviceId, String relation, int role) {

		String account = SPUtils.getAccountString(getApplicationContext(), "_userI");
		HashMap<String, MemberBean> map = totMemberMaps.get(deviceId);

		if (map == null) {
			map = new HashMap<String, MemberBean>();
			MemberBean memberBean = new MemberBean();
			memberBean.setAccount(account);
			memberBean.setCanEdit(false);
			memberBean.setFlag(role);
			memberBean.setRelation(relation);
			map.put(account, memberBean);
			totMemberMaps.put(deviceId, map);
		} else {

			if (map.containsKey(account)) {
				map.get(account).setRelation(relation);
			} else {
				MemberBean memberBean = new MemberBean();
				memberBean.setAccount(account);
				memberBean.setCanEdit(false);
				memberBean.setFlag(role);
				memberBean.setRelation(relation);
				map.put(account, memberBean);
			}
		}

	}

	/**
	 * Null when there is no current device or no map has been stored for it.
	 */
	public HashMap<String, MemberBean> getMemberMap() {
		if (!"".equals(deviceId)) {
			return totMemberMaps.get(deviceId);
		}
		return null;
	}

	/**
	 * Falls back to the elder string when the device or the account has no entry.
	 */
	public String getRelation(String deviceId, String account) {
		if (totMemberMaps.get(deviceId) != null) {
			MemberBean memberBean = totMemberMaps.get(deviceId).get(account);
			if (memberBean != null) {
				return memberBean.getRelation();
			}
		}
		return getString(R.string.elder);
	}

	public void setNameOfkid(String deviceId, String nameOfKid) {
		LogUtils.e("pid:" + deviceId, "nameOfKid:" + nameOfKid);
		// The null test comes second but still runs, since "".equals(null) is false rather than
		// throwing.
		if ("".equals(nameOfKid) || nameOfKid == null) {
			nameOfKid = getString(R.string.name_of_kid_default);
		}
		kidNameMap.put(deviceId, nameOfKid);
	}

	/**
	 * A cache miss reads the nickname from the database but does not store it in kidNameMap, so
	 * every miss queries again.
	 */
	public String getNameOfkid(String curDeviceId) {
		String nameOfKid = null;

		if (kidNameMap == null || TextUtils.isEmpty(curDeviceId)) {
			nameOfKid = getString(R.string.name_of_kid_default);
			return nameOfKid;
		}

		if (kidNameMap.containsKey(curDeviceId)) {
			nameOfKid = kidNameMap.get(curDeviceId);
		} else {
			nameOfKid = DeviceDBManager.getInstance(getApplicationContext()).getChildNickName(curDeviceId);
			if (nameOfKid == null) {
				nameOfKid = getString(R.string.name_of_kid_default);
			}
		}

		return nameOfKid;
	}

	/**
	 * Same lookup, but the database manager is obtained from the given context.
	 */
	public String getNameOfkid(Context context, String curDeviceId) {
		String nameOfKid = null;

		if (kidNameMap == null || TextUtils.isEmpty(curDeviceId)) {
			nameOfKid = getString(R.string.name_of_kid_default);
			return nameOfKid;
		}

		if (kidNameMap.containsKey(curDeviceId)) {
			nameOfKid = kidNameMap.get(curDeviceId);
		} else {
			nameOfKid = DeviceDBManager.getInstance(context).getChildNickName(curDeviceId);
			if (nameOfKid == null) {
				nameOfKid = getString(R.string.name_of_kid_default);
			}
		}

		return nameOfKid;
	}

	/**
	 * Queries the profile database on every call; nothing is cached.
	 */
	public ProfileBean getProfile(String deviceId) {
		ProfileBean entity = ProfileDBManager.getInstance(this).query(deviceId);
		return entity;
	}

}

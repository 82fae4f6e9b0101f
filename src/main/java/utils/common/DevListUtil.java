/*
 * Keeps one shared, in-memory view of the user's devices and starts the background downloads that
 * fill it. Data comes from two sources. setDevListJson takes the server's JSON list, and
 * refresh(context, true) reads the local database, whose onReading and onFinish callbacks land
 * back here. Downloads for device details, member relations, profiles in groups of four, and
 * member account info all report into this object through the interfaces it implements. pidList,
 * deviceMap and hasDoneAccMap de-duplicate work across these paths until clear() empties them.
 */
package utils.common;

import android.content.Context;
import android.os.Handler;

import com.linktop.oauth.MiscUtil;
import com.linktop.requestParam.FileEnum;

import java.util.ArrayList;
import java.util.HashMap;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.db.DeviceDBManager;
import utils.db.UserInfoManager;
import utils.interfaces.OnDevInfoDownLoadLitener;
import utils.interfaces.onGetInfoWithCssResultListenner;
import utils.nets.AccountInfoTask;
import utils.nets.DownloadDevRunnable;
import utils.nets.DownloadFileRunnable;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.GetDevIDList;
import utils.nets.GetMemberTask;
import utils.nets.GetProfileRunnable;
import utils.objects.CssDocumentObject;
import utils.objects.Device;
import utils.objects.MemberBean;
import utils.objects.UserInfo;

/**
 * 
 * <用在读取设备列表下载设备详情信息>
 */
public class DevListUtil implements DownloadDevRunnable.onGetDownLoadDevInfo, GetMemberTask.OnGetMembers,
		DeviceDBManager.OnDoDeviceDb {
	/**
	 * Created eagerly and handed out by getInstance(); the private constructor keeps it the only
	 * instance.
	 */
	private static DevListUtil devListUtil = new DevListUtil();

	/**
	 * Rows parsed from the server JSON, each read by its "id" and "p" keys; setDevListJson
	 * replaces the whole list rather than merging.
	 */
	public ArrayList<HashMap<String, String>> devList = new ArrayList<HashMap<String, String>>();
	/**
	 * Both the JSON load and database reading fill this list, in first-seen order; dowloadProfile
	 * groups ids in this order.
	 */
	public ArrayList<String> pidList = new ArrayList<String>();// 存储id，避免重复添加
	/**
	 * Filled by getDownLoadDevInfo and onReading; refresh(context, pid) reads it back to reuse the
	 * device's bind flag.
	 */
	public HashMap<String, Device> deviceMap = new HashMap<String, Device>();// 存储id对应的设备详情
	/**
	 * Entries are removed only by clear(), so each account's info is requested at most once
	 * between clears.
	 */
	private ArrayList<String> hasDoneAccMap = new ArrayList<String>();// 存储账号，避免重复请求
	private DevListUtil() {
		super();
	}

	/**
	 * After this, later loads add ids again and fetch accounts again, because all four
	 * de-duplication collections start empty.
	 */
	public void clear() {
		pidList.clear();
		deviceMap.clear();
		devList.clear();
		hasDoneAccMap.clear();
	}

	public static DevListUtil getInstance() {
		return devListUtil;
	}

	/**
	 * Detail and member downloads start for every row, even for ids already in pidList; only the
	 * support registration is de-duplicated. "p" must be a numeric string, or Integer.parseInt
	 * throws.
	 */
	public void setDevListJson(Context context, String devListJson) {
		devList = JsonUtils.parseDeviceJson(devListJson);
		for (HashMap<String, String> map : devList) {
			String deviceId = map.get("id");
			String p = map.get("p");
			// 当p为1时，用户才为设备的绑定者
			SPUtils.setIsBindDev(context, deviceId, p);
			// 下载设备的详细信息
			downloadDevInfo(context, Integer.parseInt(p),deviceId);
			// 请求设备关联用户的关系
			downloadMembers(context, deviceId);
			if (!pidList.contains(deviceId)) {
				//存储设备对应的支持类型
				int support = PidJudgeUtils.getSupport(deviceId);
				BearApplication.getInstance().setDeviceSupport(deviceId, support);
				pidList.add(deviceId);
			}
		}
		// 分组下载设备的资料
		dowloadProfile(context);
	}
	/**
	 * With readDb true, database rows arrive through onReading, and onFinish then asks the server
	 * for the id list; with false, only the server request is made.
	 */
	public void refresh(Context context,boolean readDb) {
		if (readDb) {
			GetTotalInfoFromDb(context);
		}else{
			new GetDevIDList(context, null, true).execute();
		}
	}
	/** <查询出存储在数据库中的设备基本信息> */
	private void GetTotalInfoFromDb(Context context) {
		DeviceDBManager.getInstance(context).getDeviceInfoList(this);
	}
	/**
	 * A device not yet in deviceMap is downloaded with bind flag 1.
	 */
	public void refresh(Context context,String pid){
		Device device = deviceMap.get(pid);
		int p =1;
		if (device != null) {
			p = device.getIsBind();
		}
		downloadDevInfo(context, p, pid);
	}
	public ArrayList<HashMap<String, String>> getDevList() {
		return devList;
	}

	/**
	 * This object registers as the runnable's callback, so the result arrives in
	 * getDownLoadDevInfo.
	 */
	private void downloadDevInfo(Context context, int isbind, String deviceId) {
		DownloadDevRunnable downloadDevRunnable = new DownloadDevRunnable(
				context, isbind, deviceId);
		downloadDevRunnable.setOnGetDownLoadDevInfo(this);
		EventHandlingPoolUtils.newInstance().execute(downloadDevRunnable);
	}

	private void downloadMembers(Context context, String pid) {
		GetMemberTask memberTask = new GetMemberTask(context, pid);
		memberTask.setOnGetMembers(this);
		memberTask.execute();
	}

	/**
	 * Example: 9 ids give groups [0..3], [4..7] and [8], so three profile runnables are queued. An
	 * empty pidList queues none.
	 */
	private void dowloadProfile(Context context) {

		int size = pidList.size();
		ArrayList<ArrayList<String>> listGroup = new ArrayList<ArrayList<String>>();
		// Index of the group being filled; it starts at -1 so that i = 0 moves it to 0 as the
		// first group is created.
		int flag = -1;
		// 每4个设备id分为一组
		for (int i = 0; i < size; i++) {
			String pid = pidList.get(i);
			if (i % 4 == 0) {
				flag++;
				listGroup.add(new ArrayList<String>());
			}
			listGroup.get(flag).add(pid);
		}
		int groupSize = listGroup.size();
		for (int i = 0; i < groupSize; i++) {
			GetProfileRunnable getProfileRunnable = new GetProfileRunnable(
					context, listGroup.get(i));
			EventHandlingPoolUtils.newInstance().execute(getProfileRunnable);
		}
	}

	/**
	 * Stores the details and the kid name, and notifies the listener only when this is the
	 * currently selected device (BearApplication.deviceId).
	 */
	@Override
	public void getDownLoadDevInfo(String deviceId, Device device) {
		deviceMap.put(deviceId, device);
		BearApplication.getInstance().setNameOfkid(deviceId, device.getNameOfKid());
		if (BearApplication.deviceId.equals(deviceId)) {
			if (devInfoListener!=null) {
				devInfoListener.downLoadDevInfoDone();
			}
		}
		
	}
	/**
	 * A single listener; each set replaces the previous one, and null turns notifications off.
	 */
	private OnDevInfoDownLoadLitener devInfoListener;
	public void setOnDownDevInfoDoneLitener(OnDevInfoDownLoadLitener devInfoListener){
		this.devInfoListener = devInfoListener;
	}
	/**
	 * Only code 200 is handled. The relation map goes to the application even when it is null, but
	 * the user's own relation is stored only if the map has an entry for the account.
	 */
	@Override
	public void getMember(Context context, int code, String pid, String account,
			HashMap<String, MemberBean> relationMap) {
		if (code == 200) {
			// 将读取的关系保存在集合信息
			BearApplication.getInstance().addReLationMap(pid, relationMap);
			// 保存当前用户与设备的关系
			if (relationMap != null) {
				MemberBean targetMember = relationMap.get(account);
				if (targetMember != null) {
					String relation = targetMember.getRelation();
					SPUtils.storeUserNDevRelation(context, account, pid,
							relation);
				}
			}
		}
	}

	/**
	 * Starts from the locally stored record, or an empty one, and always overwrites the phone with
	 * the number derived from the account.
	 */
	private UserInfo getUserInfo(Context context,String account){
		UserInfoManager userInfoManager = new UserInfoManager.Builder(context)
		.build();
		UserInfo userInfo = userInfoManager.queryUserInfo(account);
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		String msisdn = MiscUtil.getNumber(account);
		userInfo.setPhone(msisdn);
		return userInfo;
	}
	/**
	 * Runs once per account. The request buffer carries the phone, name, email, gender and head
	 * image from the local record, and leaves the remaining six slots null. AccountInfoTask
	 * returns the server reply through downResult.
	 */
	@Override
	public void getMemberAccount(final Context context, String account) {
		boolean contains = hasDoneAccMap.contains(account);
		LogUtils.wtf("getMemberAccount", "contains:"+contains+":"+account);
		if (!contains) {
			hasDoneAccMap.add(account);
			final UserInfo userInfo = getUserInfo(context, account);
			String msisdn = userInfo.getPhone();
			String[] callbackInfo = {msisdn, userInfo.getName(), userInfo.geteMail(),userInfo.getGender(),
					userInfo.getHeadImgFile(),null,null,null,null,null,null };
			 byte[] buffer = CssDocumentObject.newInstance().getBytearray(
					 true, callbackInfo);
			 onGetInfoWithCssResultListenner listenner = new onGetInfoWithCssResultListenner() {
				 
				 @Override
				 public void upResult(boolean result) {
				 }
				 
				 @Override
				 public void downResult(Context context, byte[] result,UserInfo userInfo) {
					 String jsonStr = null ;
					 JSONObject jsonObj = null ;
					 if (result != null ){
						 try {
							 jsonStr = new String ( result);
							 jsonObj = new JSONObject (jsonStr);
							 LogUtils.wtf("downResult", jsonObj+"");
							 // optString returns "" for missing keys, so a reply that lacks all
							 // four fields returns early and leaves the local record unchanged.
							 String name = jsonObj.optString("accName");
							 String gender = jsonObj.optString("gender");
							 String email =jsonObj.optString("email");
							 String iamgR =jsonObj.optString("img_r");
							 if (("".equals(name) || name==null)
									 &&("".equals(gender) || gender==null)
									 &&("".equals(iamgR) || iamgR==null)
									 &&("".equals(email) || email==null)) {
										return;
									}
							 userInfo.setName(name);
							 userInfo.setGender(gender);
							 userInfo.seteMail(email);
							 userInfo.setHeadImgFile(iamgR);
							 // The merged record is saved before the head image is fetched, so the
							 // profile persists even when there is no image to download.
							 setUserInfo(context,userInfo);
							 String headImgFile = userInfo.getHeadImgFile();
							 if ("".equals(headImgFile) || headImgFile==null) {
								return;
							}
							 // The image is saved under Config.imagePath and requested with the
							 // currently selected device id.
							 DownloadFileRunnable myDownloadFileRunnable = new DownloadFileRunnable(context, new Handler());
							 myDownloadFileRunnable.setParams(BearApplication.deviceId, userInfo.getPhone(), headImgFile, "0", FileEnum.PRIVATEFILE);
							 myDownloadFileRunnable.setPrifixPath(Config.imagePath);
							 EventHandlingPoolUtils.newInstance().execute(myDownloadFileRunnable);
						 } catch (JSONException e) {
							 e.printStackTrace();
						 }
					 }
				 }
			 };
			 new AccountInfoTask(false, true, msisdn, buffer, context, null,
					 userInfo, listenner).execute();
		}
	}

	/**
	 * Upsert: existence is checked under a key made of the phone plus a fixed suffix, then the
	 * record is updated or inserted under that key.
	 */
	private void setUserInfo(Context context,UserInfo userInfo){
		LogUtils.wtf("setUserInfo", "userInfo:"+userInfo.toString());
		String myaccount = userInfo.getPhone() + "@vendor.example";
		boolean isExist = new UserInfoManager.Builder(context).build()
				.isUserInfoExist(myaccount);
		UserInfoManager setUserInfo = new UserInfoManager.Builder(context)
				.build().setUserInfo(userInfo);
		if (isExist) {
			setUserInfo.update(myaccount);
		} else {
			setUserInfo.insert(myaccount);
		}
	}

	/**
	 * Database reading is finished, so the server device list is requested next.
	 */
	@Override
	public void onFinish(Context context) {
		 LogUtils.e("onFinish", "..................................................");
		new GetDevIDList(context, null, true).execute();
	}

	/**
	 * Rows whose id is already in pidList are skipped, so a database row never replaces details
	 * that were already downloaded. Otherwise the listener is notified, just as it is for a
	 * download.
	 */
	@Override
	public void onReading(Device device) {
		String pid = device.getDevice_id();
		if (pidList.contains(pid)) {
			return;
		}
		pidList.add(pid);
		deviceMap.put(pid, device);
		LogUtils.e("onReading", ""+device.toString());
		if (BearApplication.deviceId.equals(pid)) {
			if (devInfoListener!=null) {
				devInfoListener.downLoadDevInfoDone();
			}
		}
	}
	
}

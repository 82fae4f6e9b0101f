/*
 * Wraps one CSSApi client in a singleton for the whole process and turns each app action into a
 * call on that client, mostly with the fixed device type and a string-to-string parameter map.
 * newInstance must run first: it creates the singleton and fixes its Context. SetUserInfo then
 * builds the client and saves the username and password to account preferences. Most request
 * methods reach the client through checkCSSApi, which rebuilds it from those saved values when it
 * has not been built yet or was cleared by nullCssApi. Requests go to the client's control,
 * resource, dev and account calls, or to its sync, upload and download calls. Results are mostly
 * passed back as the client returns them: as CSSResult objects, byte arrays, string arrays or
 * JSON.
 */
package utils.nets;

import android.content.Context;
import android.os.Build;

import com.linktop.API.CSSApi;
import com.linktop.API.CSSResult;
import com.linktop.API.HttpAsyncCallBack;
import com.linktop.oauth.MiscUtil;
import com.linktop.requestParam.DownloadParam;
import com.linktop.requestParam.UploadParam;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.ConvertUtil;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.common.Utils;

/**
 * 网络工具类
 *
 */
public class HttpUtils {

    /**
     * Only the value of each constant below reaches a CSSApi call. Renaming a constant leaves the
     * requests unchanged, but editing a value changes what is sent.
     */
    public static final String ACCOUNT_FILE_ID = "account_pt30";
    public static final String ALIAS = "alias";
    public static final String AUTO_LOC = "auto_loc";
    /**
     * Prefix of the sync file id used by the award methods below. For device id "123" the file id
     * becomes "aw_123", and both the target and the info records use it.
     */
    private static final String AW_PREFIX = "aw_";
    public static final String BIND = "bind";
    public static final String BIND_ID = "bind_pid";
    public static final String BIND_PUSH = "bind_push_2";
    public static final String BONUS_INCRE = "bonus_incre";
    public static final String BONUS_TOP = "bonus_top";
    public static final String BonusStat = "bonus_stat";
    public static final String CHECK_FOLLOW_VAL_CODE = "check_follow_val_code";
    public static final String CMD_REPORT = "cmd_report";
    public static final String CUS_WL_MULTI = "cus_wl_multi";
    public static final String DEACTIVE = "deactive";
    /**
     * Passed as the device type argument of the control, resource, sync and single-file calls in
     * this class. download and upload also write it into their parameter objects.
     */
    public static final String DEVICE_TYPE = "pt30";
    public static final String DEVLIST = "list";
    public static final String EMEGENCY_LOC = "urgent_loc";
    public static final String FILE_TK = "file_tk";
    public static final String FOLLOW_REQ = "follow_req";
    public static final String GETRECORD = "record_manifest";
    public static final String GPS_HISTORY = "gps_history";
    public static final String GPS_LOC = "gps_loc";
    public static final String HEAD_IMG_FILE_ID = "head_image_pt30";
    public static final String HELLO_RECORD = "hello_record";
    public static final String HELLO_RECORD_LIST = "hello_record_list";
    private static final String INFO = "info";
    public static final String INVITE = "invite";
    public static final String MEMBERS = "members";
    /**
     * MONITOR_LOGS and MSG_LOGS hold the same value. Both log queries therefore reach one
     * operation and differ only by the "type" parameter their methods add.
     */
    public static final String MONITOR_LOGS = "logs";
    public static final String MSG_LOGS = "logs";
    public static final String NORMAL_LOC = "normal_loc";
    public static final String PATCH_TID = "patch_tid";
    public static final String PROFILE = "profile";
    public static final String PWD_LOST = "pwd_lost";
    public static final String PWD_NEW = "pwd_new";
    public static final String QR_VIEW = "qr_review";
    public static final String RECORD = "record";
    public static final String RECORD_LOC = "record_loc";
    public static final String REC_MNF_MULTI = "rec_mnf_multi";
    public static final String SEC_ZONE = "seczone";
    public static final String SHUTDOWN = "shutdown";
    public static final String SLEEP_MODE = "sleep_mode";
    public static final String SOS_RECORD = "sos_record";
    public static final String STAT_STEP = "stat_steps";
    public static final String STAT_STEPS_WITH_DATE = "stat_steps_with_date";
    public static final String SZ_EVENTS = "sz_events";
    public static final String TALK_TO_WATCH = "hello_lt";
    public static final String TIMELINE = "timeline";
    public static final String TIME_FORMAT = "time_format";
    public static final String TK_SN = "tk_sn";
    public static final String UNBIND = "unbind";
    public static final String UNBIND_PUSH = "unbind_push";
    public static final String UPDATE_ZONE = "update_zone";
    public static final String VERIFY_IOT = "verify_iot";
    public static final String VOC_METAS = "voc_metas";
    public static final String VOC_STUDY = "voc_study";

    /**
     * Fixed by the first newInstance call. Later calls with another Context do not replace it, and
     * the static singleton keeps this reference for the life of the process.
     */
    private Context context;
    /**
     * The only instance. Because the constructor is private, newInstance is the sole place that
     * creates it, and SetUserInfo and newCSSApi return this field.
     */
    private static HttpUtils httpUtils;
    /**
     * Shared client. It is null until SetUserInfo or the first request builds it. nullCssApi sets
     * it back to null, after which checkCSSApi rebuilds it from the saved credentials.
     */
    private CSSApi mcssApi;


    private HttpUtils(Context context) {
        this.context = context;
    }

    /**
     * Acts only when no client exists: it builds the client with the app key and secret from
     * BearApplication and saves both credentials. If a client is already present, the given
     * username and password are neither used nor saved, so switching accounts needs nullCssApi
     * first.
     */
    public HttpUtils SetUserInfo(String username, String psw) {
        if (mcssApi == null) {
            mcssApi = new CSSApi(context, BearApplication.getInstance().appKey, BearApplication.getInstance().appSecret, username, psw);
            // The username is stored under the fixed key "_userI". The password key is
            // MiscUtil.getNumber(username) followed by "_passW". checkCSSApi() derives the key the
            // same way to read the password back, so both places must keep the same rule.
            String userNum = MiscUtil.getNumber(username);
            SPUtils.storeAccountString(context, "_userI", username);
            SPUtils.storeAccountString(context, userNum + "_passW", psw);

        }
        // Returns the singleton for chaining. Since only newInstance constructs this class, it is
        // the same object as this.
        return httpUtils;
    }

    /**
     * Makes sure the client exists, building it from the saved credentials if needed, and returns
     * the singleton.
     */
    public HttpUtils newCSSApi() {
        checkCSSApi();
        return httpUtils;
    }

    /**
     * Lazy accessor used by nearly every request method. It reuses the shared client, or, when
     * that is null, reads the username under "_userI" and the password under the derived key and
     * builds a new client. If nothing was saved yet, the client is still built with whatever
     * getAccountString returns for those keys.
     */
    private CSSApi checkCSSApi() {
        if (mcssApi == null) {
            String userName = SPUtils.getAccountString(context, "_userI");
            String userNum = MiscUtil.getNumber(userName);
            String psw = SPUtils.getAccountString(context, userNum + "_passW");
            mcssApi = new CSSApi(context, BearApplication.getInstance().appKey, BearApplication.getInstance().appSecret, userName, psw);
        }
        return mcssApi;
    }

    /**
     * Used only by the syncToServer overload that takes a user and password. With no shared
     * client, the new client becomes the shared one. Otherwise a separate client is built for this
     * call alone and the shared one is left as it was. Unlike SetUserInfo, neither branch saves
     * the credentials.
     */
    private CSSApi checkCSSApi(String user, String psw) {
        if (mcssApi == null) {
            mcssApi = new CSSApi(context, BearApplication.getInstance().appKey, BearApplication.getInstance().appSecret, user, psw);
            return mcssApi;
        }
        return new CSSApi(context, BearApplication.getInstance().appKey, BearApplication.getInstance().appSecret, user, psw);
    }

    /**
     * 实例化
     *
     * @param context
     * @return
     */
    public static HttpUtils newInstance(Context context) {
        // The Context argument matters only on the first call. Later calls return the existing
        // instance and ignore it.
        if (httpUtils == null)
            httpUtils = new HttpUtils(context);
        return httpUtils;
    }

    /**
     * 注册回调
     *
     * @param asyncInterface
     */
    public void registerCallBack(HttpAsyncCallBack asyncInterface) {
        // The weak reference is dereferenced at once, while the caller's argument still holds the
        // object. registerCallback therefore receives the callback object itself.
        WeakReference<HttpAsyncCallBack> ref = new WeakReference<>(asyncInterface);
        checkCSSApi().registerCallback(ref.get());
    }

    /**
     * 解注册（不执行任何操作）
     *
     * @param asyncInterface
     */
    public void unregisterCallBack(HttpAsyncCallBack asyncInterface) {
    }

    /**
     * 获取token
     *
     * @return
     */
    public CSSResult<Integer, String> getToken() {
        return checkCSSApi().account("token", null, true);
    }

    /**
     * 控制开启gps
     *
     * @param device_id
     * @param isUpload
     */
    public CSSResult<Integer, String> startGPSLocOnce(String device_id, boolean isUpload) {
        return checkCSSApi().control(DEVICE_TYPE, device_id, NORMAL_LOC, null, isUpload);
    }

    /**
     * 开启录音
     *
     * @param len
     */
    public CSSResult<Integer, String> startRecord(String device_id, int len, boolean isUpload) {
        HashMap<String, String> data_upload = new HashMap<>();
        // Request maps carry only strings, so the length is sent as decimal text; for len 15 the
        // map is {"len": "15"}. startEmergencyLoc below builds the same map for a different
        // control operation.
        data_upload.put("len", String.valueOf(len));
        return checkCSSApi().control(DEVICE_TYPE, device_id, RECORD, data_upload, isUpload);
    }

    /**
     * 紧急定位
     *
     * @param device_id
     * @param len
     * @param isUpload
     * @return
     */
    public CSSResult<Integer, String> startEmergencyLoc(String device_id, int len, boolean isUpload) {
        HashMap<String, String> data_upload = new HashMap<>();
        data_upload.put("len", String.valueOf(len));
        return checkCSSApi().control(DEVICE_TYPE, device_id, EMEGENCY_LOC, data_upload, isUpload);
    }

    /**
     * 设置新的禁用区
     *
     * @param device_id
     * @param id
     * @return
     */
    public CSSResult<Integer, String> setSafeZone(String device_id, HashMap<String, String> id) {
        // The caller's map is forwarded unchanged, so its keys make up the whole zone request.
        return checkCSSApi().control(DEVICE_TYPE, device_id, SEC_ZONE, id, true);
    }

    /**
     * 上传关机对时
     *
     * @param device_id
     * @return
     */
    public CSSResult<Integer, String> shutdownDevice(String device_id) {
        Date date = new Date();
        long time = date.getTime();
        // The ok_until deadline is three minutes ahead: 3 * 60 * 1000 = 180000 ms. A current time
        // of 1000000 ms gives 1180000 ms, which ConvertUtil then turns into the server time
        // string.
        String currentTime = ConvertUtil.convertToServerT(time + 3 * 60 * 1000);
        HashMap<String, String> dict = new HashMap<>();
        dict.put("up_close", "0");
        dict.put("ok_until", currentTime);
        return checkCSSApi().control(DEVICE_TYPE, device_id, SHUTDOWN, dict, true);
    }

    /**
     * 单词发音和语义
     *
     * @param device_id
     * @param roll      为"group"时按组号获取
     * @param c_gid     组号
     * @return
     */
    public CSSResult<Integer, String> voc_metas(String device_id, String roll, int c_gid) {
        HashMap<String, String> hashMap = new HashMap<>();
        // The literal is on the left, so a null roll simply fails the test. In that case an empty
        // map, not null, is sent and c_gid is ignored. For roll "group" and c_gid 4 the map is
        // {"roll": "group", "c_gid": "4"}.
        if ("group".equals(roll)) {
            hashMap.put("roll", roll);
            hashMap.put("c_gid", String.valueOf(c_gid));
        }
        return checkCSSApi().resource(DEVICE_TYPE, device_id, VOC_METAS, hashMap, true);
    }

    /**
     * 听力训练
     *
     * @param device_id
     * @param orig      听力原文
     * @return
     */
    public CSSResult<Integer, String> voc_study(String device_id, String orig) {
        HashMap<String, String> hashMap = new HashMap<>();
        // The orig text travels under the key "range", not under a key of its own name.
        hashMap.put("range", orig);
        return checkCSSApi().control(DEVICE_TYPE, device_id, VOC_STUDY, hashMap, true);
    }

    /**
     * 获取gps信息
     *
     * @param device_id
     * @param isUpload
     * @return
     */
    public CSSResult<Integer, String> getGPSLoc(String device_id, boolean isUpload) {
        return checkCSSApi().resource(DEVICE_TYPE, device_id, GPS_LOC, null, isUpload);
    }

    /**
     * 获取gps信息
     *
     * @param device
     * @param id
     * @param isUpload
     * @return
     */
    public CSSResult<Integer, String> getGPSLoc(String device, String id, boolean isUpload) {

        HashMap<String, String> dict = new HashMap<>();
        // This overload differs from the one above only by sending id under the "token" key. The
        // one above passes null as its parameters.
        dict.put("token", id);
        return checkCSSApi().resource(DEVICE_TYPE, device, GPS_LOC, dict, isUpload);
    }

    /**
     * 获取添加记录
     *
     * @param device
     * @param begin
     * @param end
     * @param isUpload
     * @return
     */
    public CSSResult<Integer, String> getGPSHistory(String device, String begin, String end, boolean isUpload) {
        HashMap<String, String> timeMap = new HashMap<>();
        // begin and end are forwarded as given; nothing here parses them or checks their order.
        timeMap.put("begin", begin);
        timeMap.put("end", end);
        return checkCSSApi().resource(DEVICE_TYPE, device, GPS_HISTORY, timeMap, isUpload);
    }

    /**
     * 获取信息总览
     *
     * @param id
     * @return
     */
    public CSSResult<Integer, String> timeline(String id, int start, boolean isUpload) {
        HashMap<String, String> map = new HashMap<>();
        // String.valueOf turns a start of 20 into "20".
        map.put("start", String.valueOf(start));
        return checkCSSApi().resource(DEVICE_TYPE, id, TIMELINE, map, isUpload);
    }

    /**
     * 获取录音数据
     *
     * @param id
     * @param tk
     * @param isUpload
     * @return
     */
    public CSSResult<Integer, String> getAudioResource(String id, String tk, boolean isUpload) {
        // checkCSSApi() builds the client whenever it is missing, so this test does not return
        // null and the request below is always made. This first call may be the one that creates
        // the client.
        if (checkCSSApi() == null && !isUpload) {
            return null;
        }
        HashMap<String, String> dict = new HashMap<>();
        dict.put("token", tk);
        return checkCSSApi().resource(DEVICE_TYPE, id, GETRECORD, dict, isUpload);
    }

    /**
     * 发送小狗id到patch服务器
     *
     * @param device_id
     * @param qr
     */
    public CSSResult<Integer, String> sendWatchNum(String device_id, String qr) {
        HashMap<String, String> dict = new HashMap<>();
        // This overload sends the device number with the qr value. The overload below sends the
        // same number with an id under "pid" and a value under "ak". Both go to the PATCH_TID dev
        // operation.
        dict.put("no", device_id);
        dict.put("qr", qr);
        return checkCSSApi().dev(PATCH_TID, dict, true);
    }

    /**
     * 小度发送小狗id到patch服务器
     *
     * @param device_id
     * @param id
     * @param value
     */
    public CSSResult<Integer, String> sendWatchNum(String device_id, String id, String value) {
        HashMap<String, String> dict = new HashMap<>();
        dict.put("no", device_id);
        dict.put("pid", id);
        dict.put("ak", value);
        return checkCSSApi().dev(PATCH_TID, dict, true);
    }

    /**
     * 获取sim卡的手机号
     *
     * @param wid
     * @param isUpload
     * @return
     */
    public CSSResult<Integer, String> getSmsTk(String wid, boolean isUpload) {
        CSSResult<Integer, String> dataMap = null;
        // As in getAudioResource, checkCSSApi() does not yield null. The resource call therefore
        // runs whatever isUpload is, and dataMap holds its result.
        if (checkCSSApi() != null || isUpload) {
            dataMap = checkCSSApi().resource(DEVICE_TYPE, wid, TK_SN, null, isUpload);
        }
        return dataMap;
    }

    /**
     * 更新白名单时间戳：
     *
     * @param wid
     * @return
     */
    public CSSResult<Integer, String> updateWhiteList(String wid) {
        HashMap<String, String> updateZone = new HashMap<>();
        // Uses the same UPDATE_ZONE control as updateZone, but with fn "whitelist" and a final
        // flag of true. updateZone sends "attend" and false.
        updateZone.put("fn", "whitelist");
        return checkCSSApi().control(DEVICE_TYPE, wid, UPDATE_ZONE, updateZone, true);
    }

    /**
     * 设置自定义白名单
     *
     * @param id
     * @param params
     * @return
     */
    public CSSResult<Integer, String> editWhiteListMulti(String id, String params) {
        HashMap<String, String> whiteList = new HashMap<>();
        // params is one preformatted string sent under "params". This class neither builds nor
        // checks its contents, and the same holds for the other "params" methods.
        whiteList.put("params", params);
        return checkCSSApi().control(DEVICE_TYPE, id, CUS_WL_MULTI, whiteList, true);
    }

    /**
     * 验证是否可以添加手表
     *
     * @param qr 二维码
     * @return
     */
    public CSSResult<Integer, String> judgeSettingIOT(String qr) {
        HashMap<String, String> dict = new HashMap<>();
        dict.put("qr", qr);

        // The literal has the same value as the VERIFY_IOT constant. The overload below sends the
        // same operation with "pid" and "ak" instead of "qr".
        return checkCSSApi().dev("verify_iot", dict, true);
    }

    /**
     * 小度验证是否可以添加手表
     *
     * @param qr   平台id
     * @param akey
     * @return
     */
    public CSSResult<Integer, String> judgeSettingIOT(String qr, String akey) {
        HashMap<String, String> dict = new HashMap<>();
        dict.put("pid", qr);
        dict.put("ak", akey);
        return checkCSSApi().dev("verify_iot", dict, true);
    }

    /**
     * 获取成员列表
     *
     * @return
     */
    public CSSResult<Integer, String> getFamilyMember(String id) {
        HashMap<String, String> dict = new HashMap<>();
        dict.put("id", id);
        return checkCSSApi().dev(MEMBERS, dict, true);
    }

    /**
     * 获取言聊记录
     *
     * @param dev_id
     * @param id
     * @return
     */
    public CSSResult<Integer, String> getMsgLogUtilss(String dev_id, int id) {
        HashMap<String, String> dict = new HashMap<>();
        // Type is "1" here and "0" in getMonitorLogUtilss. Since MSG_LOGS and MONITOR_LOGS hold
        // the same value, that is the only difference between the two requests.
        dict.put("type", String.valueOf(1));
        dict.put("id", String.valueOf(id));
        return checkCSSApi().resource(DEVICE_TYPE, dev_id, MSG_LOGS, dict, true);
    }

    /**
     * 获取监听记录
     *
     * @param dev_id
     * @param id
     * @return
     */
    public CSSResult<Integer, String> getMonitorLogUtilss(String dev_id, int id) {
        HashMap<String, String> dict = new HashMap<>();
        // Logs the id at error level before sending; the request does not depend on this line.
        LogUtils.e("id  getMonitorLogUtilss ", "" + id);
        dict.put("type", String.valueOf(0));
        dict.put("id", String.valueOf(id));
        return checkCSSApi().resource(DEVICE_TYPE, dev_id, MONITOR_LOGS, dict, true);
    }

    /**
     * 获取安全区域
     *
     * @param device
     * @return
     */
    public CSSResult<Integer, String> getSafeZone(String device) {
        return checkCSSApi().resource(DEVICE_TYPE, device, SEC_ZONE, null, true);
    }

    /**
     * 获取设备信息
     *
     * @param device
     * @return
     */
    public CSSResult<Integer, String> getDeviceInfo(String device) {
        // INFO is private and used only by this method.
        return checkCSSApi().resource(DEVICE_TYPE, device, INFO, null, true);
    }

    /**
     * 查询步数信息
     *
     * @param device
     * @return
     */
    public CSSResult<Integer, String> getStepState(String device) {
        return checkCSSApi().resource(DEVICE_TYPE, device, STAT_STEP, null, true);
    }

    /**
     * 查询某一天步数信息
     *
     * @param device
     * @param day
     * @return
     */
    public CSSResult<Integer, String> getStepStateNew(String device, String day) {
        HashMap<String, String> dict = new HashMap<>();
        // day is sent as given under "d", so its format is left to the caller.
        dict.put("d", day);
        return checkCSSApi().resource(DEVICE_TYPE, device, STAT_STEPS_WITH_DATE, dict, true);
    }

    /**
     * 同步到服务器
     *
     * @param device_id
     * @param file_id
     * @param alias
     * @param data
     * @param share
     * @return
     */
    public CSSResult<Integer, Boolean> syncToServer(String device_id, String file_id, String alias, byte[] data, int share) {
        // Goes through the shared client. The overload below may instead build a separate client
        // for the given credentials.
        return checkCSSApi().syncToServer(DEVICE_TYPE, device_id, file_id, alias, data, share, true);
    }

    /**
     * 同步到服务器
     *
     * @param user     用户名
     * @param pwd      密码
     * @param device_id
     * @param file_id  文件id
     * @param alias    文件前缀
     * @param data     数据
     * @param share    文件是否共享
     * @return
     */
    public CSSResult<Integer, Boolean> syncToServer(String user, String pwd, String device_id, String file_id, String alias, byte[] data, int share) {
        // See checkCSSApi(String, String). If a shared client already exists, this call runs on a
        // fresh client for user and pwd that is not kept afterwards.
        return checkCSSApi(user, pwd).syncToServer(DEVICE_TYPE, device_id, file_id, alias, data, share, true);
    }

    /**
     * 同步数据到本地
     *
     * @param device_id
     * @param file_id
     * @param data
     * @return
     */
    public CSSResult<Integer, byte[]> syncFromServer(String device_id, String file_id, byte[] data, int share) {
        return checkCSSApi().syncFromServer(DEVICE_TYPE, device_id, file_id, data, share, true);

    }

    /**
     * 发送推送信息
     *
     * @param dict
     * @return
     */
    public CSSResult<Integer, String> sendPushPara(HashMap<String, String> dict) {
        // Reads the field directly instead of calling checkCSSApi(). Before any client exists this
        // returns null and nothing is sent, whereas the overload below builds the client first.
        if (mcssApi == null)
            return null;
        return checkCSSApi().account(BIND_PUSH, dict, true);
    }

    /**
     * 发送极光id
     *
     * @param client
     * @return
     */
    public CSSResult<Integer, String> sendPushPara(String client) {
        if (checkCSSApi() == null)
            return null;
        String sys = "and";//"and"表示安卓
        String model = Build.MODEL;//手机型号
        int version = Build.VERSION.SDK_INT;
        HashMap<String, String> dict = new HashMap<>();
        dict.put("os", sys);//指定手机平台
        // For SDK level 28 on a phone whose Build.MODEL is "M1", ver becomes "28,M1".
        dict.put("ver", version + "," + model);//指定手机版本信息
        //jpush格式: "jpush,{{JPushAppKey}},{{JPushRegID}}"
        dict.put("args", "jpush," + Utils.getMetaValue(context, "JPUSH_APPKEY") + "," + client);
        // args joins three comma-separated parts: "jpush", the JPUSH_APPKEY meta-data value read
        // by Utils.getMetaValue, and the client id. For key K and client c it is "jpush,K,c". Both
        // sendPushPara overloads send to BIND_PUSH.
        return checkCSSApi().account(BIND_PUSH, dict, true);
    }

    /**
     * 解除绑定推送
     *
     * @param dict
     * @return
     */
    public CSSResult<Integer, String> unbindPush(HashMap<String, String> dict) {
        CSSResult<Integer, String> dataMap = checkCSSApi().account(UNBIND_PUSH, null, true);
        return dataMap;
    }

    /**
     * 获取后台报警信息
     *
     * @param id
     * @return
     */
    public CSSResult<Integer, String> getSZEvents(String id, boolean isUpload) {
        CSSResult<Integer, String> dataMap = null;
        // Same pattern as getSmsTk: the resource call runs whenever checkCSSApi() returns its
        // client.
        if (checkCSSApi() != null || isUpload) {
            dataMap = checkCSSApi().resource(DEVICE_TYPE, id, SZ_EVENTS, null, isUpload);
        }
        return dataMap;
    }

    /**
     * 获取录音列表
     *
     * @param id
     * @return
     */
    public CSSResult<Integer, String> getRecList(String id) {
        return checkCSSApi().resource(DEVICE_TYPE, id, HELLO_RECORD_LIST, null, true);
    }

    /**
     * 绑定设备
     *
     * @param qr
     * @return
     */
    public CSSResult<Integer, String> bindDevice(HashMap<String, String> qr) {
        // Forwards the caller's map as is. bindDeviceByid below builds its own map with "pid" and
        // "ak" and uses the BIND_ID operation instead.
        return checkCSSApi().dev(BIND, qr, true);
    }

    /**
     * 根据id绑定设备
     *
     * @param id
     * @param ak
     * @return
     */
    public CSSResult<Integer, String> bindDeviceByid(String id, String ak) {
        HashMap<String, String> dict = new HashMap<>();
        dict.put("pid", id);
        dict.put("ak", ak);
        return checkCSSApi().dev(BIND_ID, dict, true);
    }

    /**
     * 设置亲情号
     *
     * @param info
     * @return
     */
    public CSSResult<Integer, String> sendAlias(HashMap<String, String> info) {
        return checkCSSApi().dev(ALIAS, info, true);
    }

    /**
     * 解除绑定设备
     *
     * @param device
     * @return
     */
    public int unbindDevice(String device) {
        // Delegates entirely, so both method names reach the same UNBIND dev request.
        return unbindNunfollowDevice(device);
    }

    /**
     * 解除绑定设备
     *
     * @param device_id
     * @return
     */
    public int unbindNunfollowDevice(String device_id) {
        HashMap<String, String> dict = new HashMap<>();
        LogUtils.e("DemoApplication.getInstance().deviceId", "test " + device_id);
        dict.put("id", device_id);
        CSSResult<Integer, String> dataMap = checkCSSApi().dev(UNBIND, dict, true);
        // Returns only the status code and drops the response body. intValue() unboxes, so a
        // result with a null status throws NullPointerException here.
        return dataMap.getStatus().intValue();
    }

    /**
     * 获取设备列表
     *
     * @return
     */
    public CSSResult<Integer, String> deviceList() {
        // Identical to deviceListSync except for the final flag, which is false here and true
        // there.
        return checkCSSApi().dev(DEVLIST, null, false);
    }

    /**
     * 同步获取设备列表
     *
     * @return
     */
    public CSSResult<Integer, String> deviceListSync() {
        return checkCSSApi().dev(DEVLIST, null, true);
    }

    /**
     * 下载文件
     *
     * @param device_id
     * @param fn
     * @param account
     * @param calltime
     * @return
     */
    public byte[] downloadFile(String device_id, String fn, String account, String calltime) {
        return checkCSSApi().downloadFile(DEVICE_TYPE, device_id, fn, account, calltime);
    }

    /**
     * Overwrites devType on the caller's object. The DownloadParam passed in therefore keeps
     * DEVICE_TYPE after the call.
     */
    public byte[] download(DownloadParam data) {
        data.devType = DEVICE_TYPE;
        return checkCSSApi().download(data);
    }

    /**
     * 批量下载文件
     *
     * @param params
     * @return
     */
    public byte[] downloadMultiFile(String params) {
        HashMap<String, String> hashMap = new HashMap<>();
        // Unlike downloadFile, this request carries no device type; the whole request is the one
        // "params" string.
        hashMap.put("params", params);
        return checkCSSApi().downloadMultiFile(hashMap);
    }

    /**
     * 下载tk值
     *
     * @param datas
     * @return
     */
    public JSONObject downloadMultiTk(List<DownloadParam> datas) {
        return checkCSSApi().downloadMultiFileTK(datas);
    }

    /**
     * 上传文件
     *
     * @param device_id
     * @param fn
     * @param account_id
     * @param data
     * @return
     */
    public String[] uploadFile(String device_id, String fn, String account_id, byte[] data) {
        return checkCSSApi().uploadFile(DEVICE_TYPE, device_id, fn, account_id, data);
    }

    /**
     * Like download, this sets devType on the caller's UploadParam before the buffer is handed to
     * the client.
     */
    public String[] upload(UploadParam data, byte[] buffer) {
        data.devType = DEVICE_TYPE;
        return checkCSSApi().upload(data, buffer);

    }

    /**
     * 获取录音记录manifest
     *
     * @param id
     * @param params
     * @return
     */
    public CSSResult<Integer, String> getRecordFileInfos(String id, String params) {
        HashMap<String, String> hashmap = new HashMap<>();
        hashmap.put("params", params);
        return checkCSSApi().resource(DEVICE_TYPE, id, REC_MNF_MULTI, hashmap, true);
    }

    /**
     * 小狗宝贝互动
     *
     * @param device_id
     * @param alias
     * @return
     */
    public CSSResult<Integer, String> babyInteraction(String device_id, String alias) {
        HashMap<String, String> txtMsg = new HashMap<>();
        // The alias argument is sent as the "txt" value of the TALK_TO_WATCH control.
        txtMsg.put("txt", alias);
        return checkCSSApi().control(DEVICE_TYPE, device_id, TALK_TO_WATCH, txtMsg, true);
    }

    /**
     * 获取奖励信息
     *
     * @param device_id
     * @return
     */
    public CSSResult<Integer, String> getBonusStat(String device_id) {
        // The literal has the same value as the BonusStat constant, so both name one operation.
        return checkCSSApi().resource(DEVICE_TYPE, device_id, "bonus_stat", null, true);
    }

    /**
     * 增加积分
     *
     * @param device_id
     * @param integral
     * @return
     */
    public CSSResult<Integer, String> addBonus(String device_id, int integral) {
        HashMap<String, String> heartMsg = new HashMap<>();
        // addBonus and setBonusTop build the same {"count": value} map and differ only in the
        // control operation. An integral of 5 becomes {"count": "5"}.
        heartMsg.put("count", String.valueOf(integral));
        return checkCSSApi().control(DEVICE_TYPE, device_id, BONUS_INCRE, heartMsg, true);
    }

    /**
     * 设置排行榜
     *
     * @param device_id
     * @param integral
     * @return
     */
    public CSSResult<Integer, String> setBonusTop(String device_id, int integral) {
        HashMap<String, String> heartMsg = new HashMap<>();
        heartMsg.put("count", String.valueOf(integral));
        return checkCSSApi().control(DEVICE_TYPE, device_id, BONUS_TOP, heartMsg, true);
    }

    /**
     * 发送邀请码
     *
     * @param invita
     * @return
     */
    public CSSResult<Integer, String> follow_req(String invita) {
        HashMap<String, String> followDict = new HashMap<>();
        followDict.put("code", invita);
        return checkCSSApi().dev(FOLLOW_REQ, followDict, true);
    }

    /**
     * 小度发送邀请码
     *
     * @param id
     * @param invita
     * @return
     */
    public CSSResult<Integer, String> follow_req(String id, String invita) {
        HashMap<String, String> followDict = new HashMap<>();
        followDict.put("pid", id);
        followDict.put("ak", invita);
        // Same FOLLOW_REQ operation as the one-argument overload, which sends its code under
        // "code". Here the two values go under "pid" and "ak".
        return checkCSSApi().dev(FOLLOW_REQ, followDict, true);
    }

    /**
     * 使用坏境更新二维码
     *
     * @param device
     * @return
     */
    public CSSResult<Integer, String> qr_view(String device) {
        HashMap<String, String> dict = new HashMap<>();
        dict.put("id", device);
        return checkCSSApi().dev(QR_VIEW, dict, true);
    }

    /**
     * 验证监护人确认码
     *
     * @param deivce     设备id
     * @param platformID 平台成员id
     * @param code       验证码
     * @return
     */
    public CSSResult<Integer, String> check_val_code(String deivce, String platformID, String code) {
        HashMap<String, String> followDict = new HashMap<>();
        followDict.put("id", deivce);
        followDict.put("account", platformID);
        followDict.put("val", code);
        return checkCSSApi().dev(CHECK_FOLLOW_VAL_CODE, followDict, true);
    }

    /**
     * 找回密码
     *
     * @return
     */
    public CSSResult<Integer, String> applyNewPwd() {
        return checkCSSApi().account(PWD_LOST, null, true);
    }

    /**
     * 用户提交新密码
     *
     * @param user
     * @param valCode
     * @param newPwd
     * @return
     */
    public CSSResult<Integer, String> resetPsw(String user, String valCode, String newPwd) {
        HashMap<String, String> dict = new HashMap<>();
        dict.put("val", valCode);
        dict.put("pwd", newPwd);
        return checkCSSApi().account(PWD_NEW, dict, true);
    }

    /**
     * 同过asyncToServer设置奖励目标
     *
     * @param deviceId
     * @param awardTarget
     * @param targetValue
     * @return
     */
    public CSSResult<Integer, Boolean> setAwardTarget(String deviceId, String awardTarget, String targetValue) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The payload is the JSON text {"tar": targetValue}, turned into bytes with the
            // platform default charset. If targetValue is null, put removes the key and "{}" is
            // sent.
            jsonObject.put("tar", targetValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The file id is AW_PREFIX plus the device id, the alias is the awardTarget argument and
        // share is 1. For device "123" and alias "goal", the call gets file id "aw_123" and alias
        // "goal".
        return checkCSSApi().syncToServer(DEVICE_TYPE, deviceId, AW_PREFIX + deviceId, awardTarget, jsonObject.toString().getBytes(), 1, true);
    }


    /**
     * 获取设置目标
     *
     * @param deviceId
     * @param targetValue
     * @return
     */
    public CSSResult<Integer, byte[]> getAwardTarget(String deviceId, String targetValue) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tar", targetValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Builds the same {"tar": ...} body as setAwardTarget and passes it as the data argument
        // of syncFromServer for the "aw_" file id. No alias is passed on this path.
        return checkCSSApi().syncFromServer(DEVICE_TYPE, deviceId, AW_PREFIX + deviceId, jsonObject.toString().getBytes(), 1, true);
    }

    /**
     * 同过asyncToServer设置奖励信息
     *
     * @param deviceId
     * @param heartPointTotal
     * @param heartPointCount
     * @param award
     * @return
     */
    public CSSResult<Integer, Boolean> setAwardInfo(String deviceId, float heartPointTotal, float heartPointCount, String award) {
        JSONObject jsonObj = new JSONObject();
        try {
            // The floats widen to double. A NaN or infinite value makes put throw, and the catch
            // then skips the remaining fields. A NaN total therefore sends "{}".
            jsonObj.put("total", heartPointTotal);
            jsonObj.put("count", heartPointCount);
            jsonObj.put("award", award);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the same "aw_" file id as setAwardTarget, but with the fixed alias "awardInfo".
        return checkCSSApi().syncToServer(DEVICE_TYPE, deviceId, AW_PREFIX + deviceId, "awardInfo", jsonObj.toString().getBytes(), 1, true);
    }


    /**
     * 获取奖励信息
     *
     * @param deviceId
     * @param heartPointTotal
     * @param heartPointCount
     * @param award
     * @return
     */
    public CSSResult<Integer, byte[]> getAwardInfo(String deviceId, float heartPointTotal, float heartPointCount, String award) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("total", heartPointTotal);
            jsonObj.put("count", heartPointCount);
            jsonObj.put("award", award);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reads the same "aw_" file id. As in getAwardTarget, the JSON built above travels as the
        // data argument and no alias is passed.
        return checkCSSApi().syncFromServer(DEVICE_TYPE, deviceId, AW_PREFIX + deviceId, jsonObj.toString().getBytes(), 1, true);
    }

    /**
     * 设置时间格式
     *
     * @param device_id
     * @param format
     * @return
     */
    public CSSResult<Integer, String> setTimeFormat(String device_id, String format) {
        HashMap<String, String> dict = new HashMap<>();
        dict.put("f", format);
        return checkCSSApi().control(DEVICE_TYPE, device_id, TIME_FORMAT, dict, true);
    }

    /**
     * 置空
     */
    public void nullCssApi() {
        // Drops only the shared client; the saved credentials stay. The next checkCSSApi() call
        // rebuilds a client from them, and the next SetUserInfo call can install new ones.
        mcssApi = null;
    }


    public boolean isCSSApiIsNull() {
        // Checks the field without creating a client, unlike checkCSSApi().
        return mcssApi == null;
    }

    /**
     * 在安全区域内设置不同的手表开启时间
     *
     * @param deivce_id
     * @return
     */
    public CSSResult<Integer, String> updateZone(String deivce_id) {
        HashMap<String, String> updateZone = new HashMap<>();
        updateZone.put("fn", "attend");
        // The only control call in this class that passes a literal false as its last argument.
        return checkCSSApi().control(DEVICE_TYPE, deivce_id, UPDATE_ZONE, updateZone, false);
    }

    /**
     * 获取用户信息
     *
     * @param params
     * @return
     */
    public CSSResult<Integer, String> getProfile(String params) {
        HashMap<String, String> dict = new HashMap<>();
        dict.put("params", params);
        return checkCSSApi().dev(PROFILE, dict, true);
    }

    /**
     * Sends an INVITE dev request. pid and action keep their own names as keys, while params is
     * sent under "no".
     */
    public CSSResult<Integer, String> invitation(String pid, String action, String params) {
        HashMap<String, String> dict = new HashMap<>();
        dict.put("action", action);
        dict.put("pid", pid);
        dict.put("no", params);
        return checkCSSApi().dev(INVITE, dict, true);
    }

    /**
     * 添加休眠模式
     *
     * @param deivce
     * @param in_ts         进入休眠模式时间
     * @param out_ts        退出休眠模式时间
     * @param stable_ts     上传频率为稳定模式时间
     * @param urgent_freq   上传的频率
     * @return
     */
    public CSSResult<Integer, String> addSleepMode(String deivce, String in_ts, String out_ts, String stable_ts, String urgent_freq) {
        HashMap<String, String> dict = new HashMap<>();
        dict.put("in_ts", in_ts);
        dict.put("out_ts", out_ts);
        dict.put("stable_ts", stable_ts);
        // urgent_freq is sent under the key "up_freq". The three time strings are forwarded
        // without any formatting.
        dict.put("up_freq", urgent_freq);
        return checkCSSApi().control(DEVICE_TYPE, deivce, SLEEP_MODE, dict, true);
    }
}

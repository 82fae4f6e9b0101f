/*
 * Handles push callbacks about recordings: processAudioRelatedCB stores the push data and must run
 * before run, which dispatches on the operation name. For record_loc it fetches the device's GPS
 * fix from the server and keeps it in static fields shared by all instances. For record and
 * sos_record it matches the recording's token with that location, then either reuses an audio file
 * already on disk or downloads it into the audio directory. It then stores a monitor log entry,
 * updates the timeline and tells both command watchers of success or failure.
 */
package linktop.bw.controller;

import android.content.Context;
import android.text.TextUtils;

import com.example.kidproject.R;
import com.linktop.API.CSSResult;
import com.linktop.requestParam.DownloadParam;
import com.linktop.requestParam.FileEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.cmd.CmdWatcherFirst;
import utils.cmd.CmdWatcherFirstSms;
import utils.cmd.CmdWatcherSecond;
import utils.common.Config;
import utils.common.GpsCorrect;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.db.StoreMonitorLog;
import utils.db.TimeLineDBManager;
import utils.nets.HttpUtils;
import utils.objects.CmdTimer;
import utils.objects.LocBean;
import utils.objects.PushMsgBRObject;
import utils.objects.PushMsgContent;
import utils.objects.TimeLineBean;

public class PushAudioController extends PushController implements Runnable  {

	private String pid;
	private String cb;
	private String fileId;
	private PushMsgContent pushMsgContent;
	private Context context;
    /**
     * Per-instance copy of the shared location array, picked by getRecordLoc for the recording
     * being handled.
     */
    private JSONArray recordJsonArray;
    private LocBean recordLoc;
    /**
     * Static, so a location fetched while one instance handles record_loc can be used by a later
     * instance handling record.
     */
    private static LocBean bean;
    private static JSONArray jsonArray;
    /**
     * Set when a timeline row exists but its file is missing, so _ResolveJson updates that row
     * instead of inserting a new one.
     */
    private boolean updateOinsert;
    //录音重组参数
    private String tk;
    /**
     * Fields parsed from the last GPS response and reused to build the LocBean.
     */
    private long timestamp;
  	private double longitude;
  	private double latitude;
  	private String battery;
  	private int from;
  	private int range;
  	private String address;
  	private String token;
  	private String cmd;
   
	public void processAudioRelatedCB(Context context,
			PushMsgContent pushMsgContent, boolean isForeground) {
		this.pushMsgContent = pushMsgContent;
		// Keeps the application context, so the controller holds no reference to a caller's
		// activity.
		this.context = context.getApplicationContext();
		pid = pushMsgContent.getId();
		cb = pushMsgContent.getOperation();
		tk = pushMsgContent.getTk();
	}

	@Override
	public void run() {
		// Operation names are matched against PushCb constant names; any other operation does
		// nothing.
		if(cb.equals(PushCb.record_loc.name())){
			processRecordLoc();
		}else if(cb.equals(PushCb.record.name())){
			// Only a plain record push cancels the command timer and notifies the second watcher;
			// sos_record skips both.
			CmdTimer.getInstanse().cancel();
			CmdWatcherSecond.Instance().notifyWatched(pushMsgContent.getTk());
			processRecord(pushMsgContent.getTk());
		}else if(cb.equals(PushCb.sos_record.name())){
			processRecord(pushMsgContent.getTk());
		}
	}
	private void processRecordLoc() {
		//GetGPSloc
        CSSResult<Integer, String> result = HttpUtils.newInstance(context).getGPSLoc(pid, true);
        
        try {
        	CSSResult<Integer, String> object = result;
            String resp = object.getResp();
            Integer status = object.getStatus();
            LogUtils.wtf("processRecordLoc", "resp::"+resp);
            // Parses only on status 200 with a body; otherwise the static bean and array keep
            // their previous values.
            if(200 == status && null != resp){
				JSONObject root = new JSONObject(resp);
				
				// Replaces the shared array with a new one that holds only this response.
				jsonArray = new JSONArray();
				if (jsonArray.length() == 0) {
					jsonArray.put(root);
				}else {
					jsonArray.put(0, root);
				}
				timestamp = root.optLong("timestamp");
                longitude = root.optDouble("longitude");
                latitude = root.optDouble("latitude");
                battery = root.optString("battery");
                from = root.optInt("from");
                range = root.optInt("range");
                address = root.optString("addr");
                //重组GPS数据
                token = root.optString("token");
                cmd = root.optString("cmd");
                // When the response carries no cmd, the push operation name is used instead.
                if(TextUtils.isEmpty(cmd)){
                	cmd = cb;
                }
                // Fixes with from == 1 go through GpsCorrect.transform, which takes latitude first
                // and returns [latitude, longitude], hence the index swap.
                if(from == 1){
                	GpsCorrect gpsCorrect = new GpsCorrect();
                	double[] getLonlat = gpsCorrect.transform(latitude, longitude);
                	longitude = getLonlat[1];
                	latitude = getLonlat[0];
                }
                // battery must be numeric text; Integer.valueOf throws NumberFormatException
                // otherwise, which the JSONException handler below does not catch.
                bean = new LocBean(timestamp, longitude, latitude, Integer.valueOf(battery), address, from, range, pid, cmd);
                bean.setToken(token);
			}

        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	private void processRecord(final String token) {
		updateOinsert = false;
		// When the token has already been stored for this device, the timeline is searched for an
		// earlier download; otherwise the token is saved and the download path runs.
		boolean pushToken = SPUtils.getToken(context, pid, tk);
		LogUtils.wtf("processRecord" + ":" + pushToken, "token" +":" + token);
		if(pushToken){
			PushMsgBRObject  bmobTimeLine =
					TimeLineDBManager.getInstance(context).searchFn(pid, tk, context);
            if (null != bmobTimeLine&&bmobTimeLine.getIsread()!=null) {
            	// A row marked with the had_reached text ends handling here, with no download and
            	// no watcher notification.
            	if(bmobTimeLine.getIsread().equals(context.getString(R.string.had_reached)+"")){
            		return ;
            	}
                String test_sd_sour = Config.audioPath + bmobTimeLine.getFn();
                if (new File(test_sd_sour).exists()) {
                	getRecordLoc(token);//每次进来都刷新位置
                	// No location could be matched, so both watchers get a failure for tk and
                	// nothing is stored.
                	if (null == recordLoc) {
                		CmdWatcherFirst.Instance().notifyWatched(tk, null, null, false);
                		CmdWatcherFirstSms.Instance().notifyWatched(tk, null, null, false);
                		return;
                	}
                	fileId = test_sd_sour;
                	// Integer.valueOf(tk) requires tk to be numeric text.
                	StoreMonitorLog.getInstance(context)
              			.storeLocationDataToRemoteMonitor(null, Integer.valueOf(tk), 
              					recordLoc.getTimestamp(), recordLoc.getAddress(), "record_manifest",
              					bmobTimeLine.getFn(), bmobTimeLine.getRef(), false, false, recordJsonArray,
              					PushCb.valueOf(pushMsgContent.getOperation()));//已经下载了的也需要一次
                    CmdWatcherFirst.Instance().notifyWatched(recordLoc.getToken(), recordLoc, fileId, true);
                    CmdWatcherFirstSms.Instance().notifyWatched(recordLoc.getToken(), recordLoc, fileId, true);
                    bmobTimeLine.setLocBean(recordLoc);
                    showMsg(bmobTimeLine,context);
                    return;//不需要再下载
                }else {
                	updateOinsert =true;
                } 
            }
		}else {
			SPUtils._SavePushToken(context, pid, token);
		}//pushToken
        // Reached when the token is new, when no usable timeline row exists, or when the row's
        // file is missing.
        CSSResult<Integer, String> result = HttpUtils.newInstance(context).getAudioResource(pid,tk, true);
        
        // A status other than 200 or a null body ends handling without notifying any watcher.
        if(200 == result.getStatus()){
			String resp = result.getResp();
			if(null != resp){
				getRecordLoc(token);//每次进来都刷新位置
				_ResolveJson(resp);
			}
		}
	}
	/**
	 * 取录音对应的定位数据，token 不匹配时重新获取
	 * @param token  录音token
	 */
	private void getRecordLoc(String token){
		// Reuses the cached location only when its token matches this recording; otherwise it
		// fetches again. If that fetch fails, the previous static bean, possibly null or for
		// another token, is used as it is.
		if (bean!=null&&jsonArray!=null&&bean.getToken().equals(token)) {
			recordLoc = bean;//定位数据
			recordJsonArray = jsonArray;
		}else {
			processRecordLoc();
			recordLoc = bean;//定位数据
			recordJsonArray = jsonArray;
		}
	}
	/**
	 * 解析录音信息，下载录音并写入时间线
	 * @param resp
	 */
	private void _ResolveJson(String resp) {
		JSONObject jsonobject = null;
		try {
			jsonobject = new JSONObject(resp);
            String fn = jsonobject.optString("fn");
            // An empty fn ends handling silently: no download, no timeline row, no watcher
            // notification.
            if (!TextUtils.isEmpty(fn)) {
            	//下载
            	String r = jsonobject.optString("r");
            	String len = jsonobject.optString("len");
            	long ts = jsonobject.optLong("ts");
				DownloadParam downloadParam = new DownloadParam();//下载
				downloadParam.deviId = pid;
				downloadParam.fn = fn;
				downloadParam.r = r;//ref
				downloadParam.share = FileEnum.SHAREDFILE;
				downloadParam.src = "16";
				//下载完成
				byte[] temByteArray = HttpUtils.newInstance(context).download(downloadParam);
				//录音留言
				TimeLineBean bean = new TimeLineBean();
				bean.setCmd(cb);
				String useraccount = SPUtils.getAccountString(context, "_userI");
				LogUtils.wtf("processRecord:", "username:" + useraccount);
				bean.setBy(useraccount);
				bean.setToken(tk);
				bean.setFn(fn);
				bean.setRef(r);
				bean.setLen(len);
				bean.setTs(ts);
				bean.setSendFailer(false);
				// updateOinsert was set by processRecord when a timeline row existed without its
				// file.
				if (updateOinsert) {
					TimeLineDBManager.getInstance(context).updateDownloadRcordMessage(pid, bean);
				}else {
					TimeLineDBManager.getInstance(context).insert(pid , bean);
				}
				PushMsgBRObject timeLine = new PushMsgBRObject(pid);
				timeLine.setBy(useraccount);
				timeLine.setCmd(cb);
				timeLine.setFn(fn);
				timeLine.setLen(len);
				timeLine.setRef(r);
				timeLine.setToken(tk);
				timeLine.setTs(ts);
				final String title = pushMsgContent.getTitle();
				setContext_str(title);
				// fn comes from the server response, so the resulting path is checked against the
				// audio directory before any write.
				fileId = Config.audioPath + fn;
				boolean inAudioDir = isInAudioDir(fileId);
				//写入
				if(inAudioDir && null != temByteArray && temByteArray.length > 1){
					_Write2DownFile(temByteArray, fileId);
				}
				//存储
				if(inAudioDir && new File(fileId).exists() && null != recordLoc){
					StoreMonitorLog.getInstance(context).storeLocationDataToRemoteMonitor(null, Integer.valueOf(tk), 
		   				        recordLoc.getTimestamp(), recordLoc.getAddress(), "record_manifest",
		   				     fn, r, false, false, recordJsonArray,
		   				     PushCb.valueOf(pushMsgContent.getOperation()));
					CmdWatcherFirst.Instance().notifyWatched(recordLoc.getToken(), recordLoc, fileId, true);
					CmdWatcherFirstSms.Instance().notifyWatched(recordLoc.getToken(), recordLoc, fileId, true);
					timeLine.setLocBean(recordLoc);
					showMsg(timeLine, context);
				} else{
					// Watchers get a failure when the file is missing, lies outside the audio
					// directory, or no location could be fetched.
					String watchTk = null != recordLoc ? recordLoc.getToken() : tk;
					CmdWatcherFirst.Instance().notifyWatched(watchTk, null, null, false);
					CmdWatcherFirstSms.Instance().notifyWatched(watchTk, null, null, false);
				}
			}
            
		} catch (JSONException e) {
		   
		    e.printStackTrace();
		}
	
    }
	/**
	 * 判断路径是否位于录音目录之内
	 * @param path
	 */
	private static boolean isInAudioDir(String path) {
		try {
			// Canonical paths resolve ".." and symbolic links, so "audio/../x" is compared by
			// where it really points.
			String base = new File(Config.audioPath).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				// The trailing separator keeps a sibling such as "/data/audio2/x" from matching a
				// base of "/data/audio".
				base = base + File.separator;
			}
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base);
		} catch (IOException e) {
			e.printStackTrace();
			// A path that cannot be resolved counts as outside the directory.
			return false;
		}
	}
	/**
	 * 将下载的录音数据写入文件
	 * @param temByteArray
	 * @param fileId
	 */
	private void _Write2DownFile(byte[] temByteArray, String fileId) {
        byte[] temb = temByteArray;
        FileOutputStream outStream = null ; //Defines to write the output stream
        try {
            File file = new File(fileId);
            LogUtils.e("createTempFile......." + temb, "..." + file.getParentFile());
            // Creates missing parent directories first, or opening the stream would fail.
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opening the stream truncates an existing file, so the new bytes replace the old
            // content.
            outStream = new FileOutputStream(file);
            outStream.write(temb, 0, temb.length); 
            outStream.flush();
             
        } catch (IOException e) {
            // Errors are only printed; the caller then decides by whether the file exists, which a
            // partly written file also passes.
            e.printStackTrace() ;
        } finally{
        	try {
				if (outStream != null) {
					outStream.close() ;//Close the output stream
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

        }
	}

}

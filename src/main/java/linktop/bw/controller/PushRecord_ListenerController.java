/*
 * Handles a push about a recorded audio clip when run() is executed. For "record_loc" it fetches
 * the device's GPS fix and caches it in the application under the push token. For "record" it
 * either reuses an audio file already saved for that token, or asks the server for the clip's
 * metadata, downloads the bytes, writes them under Config.audioPath and inserts or updates a
 * timeline row. Once the file is on disk, the clip is paired with a location: the cached fix is
 * tried first, and a freshly fetched one is kept in reBean and reJsonArray. That location is
 * written to the monitor log and sent to both watcher singletons, while download or write failures
 * go through badEnd().
 */
package linktop.bw.controller;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.linktop.API.CSSResult;
import com.linktop.requestParam.DownloadParam;
import com.linktop.requestParam.FileEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import linktop.bw.activity.BearApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.cmd.CmdWatcherFirst;
import utils.cmd.CmdWatcherFirstSms;
import utils.cmd.CmdWatcherSecond;
import utils.common.Config;
import utils.common.GpsCorrect;
import utils.common.SPUtils;
import utils.db.StoreMonitorLog;
import utils.db.TimeLineDBManager;
import utils.nets.HttpUtils;
import utils.nets.TimeLineServerTaskNew;
import utils.objects.LocBean;
import utils.objects.PushMsgBRObject;
import utils.objects.PushMsgContent;
import utils.objects.TimeLineBean;

/**
 * @local 录音
 *        1、推送来了以后，请求录音资源
 *        2、录音完成，把录音文件存到本地
 *
 */
public class PushRecord_ListenerController extends PushController implements Runnable {

	private final Context context;
	private final PushMsgContent pushMsgContent;
	/**
	 * Operation of the push. It selects the branch in run() and is the fallback cmd for a LocBean
	 * whose JSON has none.
	 */
	private String mCmd;
	private String pid;
	/**
	 * Push token. It keys the cached fix, the saved-token check, the timeline row and every
	 * watcher notification.
	 */
	private String tk;

	/**
	 * Used only by processRecordLoc(JSONArray), through searchAdr, to replace the fix's address.
	 */
	private GeocodeSearch geocodeSearch;
	
    /**
     * 存放重新获取的位置信息
     */
    private LocBean reBean;
	/**
	 * One-element array holding the fix fetched by processRecordLoc(). It is passed to the monitor
	 * log together with reBean.
	 */
	private JSONArray reJsonArray;

	/**
	 * Set by _Write2DownFile when writing fails, after badEnd() has already notified the watchers,
	 * so run() stops without reporting twice; nothing in this class clears it.
	 */
	private boolean writeFailed;

	/**
	 * Operation, id and token are copied out of the push once here. Later, only PushCb.valueOf
	 * reads the operation from pushMsgContent again.
	 */
	public PushRecord_ListenerController(Context context,
			PushMsgContent pushMsgContent, GeocodeSearch geocodeSearch) {

		this.context = context;
		this.pushMsgContent = pushMsgContent;
		this.mCmd = pushMsgContent.getOperation();
		this.pid = pushMsgContent.getId();
		this.tk = pushMsgContent.getTk();

		this.geocodeSearch = geocodeSearch;
	}

	@Override
	public void run() {

		// "record_loc" only caches the fix and notifies no one. A later "record" push with the
		// same token finds the fix through getlocBytk(tk).
		if(mCmd.equals("record_loc")){
			CSSResult<Integer, String> mGpsIntegerResult = HttpUtils.newInstance(
					context).getGPSLoc(pid, true);
			Integer status = mGpsIntegerResult.getStatus();
			String resp = mGpsIntegerResult.getResp();

			// A non-200 status or a null body drops the fix without any notification.
			if (200 == status.intValue() && resp != null){

				try {
					JSONObject jsonObject = new JSONObject(resp);
					JSONArray locArrays = new JSONArray();
					if (locArrays.length() == 0) {
						locArrays.put(jsonObject);
					} else {
						// 添加到第一个
						locArrays.put(0, jsonObject);
					}
					BearApplication.getInstance().insertMap(tk, locArrays);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		}else if(mCmd.equals("record")){
			/*
			 * 如果，已经把录音数据从url中取出来，并且保存在本地了，直接定位。
			 */
			CmdWatcherSecond.Instance().notifyWatched(tk);

			// Decides two things: whether a file saved earlier may be reused, and further down
			// whether the timeline row is inserted or updated.
			boolean isExistsPushToken = SPUtils.getToken(context, pid, tk);

			if (isExistsPushToken) {

				PushMsgBRObject brObject = TimeLineDBManager.getInstance(context)
						.searchFn(pid, tk,context);
				// The reuse path runs only when a stored row exists and its file is still on disk;
				// otherwise control falls through to a fresh download.
				if (brObject != null) {

					String fn = brObject.getFn();
					String test_sd_sour = Config.audioPath + fn;
					if (new File(test_sd_sour).exists()) {
						// 生成一条时间线
						TimeLineBean tlBean = new TimeLineBean();
						tlBean.setCmd(mCmd);
						tlBean.setBy(brObject.getBy());

						tlBean.setToken(tk);// 设置token

						tlBean.setFn(brObject.getFn());
						tlBean.setRef(brObject.getRef());
						tlBean.setLen(brObject.getLen());
						tlBean.setTs(brObject.getTs());

						tlBean.setSendFailer(false);

						JSONArray locArray = BearApplication.getInstance()
								.getlocBytk(tk);
						// Null when nothing was cached for tk, when the first element cannot be
						// read, or when its JSON is malformed.
						LocBean locBean = processRecordLoc(locArray);
						String test_sd_save = Config.audioPath
								+ brObject.getFn();

						// With a cached fix the log gets pid; the fallback branch below passes
						// null instead and uses reBean and reJsonArray.
						if (locBean != null) {

							/**
							 * 获取了定位信息后，存入数据库
							 */
							StoreMonitorLog
									.getInstance(context)
									.storeLocationDataToRemoteMonitor(
											pid,
											Integer.valueOf(tk),
											locBean.getTimestamp(),
											locBean.getAddress(),
											"record_manifest",
											brObject.getFn(),
											brObject.getRef(),
											false,
											false,
											locArray,
											PushCb.valueOf(pushMsgContent
													.getOperation()));

							CmdWatcherFirst.Instance().notifyWatched(
									locBean.getToken(), locBean, test_sd_save,
									true);
							CmdWatcherFirstSms.Instance().notifyWatched(
									locBean.getToken(), locBean, test_sd_save,
									true);

						} else {

							// Fetches a fresh fix into reBean. If that yields nothing (null body
							// or bad JSON), no log or notification is sent, but the timeline is
							// still refreshed.
							processRecordLoc();
							if (reBean != null) {
								/**
								 * 获取了定位信息后，存入数据库
								 */
								StoreMonitorLog
										.getInstance(context)
										.storeLocationDataToRemoteMonitor(
												null,
												Integer.valueOf(tk),
												reBean.getTimestamp(),
												reBean.getAddress(),
												"record_manifest",
												brObject.getFn(),
												brObject.getRef(),
												false,
												false,
												reJsonArray,
												PushCb.valueOf(pushMsgContent
														.getOperation()));

								CmdWatcherFirst.Instance().notifyWatched(
										reBean.getToken(), reBean,
										test_sd_save, true);
								CmdWatcherFirstSms.Instance().notifyWatched(
										reBean.getToken(), reBean,
										test_sd_save, true);
							}
						}
						reflashTimeLine(pid, tlBean, context);
						// Skips the download, since the file already exists.
						return;

					}
				}

			} else {
				// First sight of this token: saving it means a repeated push of the same token
				// takes the update path below.
				SPUtils._SavePushToken(context, pid, tk);
			}

			CSSResult<Integer, String> audioResult = HttpUtils.newInstance(
					context).getAudioResource(pid, tk, true);

			Integer status = audioResult.getStatus();
			String resp = audioResult.getResp();

			// A non-200 status or a null body goes to badEnd(), which removes the token so a
			// repeated push starts over.
			if (200 == status.intValue() && resp != null) {
				try {
					JSONObject jsonStatus = new JSONObject(resp);
					String fn = jsonStatus.optString("fn");

					// An empty "fn" means the server returned no clip, and this is treated as
					// failure.
					if (TextUtils.isEmpty(fn)) {

						badEnd();
					} else {

						String r = jsonStatus.optString("r");
						String len = jsonStatus.optString("len");
						long ts = jsonStatus.optLong("ts");

						// 下载音频
						DownloadParam downloadParam = new DownloadParam();
						downloadParam.deviId = pid;
						downloadParam.fn = fn;
						downloadParam.r = r;
						downloadParam.share = FileEnum.SHAREDFILE;
						downloadParam.src = "16";

						// The download happens before the timeline row is written, and the row is
						// inserted or updated even when the bytes later prove too short to save.
						byte[] encodeAuido = HttpUtils.newInstance(context)
								.download(downloadParam);

						String user = SPUtils.getAccountString(context, "_userI");

						TimeLineBean tlBean = new TimeLineBean();
						tlBean.setCmd(mCmd);
						// Here "by" comes from the stored account value, whereas the reuse path
						// copies it from the saved row.
						tlBean.setBy(user);

						// 设置token
						tlBean.setToken(tk);
						tlBean.setFn(fn);
						tlBean.setRef(r);
						tlBean.setLen(len);
						tlBean.setTs(ts);
						tlBean.setText(TimeLineServerTaskNew.getTextMsg(mCmd));

						// 先判断该时间线是否存在，存在更新；不存在，重新插入。
						if (!isExistsPushToken) {

							TimeLineDBManager.getInstance(context).insert(pid,
									tlBean);
						} else {

							TimeLineDBManager.getInstance(context)
									.updateDownloadRcordMessage(pid, tlBean);
						}

						String test_sd_file = Config.audioPath + fn;

						// The file is written only when more than one byte arrived. Otherwise the
						// watchers are told of failure and the token stays, so a repeated push
						// downloads again into this row; a failed write ends in badEnd(). Nothing
						// below runs in either case.
						if (encodeAuido != null && encodeAuido.length > 1){
							_Write2DownFile(encodeAuido, test_sd_file);
						} else {
							CmdWatcherFirst.Instance().notifyWatched(tk, null, null, false);
							CmdWatcherFirstSms.Instance().notifyWatched(tk, null, null, false);
							return;
						}
						// badEnd() has already run inside _Write2DownFile, so nothing further is
						// reported.
						if (writeFailed) {
							return;
						}

						// The timeline is refreshed only after the audio file has been written.
						reflashTimeLine(pid, tlBean, context);

						JSONArray locArray = BearApplication.getInstance()
								.getlocBytk(tk);
						// Same lookup as on the reuse path: a fix cached by an earlier
						// "record_loc" push for this token.
						LocBean locBean = processRecordLoc(locArray);

						if (locBean != null) {

							/**
							 * 获取了定位信息后，存入数据库
							 */
							StoreMonitorLog
									.getInstance(context)
									.storeLocationDataToRemoteMonitor(
											pid,
											Integer.valueOf(tk),
											locBean.getTimestamp(),
											locBean.getAddress(),
											"record_manifest",
											fn,
											r,
											false,
											false,
											locArray,
											PushCb.valueOf(pushMsgContent
													.getOperation()));

							CmdWatcherFirst.Instance().notifyWatched(
									locBean.getToken(), locBean, test_sd_file,
									true);
							CmdWatcherFirstSms.Instance().notifyWatched(
									locBean.getToken(), locBean, test_sd_file,
									true);

						} else {

							processRecordLoc();
							if (reBean != null) {
								/**
								 * 获取了定位信息后，存入数据库
								 */
								StoreMonitorLog.getInstance(context)
										.storeLocationDataToRemoteMonitor(
												null,
												Integer.valueOf(tk),
												ts,
												reBean.getAddress(),
												"record_manifest",
												fn,
												r,
												false,
												false,
												reJsonArray,
												PushCb.valueOf(pushMsgContent
														.getOperation()));

								CmdWatcherFirst.Instance().notifyWatched(
										reBean.getToken(), reBean, test_sd_file,
										true);
								CmdWatcherFirstSms.Instance().notifyWatched(
										reBean.getToken(), reBean, test_sd_file,
										true);
							}

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					badEnd();
				}
			} else {

				badEnd();
			}
			
		}

	}

	
	/**
	 * 写入文件
	 */
	private void _Write2DownFile(byte[] encodeAudio, String file) {

		FileOutputStream out = null;
		try {
			File mcbFile = new File(file);
			if (!mcbFile.getParentFile().exists()) {
				mcbFile.getParentFile().mkdirs();
			}

			if (!mcbFile.exists()) {
				mcbFile.createNewFile();
			}

			out = new FileOutputStream(mcbFile);
			out.write(encodeAudio, 0, encodeAudio.length);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			writeFailed = true;
			badEnd();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					if (!writeFailed) {
						writeFailed = true;
						badEnd();
					}
				}
			}
		}

	}


	/**
	 * Forgets the saved token, so a repeated push takes the first-sight path. It then tells both
	 * watchers the clip failed by passing a null location, a null path and false.
	 */
	private void badEnd() {
		SPUtils.removeToken(context, pid, tk);
		CmdWatcherFirst.Instance().notifyWatched(tk, null, null, false);
		CmdWatcherFirstSms.Instance().notifyWatched(tk, null, null, false);
	}

	
	
	/**
	 * Reads only element 0 of the array. For example, {"from":1,...} is corrected through
	 * GpsCorrect.transform, which returns [lat, lng], while any other "from" keeps the raw
	 * coordinates. When the geocoder returns an address, it replaces "addr" and the bean is marked
	 * as searched.
	 */
	private LocBean processRecordLoc(JSONArray locArray) {
		LocBean locBean = null;

		if (locArray != null && locArray.length() >= 1) {

			try {
				JSONObject locJson = locArray.getJSONObject(0);
				if (locJson == null) {
					return null;
				} else {
					long time = locJson.optLong("timestamp");
					double longi = locJson.optDouble("longitude");
					double lati = locJson.optDouble("latitude");
					String battery = locJson.optString("battery");
					int signal_type = locJson.optInt("from");
					int range = locJson.optInt("range");
					String address = locJson.optString("addr");
					String token = locJson.optString("token");
					String cmd = locJson.optString("cmd");
					if (TextUtils.isEmpty(cmd)) {
						cmd = mCmd;
					}

					LatLonPoint mLatLonPoint = null;
					if (signal_type == 1) {// 需要进行坐标纠偏

						GpsCorrect mLocCorrect = new GpsCorrect();
						double[] latLngs = mLocCorrect.transform(lati, longi);
						mLatLonPoint = new LatLonPoint(latLngs[0], latLngs[1]);
						longi = latLngs[1];
						lati = latLngs[0];
					} else {

						mLatLonPoint = new LatLonPoint(lati, longi);
					}

					locBean = new LocBean(time, longi, lati, Integer.valueOf(battery), address, signal_type, range, pid, cmd);

					String searchAdr = searchAdr(geocodeSearch, mLatLonPoint);
					if (searchAdr != null) {
						locBean.setAddress(searchAdr);

						locBean.setSearch(true);
					}
					locBean.setToken(token);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return locBean;
	}


	/**
	 * Fetches the latest fix for pid without checking the status, skipping only a null body. It
	 * sets reBean and reJsonArray, applies the same "from"==1 correction, but does no geocode
	 * lookup, so the address stays the server's "addr". A JSONException clears reBean.
	 */
	private void processRecordLoc() {

		CSSResult<Integer, String> iSSResult = HttpUtils.newInstance(context).getGPSLoc(pid, true);

		try {
			String resp = iSSResult.getResp();

			if (resp != null) {

				JSONObject locJson = new JSONObject(resp);
				reJsonArray = new JSONArray();
				if (reJsonArray.length() == 0) {
					reJsonArray.put(locJson);
				} else {
					// 添加到第一个
					reJsonArray.put(0, locJson);
				}
				long time = locJson.optLong("timestamp");
				double longi = locJson.optDouble("longitude");
				double lati = locJson.optDouble("latitude");
				String battery = locJson.optString("battery");
				int signal_type = locJson.optInt("from");
				int range = locJson.optInt("range");

				String address = locJson.optString("addr");
				String token = locJson.optString("token");
				String cmd = locJson.optString("cmd");

				if (TextUtils.isEmpty(cmd)) {
					cmd = mCmd;
				}

				if (signal_type == 1) {// 需要进行坐标纠偏

					GpsCorrect mLocCorrect = new GpsCorrect();

					double[] latLngs = mLocCorrect.transform(lati, longi);

					lati = latLngs[0];
					longi = latLngs[1];
				}

				reBean = new LocBean(time, longi, lati, Integer.valueOf(battery), address, signal_type, range, pid, cmd);
				reBean.setToken(token);

			}
		} catch (JSONException e) {
			e.printStackTrace();
			reBean = null;
		}

	}

}

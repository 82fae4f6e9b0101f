/*
 * Sets a device's clock display to 12- or 24-hour format on the server and, once the server
 * accepts it, mirrors the choice locally. On a 200 reply, onPostExecute updates the given
 * TextView, stores the format in SPUtils, sets it on the Device object and queues an
 * UploadDevInfoRunnable carrying that object on the pool from EventHandlingPoolUtils.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.linktop.API.CSSResult;

import linktop.bw.uis.ToastUtil;

import utils.common.SPUtils;
import utils.objects.Device;

public class SelectTimeModeTask extends AsyncTask<String, Void, String> {

	public static final int SET_FAIL_24 = -240; // 24小时制时间格式设置失败
	public static final int SET_FAIL_12= -120;// 12小时制时间格式设置失败
	public static final int SET_SUCC_24 = 241; // 24小时制时间格式设置成功
	public static final int SET_SUCC_12 = 121;// 12小时制时间格式设置成功
	private String devid;
	private Context mContext;
	private TextView view;
	private int time_mode;
	private Device devInfo;

	public SelectTimeModeTask(Context context, String devid, int time_mode, TextView view, Device devInfo) {
		mContext = context;
		this.devid = devid;
		this.time_mode = time_mode;
		this.view = view;
		this.devInfo = devInfo;
	}

	@Override
	protected String doInBackground(String... params) {
		CSSResult<Integer, String> cssResult = HttpUtils.newInstance(mContext).setTimeFormat(devid, String.valueOf(time_mode));
		// Only status 200 yields "succ"; any other status yields null and a failure toast.
		return cssResult.getStatus() == 200 ? "succ" : null;
	}

	@Override
	protected void onPostExecute(String result) {
		if ("succ".equals(result)) {
			ToastUtil.show(mContext, "时间格式设置成功");
			String timeFormat;
			// Only 12 selects the 12-hour branch; any other time_mode value is saved and shown as
			// 24-hour.
			if(time_mode == 12){
				view.setText("12小时");
				timeFormat="12";
				SPUtils.storeTimeFormat(mContext, devid, 12);
			}else{
				view.setText("24小时");
				timeFormat="24";
				SPUtils.storeTimeFormat(mContext, devid, 24);
			}
			devInfo.setTimeFormat(timeFormat);
			EventHandlingPoolUtils.newInstance().execute(new UploadDevInfoRunnable(mContext, devInfo,null));
		} else {
			ToastUtil.show(mContext, "时间格式设置失败");
		}
	}
}

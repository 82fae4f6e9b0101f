/*
 * Sends a vocabulary study request for the current device and reports the outcome to a Handler as
 * an empty message whose what is PUSH_SUCCESS or PUSH_FAILER. The ids string must be set through
 * setIds before execute, because doInBackground sends it as the range.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.linktop.API.CSSResult;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;

public class PushWordsTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {

	public static final int PUSH_FAILER=20;
	public static final int PUSH_SUCCESS=21;
	private Context mContext;
	private String deviceId;
	private String ids;
	private Handler mHandler;

	public PushWordsTask(Context context,Handler handler) {
		mContext = context;
		mHandler=handler;
		deviceId = BearApplication.deviceId;
	}

	public void setIds(String ids){
		this.ids=ids;
	}
	
	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		String range=ids;
		CSSResult<Integer, String> cssResult = HttpUtils.newInstance(mContext).voc_study(deviceId, range);
		return cssResult;
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		int what=0;
		switch (result.getStatus()) {
		case 200:
			String resp=result.getResp();
			LogUtils.e("getResp",""+resp);
			try {
				JSONObject jsonObj=new JSONObject(resp);
				// optInt returns 0 when na is missing, so a 200 reply without that field counts as
				// success, while an unparseable body counts as failure.
				int na=jsonObj.optInt("na");
				if(na == 0){
					what=PUSH_SUCCESS;
				}else{
					what=PUSH_FAILER;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				what=PUSH_FAILER;
			}
			
			break;
		default:
			what=PUSH_FAILER;
			break;
		}
		mHandler.sendEmptyMessage(what);
	}

}

/*
 * Uploads one payload chosen by type: a file named under a prefix path for audio, a bitmap encoded
 * as PNG for images, or a fixed crash-log file on external storage for logs. The bytes and
 * UploadParam go to HttpUtils.upload, which returns status at index 0 and the response body at
 * index 1. On "200", sms_token, bi_token and r are parsed and passed to the listener. Call
 * setParams first, plus setPrifixPath for audio or setBitmap for images, and set the listener
 * before the task finishes.
 */
package utils.nets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import com.linktop.requestParam.FileEnum;
import com.linktop.requestParam.UploadParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;

/**
 * 上传文件
 */

public class UpLoadFileTask extends AsyncTask<String, Void, String[]> {

	public static final int UPLOAD_TYPE_IMAGE = 1;
	public static final int UPLOAD_TYPE_AUDIO = 0;
	public static final int UPLOAD_TYPE_LOG = 3;

	private Context mContext;
	private UploadParam mUploadParam;
	private String mPrifixPath;
	private Bitmap mBitmap;
	private OnUploadFileListner mListener;
	private int mUploadType;
	
	public UpLoadFileTask(Context mContext, int type) {
		super();
		this.mContext = mContext;
		mUploadType = type;
	}

	public void setPrifixPath(String prifixPath) {
		mPrifixPath = prifixPath;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.mBitmap = bitmap;
	}

	public void setParams(String deviId, String fn, String usage,
			FileEnum share, String src) {
		
		mUploadParam = new UploadParam();
		mUploadParam.deviId = deviId;
		mUploadParam.fn = fn;
		mUploadParam.usage = usage;
		mUploadParam.share = share;
		mUploadParam.src = src;
	}

	@Override
	protected String[] doInBackground(String... params) {

		byte[] file = null;
		// For any other type, file stays null and is still passed to upload.
		if (mUploadType == UPLOAD_TYPE_AUDIO) {
			// 传过来的是文件名称，并不是绝对路径
			String filePath = mPrifixPath + mUploadParam.fn;
			file = getByteFile(filePath);
		} else if (mUploadType == UPLOAD_TYPE_IMAGE) {
			
			file = getByteFile(mBitmap);
			
		} else if (mUploadType == UPLOAD_TYPE_LOG) {
			// Reads the file "BBBcrash/normal_Log" under the external storage root.
			String filePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "BBBcrash";

			String path = filePath + "/" + "normal_Log";
			file = getByteFile(path);
			LogUtils.e("---UploadFile", "path: "+path+", file: "+file);
		}

		String[] resultArr = HttpUtils.newInstance(mContext).upload(
				mUploadParam, file);

		return resultArr;
	}

	@Override
	protected void onPostExecute(String[] result) {
		super.onPostExecute(result);

		String status = result[0];

		String sms_tk = "";
		String tk = "";
		String ref = "";

		// For a non-200 status, the listener gets that status with three empty strings.
		if ("200".equals(status)) {

			String json = result[1];

			try {
				JSONObject jsonObj = new JSONObject(json);
				sms_tk = jsonObj.optString("sms_token");
				tk = jsonObj.optString("bi_token");
				ref = jsonObj.optString("r");

			} catch (JSONException e) {
				// A body that is not JSON still reports status 200, but with empty tokens.
				e.printStackTrace();
			}
		}
		
		// The status string is parsed as an int, so a non-numeric status throws here.
		mListener.getUploadResult(Integer.valueOf(status), sms_tk, tk, ref);
	}

	/**
	 * Reads the whole file in 1 KB chunks. A missing or unreadable file returns null.
	 */
	private byte[] getByteFile(String filePath) {

		File tempFile = new File(filePath);

		FileInputStream fis;
		byte[] file = null;
		try {
			fis = new FileInputStream(tempFile);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
			byte[] temp = new byte[1024];

			int n = 0;
			while ((n = fis.read(temp)) != -1) {
				bos.write(temp, 0, n);
			}
			fis.close();
			bos.close();
			file = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	private byte[] getByteFile(Bitmap bm) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// PNG is lossless, so the quality value 100 has no effect.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
		
	}
	
	public void setOnUploadFileListner(OnUploadFileListner listner) {
		mListener = listner;
	}

	/**
	 * 上传回调
	 */
	public interface OnUploadFileListner {
		public void getUploadResult(int status, String sms_tk, String tk,
				String ref);
	}

}

/*
 * Uploads a device's settings to the server and writes the device to the local database only after
 * the server accepts them with status 200. run() first gives the device to DeviceDBManager. It
 * then checks device_table for a row with this devID to choose between insert and update, and
 * sends the packed device file as UTF-8 bytes. The handler gets what 1 on success and what 2 for
 * any other status.
 */
package utils.nets;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.linktop.API.CSSResult;

import java.io.UnsupportedEncodingException;

import utils.common.LogUtils;
import utils.db.DeviceDBManager;
import utils.db.SQLiteDBHelper;
import utils.objects.Device;

public class UploadDevInfoRunnable implements Runnable {

	private Device device;
	/**
	 * Set by getDataAccordingToDeviceid before the upload; it is true when no row for this device
	 * exists yet.
	 */
	private boolean insert;
	private Context context;
	private Handler handler;

	public UploadDevInfoRunnable(Context context, Device device, Handler handler) {
		this.device = device;
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void run() {
		DeviceDBManager dbManager = DeviceDBManager.getInstance(context);
		// setDev must run first, because packDeviceFile, insert and update work on the device set
		// here.
		dbManager.setDev(device);
		LogUtils.e("", "device " + device.getTimeFormat());
		getDataAccordingToDeviceid();
		try {
			CSSResult<Integer, Boolean> result = HttpUtils.newInstance(context).syncToServer(device.getDevice_id(), device.getDevice_id(),
					device.getDevice_id(), dbManager.packDeviceFile().getBytes("UTF-8"), 1);
			Message msg = new Message();
			Log.e("UploadDevInfoRunnable", "insert: " + insert + "*******************" + String.valueOf(result.getStatus()) + " " + dbManager.packDeviceFile());
			// The local row changes only after the server accepts, so a failed upload leaves the
			// database as it was.
			if (result.getStatus() == 200) {
				if (insert) {
					dbManager.insert();
				} else {
					dbManager.update("devID=?", new String[] { device.getDevice_id() });
				}
				msg.what = 1;
				if (handler != null)
					handler.sendMessage(msg);
			} else {
				msg.what = 2;
				if (handler != null)
					handler.sendMessage(msg);
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}

	private Cursor getDataAccordingToDeviceid() {
		String selection = "select * from device_table where devID = ?";
		Cursor cursor = SQLiteDBHelper.getInstance(context).rawQuery(selection, new String[] { device.getDevice_id() });
		// One matching row or several both lead to an update instead of an insert.
		if (cursor.getCount() > 0)
			insert = false;
		else
			insert = true;
		Log.e(String.valueOf(cursor.getCount()), " 312321");
		cursor.close();
		return cursor;
	}
}

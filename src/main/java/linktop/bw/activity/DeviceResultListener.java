/*
 * Routes the async bind steps' callbacks back into AddNewDeviceActivity, advancing its flow and
 * holding the retry budget that BindResultListener spends.
 */
package linktop.bw.activity;

import com.example.kidproject.R;

import linktop.bw.uis.ToastUtil;

import utils.interfaces.OnAddNewDeviceResultListener;

class DeviceResultListener implements OnAddNewDeviceResultListener {
	final AddNewDeviceActivity activity;
	int reBindCount = 10;

	DeviceResultListener(AddNewDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onIotResult(int type, String simCode, String qrCode, String pid, String akey) {
		// Type 0 closes the progress dialog and opens the SIM-code entry; types 1 and 3 carry a
		// simCode and go straight to binding; type 2 shows the error_qrcode toast; other values do
		// nothing.
		switch (type) {
		case 0:
			if (activity.progressDialog != null) {
				activity.progressDialog.cancel();
			}
			activity.showUploadSimCodeDlg(qrCode, pid, akey);
			break;
		case 1:
		case 3:
			activity.simCode = simCode;
			activity.bindDevices(qrCode, pid, akey);
			break;
		case 2:
			if (activity.progressDialog != null) {
				activity.progressDialog.cancel();
			}
			ToastUtil.show(activity, R.string.error_qrcode);
			break;
		}
	}

	@Override
	public void onUploadWatchNumSuc(String qrCode, String pid, String akey) {
		activity.bindDevices(qrCode, pid, akey);
	}

	@Override
	public void onBindSuccess(String devid) {
		activity.devicesId = devid;
		activity.bindSuccess();
	}

	@Override
	public void onBinding(String devid) {
		System.out.println("onBinding");
		activity.devicesId = devid;
		checkIsBind(devid);
	}
	
	final void checkIsBind(String devid) {
		// Each unfinished bind schedules one check 20 seconds later on the activity's handler;
		// BindResultListener reschedules through here after each miss.
		activity.handler.postDelayed(new BindCheckRunnable(this, devid), 20000L);
	}

	@Override
	public void onHasBeenBind(String devid) {
		System.out.println("onHasBeenBind");
		activity.showHasBeenBindDlg();
	}
	
}

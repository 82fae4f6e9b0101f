/*
 * One bind poll: fetches the device id list through GetDevIDList with the owning activity and
 * hands the reply to a BindResultListener for devid.
 */
package linktop.bw.activity;

import utils.nets.GetDevIDList;

class BindCheckRunnable implements Runnable {
	final DeviceResultListener listener;
	private final String devid;

	BindCheckRunnable(DeviceResultListener listener, String devid) {
		this.listener = listener;
		this.devid = devid;
	}

	@Override
	public void run() {
		new GetDevIDList(listener.activity, new BindResultListener(this, devid), false)
				.execute();
	}
}

package utils.interfaces;

/**
 * Results of the IOT check, the watch number upload and the bind tasks.
 */
public interface OnAddNewDeviceResultListener {
	void onIotResult(int resultCode, String simCode, String qrCode, String pid, String akey);

	void onUploadWatchNumSuc(String qrCode, String pid, String akey);

	void onBindSuccess(String devid);

	void onBinding(String devid);

	void onHasBeenBind(String devid);
}

/*
 * Callbacks reporting the outcome of a device follow request.
 */
package utils.interfaces;

public interface OnFollowResultListener {
	void onFollowRequestSuccess(String devid, String account, String mobile);

	void onFollowRequestFail();

	void onFollowSuccess(String devid);
}

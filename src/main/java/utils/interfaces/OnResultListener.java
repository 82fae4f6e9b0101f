package utils.interfaces;

/**
 * Gets the request's status code and reply body.
 */
public interface OnResultListener {
	void onResult(int resultCode, String body);
}

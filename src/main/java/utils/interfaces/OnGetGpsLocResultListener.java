/*
 * Callback receiving a status code and one GPS location.
 */
package utils.interfaces;

import utils.objects.LocBean;

public interface OnGetGpsLocResultListener {
	void onResult(int resultCode, LocBean gpsLocInfo);
}

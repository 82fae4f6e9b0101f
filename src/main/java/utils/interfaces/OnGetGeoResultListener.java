/*
 * Callback receiving a status code and the fetched geofence list.
 */
package utils.interfaces;

import java.util.ArrayList;

import utils.objects.GeofenceBean;

public interface OnGetGeoResultListener {
	void onResult(int resultCode, ArrayList<GeofenceBean> dataList);
}

package linktop.bw.controller;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;

/**
 * Reverse geocoding of a point in AMap coordinates; null when no address is found.
 */
public interface GeoInterface {
	String searchAdr(GeocodeSearch geocodeSearch, LatLonPoint llpoint);
}

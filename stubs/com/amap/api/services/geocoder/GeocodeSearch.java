package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's geocoding search: hands on to Android's Geocoder. rCode 0 is success; a
 * failed lookup (no network) gives 27, the code the callers show as a network error.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private static final int NETWORK_ERROR = 27;

    private final Geocoder geocoder;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        geocoder = new Geocoder(context);
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Blocking; null when nothing is found. */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        try {
            List<Address> found = geocoder.getFromLocation(query.point.getLatitude(), query.point.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : new RegeocodeAddress(format(found.get(0)));
        } catch (IOException e) {
            throw new AMapException(NETWORK_ERROR, e);
        }
    }

    /** Looks up on a background thread, then answers the listener on the main thread. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegeocodeAddress address = null;
                int code = 0;
                try {
                    address = getFromLocation(query);
                } catch (AMapException e) {
                    code = e.getErrorCode();
                }
                final RegeocodeResult result = new RegeocodeResult(address);
                final int rCode = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRegeocodeSearched(result, rCode);
                    }
                });
            }
        }).start();
    }

    /** Blocking search of places by name, within the query's city when it names one. */
    public List<GeocodeAddress> getFromLocationName(GeocodeQuery query) throws AMapException {
        String name = TextUtils.isEmpty(query.city) ? query.name : query.city + " " + query.name;
        List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
        try {
            List<Address> found = geocoder.getFromLocationName(name, 10);
            if (found != null) {
                for (Address a : found) {
                    addresses.add(new GeocodeAddress(new LatLonPoint(a.getLatitude(), a.getLongitude()), format(a)));
                }
            }
        } catch (IOException e) {
            throw new AMapException(NETWORK_ERROR, e);
        }
        return addresses;
    }

    private static String format(Address a) {
        return a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}

package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for AMap's geocoding search, from its table of named places (Places): a reverse lookup finds the
 * nearest place within the query's radius, a search the places whose name or address holds every word typed, each
 * address once. rCode 0 is success, also when nothing is found; without a network on the phone a lookup fails with
 * 27, the code the callers show as a network error.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private static final int NETWORK_ERROR = 27;

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    private void online() throws AMapException {
        NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (net == null || !net.isConnected()) {
            throw new AMapException(NETWORK_ERROR, null);
        }
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Blocking; null when nothing is found. */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        online();
        String nearest = null;
        float best = query.radius;
        float[] metres = new float[1];
        for (String[] place : Places.ROWS) {
            Location.distanceBetween(query.point.getLatitude(), query.point.getLongitude(),
                    Double.parseDouble(place[2]), Double.parseDouble(place[3]), metres);
            if (metres[0] <= best) {
                best = metres[0];
                nearest = place[1];
            }
        }
        return nearest == null ? null : new RegeocodeAddress(nearest);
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
        online();
        String name = TextUtils.isEmpty(query.city) ? query.name : query.city + " " + query.name;
        List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
        Set<String> found = new HashSet<String>();
        for (String[] place : Places.ROWS) {
            boolean holds = true;
            for (String word : name.trim().split("\\s+")) {
                holds &= place[0].contains(word) || place[1].contains(word);
            }
            if (holds && found.add(place[1])) {
                addresses.add(new GeocodeAddress(new LatLonPoint(Double.parseDouble(place[2]), Double.parseDouble(place[3])), place[1]));
            }
        }
        return addresses;
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}

package com.amap.api.location;

import android.location.LocationListener;

/** Stand-in for AMap's location listener: Android's, plus fixes as AMapLocation. */
public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}

package com.amap.api.location;

import android.location.Location;

/** Stand-in for AMap's location fix: an android.location.Location. */
public class AMapLocation extends Location {
    public AMapLocation(Location location) {
        super(location);
    }
}

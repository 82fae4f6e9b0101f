package com.amap.api.maps.model;

import android.graphics.Bitmap;

/** Stand-in for AMap's marker image factory. */
public class BitmapDescriptorFactory {
    /**
     * Ignores resId, whereas AMap loads that image.
     */
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor();
    }
}

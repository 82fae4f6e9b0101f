package com.amap.api.services.geocoder;

/** Stand-in for AMap's forward geocoding result: only a listener's parameter type here. */
public class GeocodeResult {
}

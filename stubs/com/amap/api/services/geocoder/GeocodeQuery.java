package com.amap.api.services.geocoder;

/** Stand-in for AMap's forward geocoding query: a place name, within a city (may be empty). */
public class GeocodeQuery {
    final String name;
    final String city;

    public GeocodeQuery(String name, String city) {
        this.name = name;
        this.city = city;
    }
}

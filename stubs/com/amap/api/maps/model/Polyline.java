package com.amap.api.maps.model;

/** Stand-in for an AMap polyline: it is only drawn, and nothing is drawn. */
public class Polyline {
}

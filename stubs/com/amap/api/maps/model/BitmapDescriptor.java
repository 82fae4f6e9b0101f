package com.amap.api.maps.model;

/** Stand-in for AMap's marker image handle; nothing is drawn, so it carries no image. */
public final class BitmapDescriptor {
}

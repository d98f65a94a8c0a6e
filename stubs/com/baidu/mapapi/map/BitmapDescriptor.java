package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's BitmapDescriptor (not served): the icon of a marker, kept as
 * the drawable resource it names (the stand-in map draws no markers).
 */
public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}

package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's BitmapDescriptor (not served): the icon of a marker. The
 * stand-in map draws no markers, so it keeps nothing.
 */
public class BitmapDescriptor {
}

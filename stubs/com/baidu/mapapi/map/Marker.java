package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Marker (not served): an icon pinned at a point. The stand-in
 * map does not draw it, but a tap on its spot reaches BaiduMap's OnMarkerClickListener.
 */
public class Marker extends Overlay {

    private final LatLng position;

    Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}

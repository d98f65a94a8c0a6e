package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's MapStatusUpdate (not served): a move of the map's centre, made
 * by MapStatusUpdateFactory and applied by BaiduMap (the zoom stays).
 */
public class MapStatusUpdate {

    private final LatLng target;

    MapStatusUpdate(LatLng target) {
        this.target = target;
    }

    MapStatus applyTo(MapStatus status) {
        return new MapStatus(target, status.zoom);
    }
}

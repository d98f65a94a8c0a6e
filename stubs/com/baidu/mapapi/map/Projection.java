package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Projection (not served): converts between map points and
 * pixels of the MapView by a linear mapping around the map's centre (the view's middle pixel),
 * with 256 * 2^zoom pixels for 360 degrees of longitude and latitude stretched by 1/cos(centre
 * latitude), as a Mercator map is near its centre.
 */
public class Projection {

    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    private double pixelsPerDegreeLng() {
        return 256.0 * Math.pow(2, status.zoom) / 360.0;
    }

    private double pixelsPerDegreeLat() {
        return pixelsPerDegreeLng() / Math.cos(Math.toRadians(status.target.latitude));
    }

    public LatLng fromScreenLocation(Point p) {
        return fromScreen(p.x, p.y);
    }

    LatLng fromScreen(double x, double y) {
        double lng = status.target.longitude + (x - width / 2.0) / pixelsPerDegreeLng();
        double lat = status.target.latitude - (y - height / 2.0) / pixelsPerDegreeLat();
        return new LatLng(lat, lng);
    }

    public Point toScreenLocation(LatLng latLng) {
        double x = width / 2.0 + (latLng.longitude - status.target.longitude) * pixelsPerDegreeLng();
        double y = height / 2.0 - (latLng.latitude - status.target.latitude) * pixelsPerDegreeLat();
        return new Point((int) Math.round(x), (int) Math.round(y));
    }
}

/*
 * Stand-in for AMap 2D map's Projection: turns positions into points on the map view and back,
 * by the Web Mercator projection of the map's current centre and zoom (256 px world at zoom 0).
 */
package com.amap.api.maps2d;

import android.graphics.Point;

import com.amap.api.maps2d.model.LatLng;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    private double world() {
        return 256 * Math.pow(2, map.zoom);
    }

    private double x(LatLng p) {
        return (p.longitude + 180) / 360 * world();
    }

    private double y(LatLng p) {
        double lat = Math.toRadians(Math.max(-85, Math.min(85, p.latitude)));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * world();
    }

    public Point toScreenLocation(LatLng p) {
        return new Point((int) Math.round(x(p) - x(map.target) + map.view.getWidth() / 2.0),
                (int) Math.round(y(p) - y(map.target) + map.view.getHeight() / 2.0));
    }

    public LatLng fromScreenLocation(Point p) {
        double x = x(map.target) + p.x - map.view.getWidth() / 2.0;
        double y = y(map.target) + p.y - map.view.getHeight() / 2.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world()))));
        return new LatLng(lat, x / world() * 360 - 180);
    }
}

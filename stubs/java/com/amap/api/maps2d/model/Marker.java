/* Stand-in for AMap 2D map's Marker: a marker on the stand-in map. */
package com.amap.api.maps2d.model;

public class Marker {
    private final LatLng position;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }
}

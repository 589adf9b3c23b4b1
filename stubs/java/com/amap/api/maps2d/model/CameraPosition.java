/* Stand-in for AMap 2D map's CameraPosition: the map's zoom level (and centre). */
package com.amap.api.maps2d.model;

public class CameraPosition {
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.zoom = zoom;
    }
}

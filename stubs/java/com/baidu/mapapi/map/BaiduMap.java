/*
 * Stand-in for Baidu map's BaiduMap (a map renderer with native code, not run here): it takes the
 * map type, overlays and centre the app sets and shows none of them; its TextureMapView is blank.
 */
package com.baidu.mapapi.map;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public void setMapType(int type) {
    }

    public Overlay addOverlay(OverlayOptions options) {
        return new Overlay();
    }

    public void setMapStatus(MapStatusUpdate update) {
    }
}

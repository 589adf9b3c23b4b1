/* Stand-in for Baidu map's LatLng: a latitude/longitude pair. */
package com.baidu.mapapi.model;

public class LatLng {
    public LatLng(double latitude, double longitude) {
    }
}

/* Stand-in for AMap 2D map's BitmapDescriptor (a marker icon; the stand-in map draws plain dots). */
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {
}

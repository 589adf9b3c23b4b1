/* Stand-in for Baidu map's BitmapDescriptorFactory (marker icons; the stand-in map draws none). */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor();
    }
}

/* Stand-in for Baidu map's BitmapDescriptor (a marker icon; the stand-in map draws none). */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}

/* Stand-in for Baidu map's OverlayOptions: what to put on the map. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}

/* Stand-in for Baidu map's Overlay: a thing put on the map. */
package com.baidu.mapapi.map;

public class Overlay {
}

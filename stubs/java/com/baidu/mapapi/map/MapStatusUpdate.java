/* Stand-in for Baidu map's MapStatusUpdate: a new centre and zoom of the map. */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}

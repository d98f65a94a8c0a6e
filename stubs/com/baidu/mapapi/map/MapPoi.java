package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's MapPoi (not served): a point of interest drawn on the base map.
 * The stand-in map draws no base map, so none is ever tapped; the app only names the type in its
 * click listeners.
 */
public class MapPoi {
}

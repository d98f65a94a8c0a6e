package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Overlay (not served): something a BaiduMap holds over its base
 * map.
 */
public abstract class Overlay {
}

package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu map SDK's PoiInfo (not served): one point of interest in a search result.
 */
public class PoiInfo {

    public String name;
}

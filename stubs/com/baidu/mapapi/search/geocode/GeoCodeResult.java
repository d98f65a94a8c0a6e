package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's GeoCodeResult (not served): the result of a forward geocode.
 * The app only receives it in OnGetGeoCoderResultListener and never asks for a forward geocode.
 */
public class GeoCodeResult extends SearchResult {
}

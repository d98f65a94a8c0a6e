package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu map SDK's search SearchResult (not served): the base of every search
 * result, carrying its error code.
 */
public class SearchResult {

    public enum ERRORNO {
        NO_ERROR
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}

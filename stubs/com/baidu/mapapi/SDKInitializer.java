package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's SDKInitializer (not served): the stand-in map needs no native
 * engine or key check, so initialize has nothing to do.
 */
public class SDKInitializer {

    public static void initialize(Context context) {
    }
}

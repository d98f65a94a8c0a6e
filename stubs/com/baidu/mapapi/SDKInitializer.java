package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's SDKInitializer (not served): the stand-in map needs no native
 * engine or key check, so initialize only marks the SDK as initialised.
 */
public class SDKInitializer {

    static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}

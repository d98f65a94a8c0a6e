package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocationListener (not served): receives each fix a
 * LocationClient reports, on the main thread.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}

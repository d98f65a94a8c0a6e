package com.baidu.mapapi.cloud;

/**
 * Stand-in for the Baidu map SDK's CloudManager (not served; the real one runs searches on Baidu's
 * cloud service). The stand-in runs no cloud search, so destroy has nothing to release.
 */
public class CloudManager {

    private static final CloudManager INSTANCE = new CloudManager();

    private CloudManager() {
    }

    public static CloudManager getInstance() {
        return INSTANCE;
    }

    public void destroy() {
    }
}

/*
 * Static configuration shared by the app: storage paths built from the external-storage and
 * data-directory roots, a WeChat app id, image compression settings and a default map search
 * radius. Every path is built once, when the class is initialised, by joining these roots with the
 * fixed "/tw" segments. The non-final fields can be reassigned at run time, but a value already
 * derived from one of them keeps its old text.
 */
package com.vellavo.tw.base;

import android.os.Environment;

import renneren.com.o2o.base.O2oConfigBase;

public class Config extends O2oConfigBase {
    /**
     * Read once when the class loads, so a storage root that changes later is not seen by any path
     * built from it.
     */
    public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /////////////////////////////////////////////////////////////////////////
    // 文件相关
    /////////////////////////////////////////////////////////////////////////
    public static final String TW_CAMPUS_ROOT_DIR = "/tw";
    public static final String TW_CAMPUS_CACHE_DIR = "/tw/cache";
    /**
     * Despite its name, this joins the cache dir, not the root dir: for an external root R it is
     * R/tw/cache.
     */
    public static final String TW_CAMPUS_ROOT_DIR_DJ = Config.SD_PATH + Config.TW_CAMPUS_CACHE_DIR;

    /**
     * STRATEGY_PATH copies this value when the class loads, so assigning a new download path later
     * leaves STRATEGY_PATH pointing under the old one.
     */
    public static String DOWNLOAD_SD_PATH = Config.SD_PATH + TW_CAMPUS_CACHE_DIR + "/download";

    public static String DATA_PATH = Environment.getDataDirectory().getAbsolutePath();
    public static String DATA_DOWNLOAD_PATH = Config.DATA_PATH + "/data/" + "" + Config.TW_CAMPUS_CACHE_DIR + "/download";

    public static String STRATEGY_PATH = Config.DOWNLOAD_SD_PATH + "/job_strategy";
    /**
     * Sits directly under R/tw, next to the cache dir rather than inside it.
     */
    public static String IMAGE_PATH = Config.SD_PATH + "/tw/image_cache";

    /////////////////////////////////////////////////////////////////////////
    // 微信appID
    /////////////////////////////////////////////////////////////////////////
    public static String WX_APP_ID = "YOUR_WX_APP_ID";

    /////////////////////////////////////////////////////////////////////////
    // 图片压缩
    /////////////////////////////////////////////////////////////////////////
    public static int IMAGE_COMPRESS_PORTRAIT = 60;
    public static int IMAGE_COMPRESS_XIEXZHEN = 50;
    public static int MAX_XIEXZHEN_EDGE = 1920;

    /////////////////////////////////////////////////////////////////////////
    // 地图参数
    /////////////////////////////////////////////////////////////////////////
    public static int DEFAULT_MAP_SEARCH_RADIUS = 3000;

}

/*
 * Holds app-wide constants: the URI scheme, a default image ratio of 13.5/20 = 0.675, package
 * names of shopping apps and the default share text.
 */
package com.vellavo.tw.base;

public class TwConst {
	public static String APP_SCHEME = "twapp";
	public static float DEFAULT_IMGAGE_RATIO = 13.5f/20.0f;

    public static final String TAOBAO = "com.taobao.taobao";
    public static final String JINGDONG = "com.jingdong.app.mall";
    public static final String WEIDIAN = "com.koudai.weishop";
    public static final String AMAZON = "cn.amazon.mShop.android";
    public static final String TMALL = "com.tmall.wireless";
    public static final String DEFAULT_SHARE = "童玩儿-宝宝玩到爽";

}

/*
 * Declares public static final constants for the RPC protocol: string values grouped by name
 * prefix, one int error code and one int count.
 */
package com.vellavo.tw.protocol;

/**
 * RPC 的一些常量
 */
public class RpcConst {

    /**
     * Holds the same string "user" as AlbumOwnerType_user, so the two compare equal with equals.
     */
    public static final String LIKE_TYPE_USER = "user";

    /**
     * 需要用户重新登录
     */
    public static final int ERR_Need_Login = -5;

    /**
     * 区分 blog
     */
    public static final String COMMENT_TYPE_BLOG = "blog";

    public static final int MAX_BLOG_IMAGE_COUNT = 9;

    /**
     * Each GTag value is its constant name in lowercase, starting with gtag_.
     */
    public static final String GTag_xingqu = "gtag_xingqu";
    public static final String GTag_youle = "gtag_youle";
    public static final String GTag_ziran = "gtag_ziran";
    public static final String GTag_zhishi = "gtag_zhishi";
    public static final String GTag_yanchu = "gtag_yanchu";
    public static final String GTag_canyin = "gtag_canyin";

    public static final String GV_aihao = "gv_aihao";
    public static final String GV_yanjie = "gv_yanjie";
    public static final String GV_shejiao = "gv_shejiao";
    public static final String GV_tineng = "gv_tineng";
    public static final String GV_renzhi = "gv_renzhi";

    /**
     * GS values drop the GS_ prefix, so GS_gv_sum yields gv_sum, which starts like the GV values
     * but is a separate constant.
     */
    public static final String GS_gv_sum = "gv_sum";
    public static final String GS_distance = "distance";
    public static final String GS_priority = "priority";

    public static final String AlbumOwnerType_user = "user";
    public static final String AlbumCate_xiezhen = "xiezhen";
}

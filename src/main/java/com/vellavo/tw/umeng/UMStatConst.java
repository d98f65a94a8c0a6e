/*
 * Holds only public static final String constants and no methods, so nothing here reads, checks or
 * sends them. Most groups pair a key constant, such as _category or _from, with value constants
 * that share its prefix, and a value's text often equals the constant name without the leading
 * underscore. Code that compares against these strings matches the value text, not the Java name.
 */
package com.vellavo.tw.umeng;

/**
 * Every member is static and no constructor is declared, so Java supplies a public no-argument
 * one; an instance carries nothing, as there are no instance fields.
 */
public class UMStatConst {

    /**
     * Key text for the category group; the _category_ constants that follow hold the values listed
     * under it, and each of their strings is distinct.
     */
    public static final String _category = "category";

    /**
     * public final static and public static final are the same modifiers in a different order, so
     * the mix of both forms in this class changes nothing.
     */
    public final static String _category_rotation = "rotation";
    public final static String _category_aihao = "aihao"; //爱好
    public final static String _category_youle = "youle"; //娱乐
    public final static String _category_renzhi = "renzhi";  //认知
    public final static String _category_ziran = "ziran"; //自然
    public final static String _category_shejiao = "shejiao";  //社交
    public final static String _category_zhishi = "zhishi"; //知识
    public final static String _category_xingqu = "xingqu";  //兴趣
    public final static String _category_coupon_tpl = "coupon_tpl"; // 优惠券
    public final static String _category_fuwu = "fuwu";
    public static final String _category_canyin = "canyin";
    public static final String _category_tineng = "tineng";
    public static final String _category_yanjie = "yanjie";
    public static final String _category_yanchu = "yanchu";
    public static final String _category_own_huodong = "own_huodong";
    public static final String _category_zhidemai = "zhidemai";
    public static final String _category_zhidequ = "zhidequ";
    public static final String _category_zhidekan = "zhideikan";

    /**
     * Key text for the from group; the _from_ values after it are all distinct, but several, such
     * as "coupon" and "coupon_detail", share a start, so a prefix test like startsWith("coupon")
     * would match both where equals would not.
     */
    public static final String _from = "from";
    public static final String _from_app_ext = "app_ext";  //从应用内部再跳转
    public static final String _from_coupon = "coupon";  //从优惠劵点进来的
    public final static String _from_KidDetail = "kiddetail";
    public final static String _from_Quguo = "quguo";
    public final static String _from_MakeMoney = "makemoney";
    public static final String _from_order_detail = "orderdetail";  //订单详情
    public static final String _from_huodong_detail = "huodong_detail";
    public static final String _from_huodonglist = "huodonglist";
    public static final String _from_day_huodonglist = "day_huodonglist";
    public static final String _from_zhidemai_list = "zhidemai_list";
    public static final String _from_dapai_list = "dapai_list";
    public static final String _from_xinqi_list = "xinqi_list";
    public static final String _from_nine_list = "nine_list";
    public static final String _from_haitao_list = "haitao_list";
    public static final String _from_zhidekan_list = "zhidekan_list";
    public static final String _from_search = "search";
    public static final String _from_push = "push";
    public static final String _from_coupon_tpl_detail = "coupon_tpl_detail";
    public static final String _from_coupon_detail = "coupon_detail";
    public static final String _from_my_message = "my_message";
    public static final String _from_similar = "similar";
    public static final String _from_similar_recommendation = "similar_recommendation";
    public static final String _from_home_zhidemai = "home_zhidemai";
    public static final String _from_home_zhidequ = "home_zhidequ";
    public static final String _from_home_zhidekan = "home_zhideikan";

    /**
     * Key text for the result group; _Result_APP and _Result_WEB have a capitalised constant name,
     * yet their string values are lower-case like the other three.
     */
    public static final String _result = "result";
    public static final String _result_succeed = "succeed";
    public static final String _result_failed = "failed";
    public static final String _result_cancelled = "cancelled";
    public static final String _Result_APP = "app";
    public static final String _Result_WEB = "web";

    /**
     * Key text for payment, followed by its two value strings.
     */
    public static final String _pay = "pay";
    public static final String _pay_wx = "wx";
    public static final String _pay_alipay = "alipay";

    /**
     * _reg holds the same text as _next_reg below, so String.equals cannot tell the two apart once
     * only the value is at hand.
     */
    public static final String _reg = "reg";

    /**
     * Key text for the next group, with three value strings whose texts differ from one another.
     */
    public static final String _next = "next";
    public static final String _next_reg = "reg";
    public static final String _next_ok = "ok";
    public static final String _next_error = "error";

    /**
     * _age, _gender and _position are single key strings with no value constants declared beside
     * them.
     */
    public static final String _age = "age";

    /**
     * Key text for size, whose values are the single letters l, m, s and o, all distinct.
     */
    public static final String _size = "size";
    public static final String _size_l = "l";
    public final static String _size_m = "m";
    public static final String _size_s = "s";
    public final static String _size_o = "o";

    public static final String _gender = "gender";

    public static final String _position = "position";

    /**
     * _0 and _1 hold the digit strings "0" and "1", not numbers, so they compare with equals
     * against text.
     */
    public static final String _Gtag2 = "gtag2";
    public static final String _0 = "0";
    public static final String _1 = "1";

    /**
     * From here the constants stand alone without a separate key constant, and, apart from the
     * goods group, each value equals its constant name with the leading underscore dropped.
     */
    public final static String _Others_huodong_detail_see_btn = "Others_huodong_detail_see_btn";
    public static final String _own_huodong_detail_order = "own_huodong_detail_order";
    public static final String _zhidemai_detail_see_btn = "zhidemai_detail_see_btn";
    public static final String _zhidemai_detail_haohuo_btn = "zhidemai_detail_haohuo_btn";

    public static final String _view_others_huodong_detail = "view_others_huodong_detail";
    public static final String _view_own_huodong_detail = "view_own_huodong_detail";
    public static final String _view_zhidemai_detail = "view_zhidemai_detail";
    public static final String _view_zhidekan_detail = "view_zhidekan_detail";

    public static final String _zhidemai_list_search_btn = "zhidemai_list_search_btn";
    public static final String _zhidemai_list_dapai_btn = "zhidemai_list_dapai_btn";
    public static final String _zhidemai_list_recommend_btn = "zhidemai_list_recommend_btn";
    public static final String _zhidemai_list_xinqi_btn = "zhidemai_list_xinqi_btn";
    public static final String _zhidemai_list_nine_btn = "zhidemai_list_nine_btn";
    public static final String _zhidemai_list_haitao_btn = "zhidemai_list_haitao_btn";

    public static final String _coupon_detail_reservation_btn = "coupon_detail_reservation_btn";

    public static final String _home_dynamic = "home_dynamic";

    public static final String _home_haowen_atm = "home_haowen_atm";
    public static final String _home_zhidemai_atm = "home_zhidemai_atm";
    public static final String _home_zhidequ_atm = "home_zhidequ_atm";
    public static final String _home_coupon_tpl_atm = "home_coupon_tpl_atm";
    public static final String _home_rotation_atm = "home_rotation_atm";

    public static final String _haohuo_detail_haohuo_btn = "haohuo_detail_haohuo_btn";
    public static final String _haohuo_detail_buy_btn = "haohuo_detail_buy_btn";
    public static final String _haohuo_detail_label_btn = "haohuo_detail_label_btn";

    public static final String _home_screen_btn = "home_screen_btn";
    public static final String _home_screen_okbtn = "home_screen_okbtn";
    public static final String _home_screen_succeed = "home_screen_succeed";

    public static final String _home_sale_btn = "home_sale_btn";
    public static final String _home_coupon_tpl_btn = "home_coupon_tpl_btn";

    public static final String _zhidemai_search_label_btns = "zhidemai_search_label_btns";

    /**
     * Unlike the constants around it, the goods group drops its prefix from the value, so
     * _goods_haohuo is just "haohuo".
     */
    public static final String _goods_haohuo = "haohuo";
    public static final String _goods_cancel = "cancel";
    public static final String _goods_bad = "bad";

    public static final String _register_okbtn = "register_okbtn";

    public static final String _register_verification_code_btn = "register_verification_code_btn";

    public static final String _fuwu_detail_coupon_tpl_btn = "fuwu_detail_coupon_tpl_btn";
    public static final String _huodong_detail_coupon_tpl_btn = "huodong_detail_coupon_tpl_btn";
    public static final String _coupon_tpl_receive_success = "coupon_tpl_receive_success";

    public static final String _home_fuwu_category_btns = "home_fuwu_category_btns";


    public static final String _own_huodong_order_confirm_okbtn = "own_huodong_order_confirm_okbtn";
    public static final String _own_huodong_order_edit_okbtn = "own_huodong_order_edit_okbtn";

    public static final String _parenting_map_search_btn = "parenting_map_search_btn";
    public static final String _parenting_map_category_btns = "parenting_map_category_btns";

    public static final String _zhidekan_detail_link = "zhidekan_detail_link";
    public static final String _zhidequ_list_parenting_map_btn = "zhidequ_list_parenting_map_btn";
    public static final String _zhidequ_list_search_btn = "zhidequ_list_search_btn";
    public static final String _zhidequ_list_selection_date_btn = "zhidequ_list_selection_date_btn";

    /**
     * The three names ending in _time fix only their text; this class attaches no unit or number
     * to them.
     */
    public static final String _rpc = "rpc";
    public static final String _network_request_time = "network_request_time";
    public static final String _image_download_time = "image_download_time";
    public static final String _image_upload_time = "image_upload_time";
}

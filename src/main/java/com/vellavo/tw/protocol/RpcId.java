/*
 * Maps Java constant names to RPC request path strings shaped like "/Module/action", with a
 * leading slash and no host. The class has only public static final String fields with literal
 * values, so each one is a compile-time constant copied into the code that reads it, and changing
 * a value needs those callers recompiled. Module segments differ in letter case, some paths sit
 * under more than one name, and some names differ from the action they carry, so copy a path
 * exactly rather than infer it from its constant name.
 */
package com.vellavo.tw.protocol;

/**
 * 记录RPC请求需用到的ID
 */
public class RpcId {

    /**
     * The module segment is lowercase here, while the Home group below starts with an uppercase
     * letter; both forms occur throughout.
     */
    public static final String Feed_list = "/feed/feedlist";

    public static final String home_grow = "/Home/grow";
    public static final String home_play = "/Home/play";

    public static final String home_getunreadcount = "/Home/getunreadcount";
    public static final String home_mine = "/Home/mine";
    public static final String home_fuwucount = "/Home/fuwucount";
    public static final String home_banner = "/Home/banner";

    // kid

    public static final String kid = "/Kid/kid";
    public static final String kidlist = "/Kid/kidlist";
    public static final String updatekid = "/Kid/updatekid";
    public static final String kidrankinglist = "/Kid/kidrankinglist";
    public static final String kidranking = "/Kid/kidranking";

    /**
     * setkidfiield and setkidfield hold the identical string "/Kid/setfield", so either name
     * yields the same path.
     */
    public static final String setkidfiield = "/Kid/setfield";
    public static final String setkidfield = "/Kid/setfield";
    /**
     * setkitportrait points to the setportrait action under Kid, the same action name that
     * setuserportrait uses under User.
     */
    public static final String setkitportrait = "/Kid/setportrait";

    public static final String verifyphone = "/Sms/verifyphone";
    public static final String registerphone = "/User/registerphone";
    /**
     * registerphonev2 carries its version as a _v2 suffix on the action, while start_pay_v2
     * carries it in the module segment /Payv2.
     */
    public static final String registerphonev2 = "/User/registerphone_v2";
    /**
     * changephone2 and resetpassword2 point to the Sms module, like verifyphone and createsmscode.
     */
    public static final String changephone2 = "/Sms/changephone";
    public static final String resetpassword2 = "/Sms/resetpassword";
    public static final String createsmscode = "/Sms/createsmscode";
    public static final String captcharefresh = "/Captcha/refresh";

    public static final String logaction = "/Log/action";
    public static final String savelog1 = "/Log/savelog1";

    public static final String upload_image = "/Uri/upload_image";

    // user

    public static final String removefriend = "/Friend/removefriend";
    public static final String user = "/User/user";
    public static final String login = "/User/login";
    public static final String logintp = "/User/logintp";
    public static final String logintpshort = "/User/logintpshort";
    public static final String logout = "/User/logout";
    public static final String searchuser = "/User/searchuser";

    /**
     * setuserfield and setkidfield share the action setfield, and only the module segment tells
     * them apart.
     */
    public static final String setuserfield = "/User/setfield";
    public static final String setuserportrait = "/User/setportrait";
    public static final String changepassword = "/User/changepassword";

    /**
     * The _v2 suffix is part of the action, so changepassword and changepasswordv2 are two
     * distinct paths.
     */
    public static final String changepasswordv2 = "/User/changepassword_v2";

    /**
     * setloc and user_setloc differ only in the case of the module, /User versus /user, so as Java
     * strings they are not equal.
     */
    public static final String setloc = "/User/setloc";
    public static final String setcityid = "/User/setcityid";
    /**
     * searchstranger, like removefriend above, points to the Friend module although both sit under
     * the user heading.
     */
    public static final String searchstranger = "/Friend/searchstranger";

    // address

    public static final String Address_List = "/address/addresslist";
    public static final String Address_Add = "/address/add";
    public static final String Address_Del = "/address/del";

    // order

    public static final String order_add = "/Order/add";
    public static final String order_cancel = "/Order/cancel";
    /**
     * orderDesc and orderList differ by one letter in the action: get versus gets.
     */
    public static final String orderDesc= "/Order/get";
    public static final String orderList = "/Order/gets";
    public static final String order_refund = "/Order/refund";

    // pay

    public static final String pay_charge = "/Pay/charge";
    public static final String pay_success = "/Pay/success";
    public static final String start_pay_v2 = "/Payv2/startpay";

    // coins

    public static final String coincount = "/Coin/coincount";
    public static final String coininfo = "/Coin/coininfo";
    public static final String coinlist = "/Coin/coinlist";
    public static final String qiandao = "/Coin/qiandao";


    // comment

    public static final String comment = "/Comment/comment";
    public static final String commentlist = "/Comment/commentlist";
    /**
     * The word order is reversed between the name commentmylist and its action mycommentlist.
     */
    public static final String commentmylist = "/Comment/mycommentlist";
    public static final String createcomment = "/Comment/createcomment";
    public static final String createsubcomment = "/Comment/createsubcomment";

    // like

    public static final String like = "/Like/like";
    public static final String likelist = "/Like/likelist";
    /**
     * likelist and likedlist are separate actions that differ by one letter.
     */
    public static final String likedlist = "/Like/likedlist";

    public static final String userlist = "/User/userlist";
    public static final String const_all = "/Const/all";


    public static final String getwapurl = "/Const/getwapurl";
    public static final String getinvitecode = "/Invite/getinvitecode";

    public static final String messagelist = "/Message/messagelist";
    public static final String deletemessage = "/Message/deletemessage";

    public static final String addfriendbyphone = "/Friend/addfriendbyphone";


    public static final String fuwu = "/Fuwu/fuwu";
    /**
     * The collect, uncollect and collected trio repeats for fuwu, yanchu, zhuanti, huodong and
     * goods, each with a lowercase module even where that module's other paths start uppercase,
     * for example /Fuwu/fuwu next to /fuwu/collect.
     */
    public static final String fuwu_collect = "/fuwu/collect";
    public static final String fuwu_uncollect = "/fuwu/uncollect";
    public static final String fuwu_collected = "/fuwu/collected";


    public static final String bloglist = "/Blog/bloglist";
    public static final String blog = "/Blog/blog";
    public static final String createblog = "/Blog/createblog";

    public static final String album_addimage = "/Album/addimage";
    public static final String album_deleteimage = "/Album/deleteimage";
    public static final String album_deleteimages = "/Album/deleteimages";
    public static final String album = "/Album/album";



    public static final String yanchu = "/Yanchu/yanchu";
    public static final String yanchulist = "/Yanchu/yanchulist";
    public static final String yanchu_collect = "/yanchu/collect";
    public static final String yanchu_uncollect = "/yanchu/uncollect";
    public static final String yanchu_collected = "/yanchu/collected";

    /**
     * zhuanti_detail points to the action zhuanti, not to an action named detail.
     */
    public static final String zhuanti_detail = "/zhuanti/zhuanti";
    public static final String zhuanti_collect = "/zhuanti/collect";
    public static final String zhuanti_uncollect = "/zhuanti/uncollect";
    public static final String zhuanti_collected = "/zhuanti/collected";

    public static final String huodong = "/Huodong/huodong";
    public static final String huodonglist = "/Huodong/huodonglist";
    public static final String huodong_collect = "/huodong/collect";
    public static final String huodong_uncollect = "/huodong/uncollect";
    public static final String huodong_collected = "/huodong/collected";
    public static final String huodongapply = "/Huodong/huodongapply";
    public static final String huodongskus = "/Huodong/skus";

    /**
     * Goods_like points to /like/like, which differs from like (/Like/like) only in the case of
     * the module.
     */
    public static final String Goods_like = "/like/like";

    public static final String Goods_list = "/Goods/goodslist";
    public static final String Goods_detail = "/Goods/goods";
    public static final String goods_collect = "/goods/collect";
    public static final String goods_uncollect = "/goods/uncollect";
    public static final String goods_collected = "/goods/collected";
    public static final String Goods_recomm = "/Goods/recomm";
    /**
     * Goods_feedback maps to the action jump, so its name does not match its path.
     */
    public static final String Goods_feedback = "/Goods/jump";
    public static final String Goods_search = "/Goods/search";

    public static final String Fuwu_recomm = "/Fuwu/recomm";
    /**
     * Fuwu_search uses the action searchfuwu, while the other search constants here use plain
     * search.
     */
    public static final String Fuwu_search = "/Fuwu/searchfuwu";
    public static final String Huodong_recomm = "/Huodong/recomm";
    public static final String Huodong_search = "/Huodong/search";
    public static final String Zhuanti_recomm = "/Zhuanti/recomm";
    public static final String Zhuanti_search = "/Zhuanti/search";

    /**
     * The module is lowercase here, whereas Zhuanti_recomm and Zhuanti_search use /Zhuanti.
     */
    public static final String zhuanti_list = "/zhuanti/zhuantilist";

    public static final String fuwuhotkeywordlist = "/Search/fuwuhotkeywordlist";

    // coupon
    public static final String coupon_get          = "/Coupon/couponget";
    public static final String coupon_del          = "/Coupon/coupondel";
    /**
     * coupon_list_mine points to couponlist, while coupon_list_impl and coupon_impl_detail point
     * to tpllist and tpl.
     */
    public static final String coupon_list_mine    = "/Coupon/couponlist";
    public static final String coupon_list_impl    = "/Coupon/tpllist";
    public static final String coupon_impl_detail  = "/Coupon/tpl";
    public static final String freelist            = "/Coupon/freelist";
    public static final String coupon              = "/Coupon/coupon";
    public static final String coupon_use          = "/Coupon/couponuse";


    /**
     * This group uses lowercase modules for user, gtag and order, unlike the /User and /Order
     * paths above.
     */
    public static final String user_setloc       = "/user/setloc";
    public static final String user_setfilter    = "/user/setfilter";
    public static final String user_getfilter    = "/user/getfilter";
    public static final String getgtag           = "/gtag/get";
    public static final String getSpoint         = "/gtag/spoint";
    public static final String order_preview     = "/order/preview";

    public static final String quguolist = "/Fuwu/quguolist";
    public static final String recommendquguolist = "/Fuwu/recommendquguolist";
    public static final String setquguo = "/Fuwu/setquguo";
    public static final String fuwulist = "/Fuwu/fuwulist";
    /**
     * The quguo and xiangqu groups each have a list, a set and an add-list action under /Fuwu.
     */
    public static final String addquguolist = "/Fuwu/addquguolist";


    public static final String setxiangqu = "/Fuwu/setxiangqu";
    public static final String xiangqulist = "/Fuwu/xiangqulist";
    public static final String addfuwu = "/Fuwu/addfuwu";
    public static final String addxiangqulist = "/Fuwu/addxiangqulist";

    // Guanzhu
    public static final String guanzhu = "/Guanzhu/guanzhu";
    public static final String guanzhuedlist = "/Guanzhu/guanzhuedlist";

    public static final String guanzhulist = "/Guanzhu/guanzhulist";

    public static final String logjihuo = "/Log/jihuo";

    public static final String setpush = "/Push/setpush";


    // lbs
    public static final String nearbyuserlist = "/Friend/nearbyuserlist";

    // friend
    public static final String friendlist      = "/Friend/friendlist";
    public static final String friendapplylist = "/Friend/friendapplylist";
    /**
     * friendapplycount shares the friendapply stem with friendapplylist; nearbyuserlist under the
     * lbs heading also points to /Friend.
     */
    public static final String friendapplycount = "/Friend/friendapplycount";
    public static final String denyfriend = "/Friend/denyfriend";
    public static final String addfriend = "/Friend/addfriend";


}

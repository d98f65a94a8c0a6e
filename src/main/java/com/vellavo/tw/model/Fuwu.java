package com.vellavo.tw.model;

import com.google.gson.Gson;
import com.vellavo.tw.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 服务（亲子好去处）Model
 */
public class Fuwu extends FHParent implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 服务价格项，示例：name “成人票”，price “80元”
     */
    public static class Fuwusku implements Serializable {
        private static final long serialVersionUID = 1L;

        public String name;
        public String price;
    }

    public Shop shop;//所属商家
    public String yingyeshijian;//营业时间（html）
    public ArrayList<Fuwusku> fuwuskus;//价格

    public int pj_sheshi;//评价 设施
    public int pj_xiaidu;//评价 喜爱度
    public int pj_hudong;//评价 互动

    public int quguo_byme;//当前孩子是否去过 1 去过 0 没去过

    public boolean bSelect = false;//界面选中状态，不来自服务器

    public Fuwu() {
    }

    public static Fuwu fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), Fuwu.class);
    }

    /**
     * The fuwu's own address, or the shop's when the fuwu has none. Never null.
     */
    @Override
    public String getDisplayAddress() {
        if (!isEmpty(address))
            return address;
        if (shop != null && !isEmpty(shop.address))
            return shop.address;
        return "";
    }

    /**
     * The fuwu's own coordinates, or the shop's when both of the fuwu's are 0.
     */
    @Override
    public double getDisplayLat() {
        if ((lat == 0 && lng == 0) && shop != null)
            return shop.lat;
        return lat;
    }

    @Override
    public double getDisplayLng() {
        if ((lat == 0 && lng == 0) && shop != null)
            return shop.lng;
        return lng;
    }

    /**
     * The fuwu's own name, or the shop's when the fuwu has none. Never null.
     */
    @Override
    public String getDisplayName() {
        if (!isEmpty(name))
            return name;
        if (shop != null && !isEmpty(shop.name))
            return shop.name;
        return "";
    }

    /**
     * The fuwu's own phone, or the shop's when the fuwu has none. Never null.
     */
    @Override
    public String getDisplay_phone() {
        if (!isEmpty(phone))
            return phone;
        if (shop != null && !isEmpty(shop.phone))
            return shop.phone;
        return "";
    }

    /**
     * Icon of the first category flag that is set, checked in the order 餐饮, 游乐, 演出, 兴趣,
     * 自然, 知识. Returns 0 (no image) when no flag is set.
     */
    public int getGTagResId() {
        if (gtag_canyin > 0)
            return R.drawable.gtag_canyin;
        if (gtag_youle > 0)
            return R.drawable.gtag_youle;
        if (gtag_yanchu > 0)
            return R.drawable.gtag_yanchu;
        if (gtag_xingqu > 0)
            return R.drawable.gtag_xingqu;
        if (gtag_ziran > 0)
            return R.drawable.gtag_ziran;
        if (gtag_zhishi > 0)
            return R.drawable.gtag_zhishi;
        return 0;
    }

    /**
     * Plain text of the positive growth values, e.g. "体能 +2 社交 +1 ". Empty when none is
     * positive.
     */
    public String getDisplay_gv_text() {
        StringBuilder sb = new StringBuilder();
        if (gv_tineng > 0)
            sb.append("体能 +").append(gv_tineng).append(' ');
        if (gv_aihao > 0)
            sb.append("爱好 +").append(gv_aihao).append(' ');
        if (gv_renzhi > 0)
            sb.append("认知 +").append(gv_renzhi).append(' ');
        if (gv_yanjie > 0)
            sb.append("眼界 +").append(gv_yanjie).append(' ');
        if (gv_shejiao > 0)
            sb.append("社交 +").append(gv_shejiao).append(' ');
        return sb.toString();
    }

    /**
     * Lower age bound from month_from, e.g. 18 gives "1岁6个月". Empty when month_from is 0 or less.
     */
    public String getDisplay_age_from() {
        if (month_from <= 0)
            return "";
        return ageText(month_from);
    }

    /**
     * Upper age bound from month_to, e.g. 36 gives "3岁". "以上" when month_to is 0 or less, i.e.
     * no upper bound.
     */
    public String getDisplay_age_to() {
        if (month_to <= 0)
            return "以上";
        return ageText(month_to);
    }

    private static String ageText(int months) {
        int y = months / 12;
        int m = months % 12;
        if (y == 0)
            return m + "个月";
        if (m == 0)
            return y + "岁";
        return y + "岁" + m + "个月";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}

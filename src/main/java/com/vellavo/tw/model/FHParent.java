/*
 * Shared base for services and activities, adding location, contact, text, month range, counters,
 * growth values (gv_*) and tag flags (gtag_*) to the collect fields inherited from Favirite.
 * Subclasses supply the display address, coordinates, name and phone. getShop combines these into
 * a Shop. getDisplayGvText turns the positive growth values into HTML labels colored with the
 * app's new_pink_1 resource.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;
import com.vellavo.tw.R;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.util.FontUtil;

import java.io.Serializable;

import renneren.com.o2o.base.model.MultiSizeImage;

import org.json.JSONObject;

/**
 * 服务或者活动的父类
 */
abstract public class FHParent extends Favirite implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String name, title;
    public MultiSizeImage img;
    public double lng, lat;
    public String address;
    public String phone;
    public String detail, declare, zhuyi;

    public int city_id;
    public int month_from;
    public int month_to;
    public int hits;
    public int joins;

    public int gv_tineng;
    public int gv_aihao;
    public int gv_renzhi;
    public int gv_yanjie;
    public int gv_shejiao;

    public int gtag_youle;
    public int gtag_yanchu;
    public int gtag_xingqu;
    public int gtag_zhishi;
    public int gtag_canyin;
    public int gtag_ziran;

    public int coupon;

    /**
     * Returns a new empty MultiSizeImage instead of null when img is unset.
     */
    public MultiSizeImage getDisplayImg() {
        if (img != null)
            return img;
        else return new MultiSizeImage();
    }

    /**
     * Uses the subclass display getters rather than the raw fields, so each subclass decides what
     * the Shop shows.
     */
    public Shop getShop() {
        Shop mShop = new Shop();
        mShop.lat = getDisplayLat();
        mShop.lng = getDisplayLng();
        mShop.name = getDisplayName();
        mShop.address = getDisplayAddress();
        mShop.phone = getDisplay_phone();
        return mShop;
    }

    /**
     * Each growth value above zero adds FontUtil.getHtmlString(label, "+value", color). For
     * example, gv_tineng 3 adds label 体能 with "+3". Zero or negative values are skipped, and all
     * zero gives "". Resolving the color needs MyApplication.context().
     */
    public String getDisplayGvText() {
        int mColor = MyApplication.context().getResources().getColor(R.color.new_pink_1);
        StringBuilder msb = new StringBuilder();
        String add;
        if (gv_tineng > 0) {
            add = "+" + gv_tineng;
            msb.append(FontUtil.getHtmlString("体能", add, mColor));
        }
        if (gv_aihao > 0) {
            add = "+" + gv_aihao;
            msb.append(FontUtil.getHtmlString("爱好", add, mColor));
        }
        if (gv_renzhi > 0) {
            add = "+" + gv_renzhi;
            msb.append(FontUtil.getHtmlString("认知", add, mColor));
        }

        if (gv_yanjie > 0) {
            add = "+" + gv_yanjie;
            msb.append(FontUtil.getHtmlString("眼界", add, mColor));
        }
        if (gv_shejiao > 0) {
            add = "+" + gv_shejiao;
            msb.append(FontUtil.getHtmlString("社交", add, mColor));
        }

        return msb.toString();
    }

    public static FHParent fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), FHParent.class);
    }

    /**
     * These five getters feed getShop.
     */
    abstract public String getDisplayAddress();

    abstract public double getDisplayLat();

    abstract public double getDisplayLng();

    abstract public String getDisplayName();

    abstract public String getDisplay_phone();
}

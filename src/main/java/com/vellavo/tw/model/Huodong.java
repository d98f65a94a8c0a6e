package com.vellavo.tw.model;

import android.content.Context;

import com.google.gson.Gson;
import com.vellavo.tw.ui.huodong.HuodongDetailActivity;
import com.vellavo.tw.ui.worthbuy.GoodsDetailActivity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 活动Model
 */
public class Huodong extends FHParent implements Serializable {
    private static final long serialVersionUID = 1L;

    public String how_to;//如何参加（html）
    public String refund;//退款说明（html）
    public String contact;//联系人

    public long begin_time;//活动开始时间
    public long end_time;//活动结束时间
    public long apply_begin;//报名开始时间
    public long apply_end;//报名结束时间

    public int apply_allow;//是否允许报名 0 不允许
    public int apply_byme;//我是否已报名 1 已报名
    public int expired;//是否已过期 1 已过期

    public double money_price;//价格（元）
    public double original_price;//原价（元）
    public int coin_price;//价格（童玩儿币）

    public long goods_id;//非0表示这是一个好货
    public WebFrom from;//好货来源

    public int pj_zhi_1_percent;//评价 不值 百分比
    public int pj_zhi_3_percent;//评价 值 百分比
    public int pj_zhi_5_percent;//评价 超值 百分比

    public int need_order_remark;//下单是否必须填写备注 0 不需要
    public String need_order_remark_prompt;//备注提示文字

    public Huodong() {
    }

    public static Huodong fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), Huodong.class);
    }

    /**
     * Never null.
     */
    @Override
    public String getDisplayAddress() {
        return address == null ? "" : address;
    }

    @Override
    public double getDisplayLat() {
        return lat;
    }

    @Override
    public double getDisplayLng() {
        return lng;
    }

    /**
     * Never null.
     */
    @Override
    public String getDisplayName() {
        return name == null ? "" : name;
    }

    /**
     * Never null.
     */
    @Override
    public String getDisplay_phone() {
        return phone == null ? "" : phone;
    }

    /**
     * Same as gotoDetail(context, null).
     */
    public void gotoDetail(Context context) {
        gotoDetail(context, null);
    }

    /**
     * A huodong that stands for a goods (goods_id not 0) opens the goods detail, any other the
     * huodong detail. from names the opening screen and is passed on as the "from" extra.
     */
    public void gotoDetail(Context context, String from) {
        if (goods_id != 0) {
            GoodsDetailActivity.show(context, goods_id, from);
        } else {
            HuodongDetailActivity.show(context, id, from);
        }
    }
}

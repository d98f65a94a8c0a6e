package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 订单预览的金额，parsed from the whole /order/preview reply body
 */
public class Preview implements Serializable {
    private static final long serialVersionUID = 1L;

    public double total_money;//总金额（元），含邮费
    public double postage;//邮费（元）
    public double sku_money;//规格金额（元），不含邮费
    public int total_coin;//总童玩儿币
    public int sku_coin;//规格童玩儿币
    public int parcel_count;//快件数

    public Preview() {
    }

    public static Preview fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), Preview.class);
    }
}

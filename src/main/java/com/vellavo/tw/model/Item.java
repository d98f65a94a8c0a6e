package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 订单项
 */
public class Item implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String desc;
    public int count;//数量
    public double money_price;//单价（元）
    public int coin_price;//单价（童玩儿币）
    public long use_date;//使用日期
    public Huodong huodong;//所属活动

    public Item() {
    }

    public static Item fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), Item.class);
    }
}

/*
 * One purchasable option of an activity, priced in yuan and in coins. fromJo builds it from a JSON
 * object through Gson and passes a null object through as null.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 活动规格
 */
public class HuodongSku implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String title;
    public String desc;
    public double money_price;//价格（元）
    public int coin_price;//价格（童玩儿币）
    public ArrayList<Agent> agents;//代理人

    /**
     * Gson would also fill num if a reply carried that key; otherwise it starts at 0.
     */
    public int num;//选购数量，只在客户端使用

    public HuodongSku() {
    }

    public static HuodongSku fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), HuodongSku.class);
    }
}

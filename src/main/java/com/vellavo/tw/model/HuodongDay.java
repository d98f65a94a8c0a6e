/*
 * One bookable date of an activity; fromJo maps a JSON object onto these fields through Gson by
 * key name and returns null for a null object.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 活动的一个可预订日期：名额和当天可选的规格
 */
public class HuodongDay implements Serializable {
    private static final long serialVersionUID = 1L;

    public long time;//日期（毫秒）
    public int stock;//名额
    public int sold;//已售
    /**
     * Stays null when the JSON has no sku_ids key.
     */
    public ArrayList<Integer> sku_ids;//当天可选的规格id

    public HuodongDay() {
    }

    public static HuodongDay fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), HuodongDay.class);
    }
}

/*
 * A user's coin record: the current count, the reason and display text, an image and z_t. fromJo
 * yields null for null input and otherwise maps the JSON through Gson.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;

import renneren.com.o2o.base.model.MultiSizeImage;

import org.json.JSONObject;

/**
 * 用户金币Model
 */
public class Coin implements Serializable {

    private static final long serialVersionUID = -749741767269938034L;

    public long id; //id
    public long user_id;  //关联user.id
    public int count; //当前用户金币数
    public String reason;//消耗金币原因，示例：”打卡”
    public String text;//显示字样，示例：“每日打卡金币(1)”
    public long z_t;
    public MultiSizeImage img;

    public Coin() {
    }

    public static Coin fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), Coin.class);
    }

}

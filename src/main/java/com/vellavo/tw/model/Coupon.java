/*
 * Voucher held by the user, with type, state, validity times, deduction and coin pricing,
 * optionally linked to a service or activity. fromJo maps JSON through Gson. getSafeImg and
 * getName fall back to the linked service or activity.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;

import renneren.com.o2o.base.model.MultiSizeImage;

import org.json.JSONObject;

/**
 * 代金券类
 */
public class Coupon implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String type; // 代金券类型：pt(平台) / fuwu / huodong
    public String sid; // 服务短信码
    public String title; // 代金券标题， 示例：”20元互亿现金券”
    public MultiSizeImage img;
    public int use;//0代表没用，1代表用了
    public String url;
    public long start_time;
    public long end_time;
    public double deduction;
    public String desc;
    public String readme;

    public int coin_price;
    public int coin_convert;
    public int tpl_id;

    public String state;
    public String state_text;
    public String use_text;
    public long submit_time;

    public Fuwu fuwu;
    public Huodong huodong;

    public Coupon() {
    }

    public static Coupon fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), Coupon.class);
    }

    /**
     * Tries the voucher's own img, then the service's, then the activity's. Failing all three it
     * returns a new MultiSizeImage, so callers never get null.
     */
    public MultiSizeImage getSafeImg() {
        if (img != null) {
            return img;
        } else if (fuwu != null && fuwu.img != null) {
            return fuwu.img;
        } else if (huodong != null && huodong.img != null) {
            return huodong.img;
        } else
            return new MultiSizeImage();
    }

    /**
     * Takes the name from the service if present, else from the activity. With neither it returns
     * an empty string.
     */
    public String getName() {
        if (fuwu != null)
            return fuwu.name;
        else if (huodong != null)
            return huodong.name;
        else return "";
    }
}

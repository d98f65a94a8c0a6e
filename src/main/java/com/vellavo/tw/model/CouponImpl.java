/*
 * Issued voucher offered to users, with type, validity, prices, coin cost, stock counts and
 * whether this user already claimed it, optionally linked to a service or activity. fromJo maps
 * JSON through Gson. getSafeImg and getName fall back to the linked objects.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;

import renneren.com.o2o.base.model.MultiSizeImage;

import org.json.JSONObject;

/**
 * 发放的代金券类
 */
public class CouponImpl implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The constants share the names of the values listed for the type field, but the field itself
     * stays a String.
     */
    public enum Type {
        jinbi, tiyan, zhekou
    }

    public long id;
    public String type; // 代金券类型：jinbi（金币）/tiyan（体验券）/zhekou（折扣券）
    public MultiSizeImage img;
    public String title; // 代金券标题， 示例：”20元互亿现金券”
    public String readme;//服务介绍
    public long start_time;
    public long end_time;
    public double deduction;
    public double original_price;
    public String desc;

    public int coin_price;//耗费金币
    public int coin_convert;//兑换比例

    public int get; // 可用,表示用户是否已经领取此代金券 1: 已经领取此优惠券， 0: 未领取
    public int remain;//剩余量
    public int gets;//总量

    public Fuwu fuwu;
    public Huodong huodong;

    public CouponImpl() {
    }

    public static CouponImpl fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), CouponImpl.class);
    }

    /**
     * Own img first, then the service image, then the activity image. Otherwise it returns a new
     * empty MultiSizeImage, so the result is never null.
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
     * The service name wins over the activity name. An empty string comes back when neither is
     * linked.
     */
    public String getName() {
        if (fuwu != null)
            return fuwu.name;
        else if (huodong != null)
            return huodong.name;
        else return "";
    }
}

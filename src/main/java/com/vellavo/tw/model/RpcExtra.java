package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Extra data of an rpc reply (Rpc.RpcExtraEvent): a coupon template offered to the user, shown by
 * CouponPopActivity.
 */
public class RpcExtra implements Serializable {
    private static final long serialVersionUID = 1L;

    public CouponImpl coupon_tpl;//可领取的代金券

    public RpcExtra() {
    }

    public static RpcExtra fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), RpcExtra.class);
    }
}

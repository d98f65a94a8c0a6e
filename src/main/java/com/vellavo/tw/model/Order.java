package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import renneren.com.o2o.base.model.MultiSizeImage;

import org.json.JSONObject;

/**
 * 订单Model
 */
public class Order implements Serializable {
    private static final long serialVersionUID = 1L;

    public String order_id;//订单号
    public String title;
    public MultiSizeImage img;
    public String status;//状态，示例：”state_create” / ”state_apply” / ”state_cancel” / ”state_refused” / ”state_fail”
    public String msg;//状态说明
    public String remark;//备注
    public String reason;//拒绝/失败原因
    public int show_reason;//是否显示原因 1 显示

    public ArrayList<Item> items;//订单项
    public Address address;//收货地址，不需要邮寄时为空

    public double total_money;//总金额（元），含邮费
    public double postage;//邮费（元）
    public int total_coin;//总童玩儿币
    public int parcel_count;//快件数

    public long use_date;//使用日期
    public long pay_expire;//剩余付款时间（毫秒）

    public int pay_opt;//可付款 1
    public int cancel_opt;//可取消 1
    public int refund_opt;//可退款 1

    public Order() {
    }

    public static Order fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), Order.class);
    }

    /**
     * The order's use date.
     */
    public long getTime() {
        return use_date;
    }
}

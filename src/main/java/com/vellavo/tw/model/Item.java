/*
 * A plain holder with no parser of its own; Gson fills it as an element of Order's items list.
 */
package com.vellavo.tw.model;

import java.io.Serializable;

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
    public Huodong huodong;//所属活动

    public Item() {
    }
}

package com.vellavo.tw.model;

import java.io.Serializable;

/**
 * 商家：名字、地址、电话和经纬度。FHParent.getShop() builds one from the display getters, and it
 * travels to the map screen as the "shop" intent extra.
 */
public class Shop implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String address;
    public String phone;
    public double lat, lng;

    public Shop() {
    }
}

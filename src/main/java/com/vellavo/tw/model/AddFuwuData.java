package com.vellavo.tw.model;

/**
 * 添加服务_主体_数据
 */
public class AddFuwuData {
    /**
     * Holds only Java defaults until filled: null strings, 0 for ids and coordinates.
     */
    public String name;//名字
    public String address;//地址，采用地址回调
    public String locaddress;//地址，采用选择地址
    public int city_id;//服务商主体所在城市id
    public double lng, lat;//地址经纬度
    public String gtag;//地址标签
}

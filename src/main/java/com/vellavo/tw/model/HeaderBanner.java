/*
 * A banner entry with no parsing of its own; Gson fills it as an element when it reads
 * HeaderBanners.rows.
 */
package com.vellavo.tw.model;

import java.io.Serializable;

import renneren.com.o2o.base.model.MultiSizeImage;

/**
 * 首页顶部的一个广告图；点击后按 target_type/target_id/url 跳转（MyApplication.goToActivity）
 */
public class HeaderBanner implements Serializable {
    private static final long serialVersionUID = 1L;

    public MultiSizeImage img;
    public String target_type;//目标对象类型，示例：”huodong” / ”url”
    public long target_id;//目标对象id
    public String url;

    public HeaderBanner() {
    }
}

/*
 * One article of the 值得看 list, built by Gson from a JSON object; its getters give display and
 * share values that are never null.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;

import renneren.com.o2o.base.model.MultiSizeImage;

import org.json.JSONObject;

/**
 * 值得看（专题文章）Model
 */
public class Worthlook extends Favirite implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String title;
    public String desc;//摘要
    public MultiSizeImage img;
    public String url;//文章网页
    public int hits;//阅读数
    public WebFrom from;//来源

    public Worthlook() {
    }

    /**
     * A null object gives null; Gson fills fields by matching key names, and absent keys leave
     * null or 0.
     */
    public static Worthlook fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), Worthlook.class);
    }

    /**
     * Falls back to a new empty image each call, so changes to it are not kept.
     */
    public MultiSizeImage getImg() {
        if (img != null)
            return img;
        else return new MultiSizeImage();
    }

    /**
     * The source's name, or "" without a source.
     */
    public String getDisplayFrom() {
        if (from != null && from.name != null)
            return from.name;
        return "";
    }

    /**
     * Never null.
     */
    public String getShareTitle() {
        return title == null ? "" : title;
    }

    /**
     * Never null.
     */
    public String getShareDesc() {
        return desc == null ? "" : desc;
    }
}

/*
 * Wraps the banner list so Gson can read the reply object, whose rows array becomes HeaderBanner
 * elements.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 首页顶部广告图，parsed from the whole /Home/banner reply body
 */
public class HeaderBanners implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<HeaderBanner> rows;

    public HeaderBanners() {
    }

    public static HeaderBanners fromJo(JSONObject jo) {
        // A null object gives null; a reply without rows leaves rows null.
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), HeaderBanners.class);
    }
}

/*
 * A search tag holding only its title; fromJo fills it from a JSON object through Gson and returns
 * null for a null object.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 搜索推荐标签
 */
public class Tag implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;

    public Tag() {
    }

    public static Tag fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), Tag.class);
    }
}

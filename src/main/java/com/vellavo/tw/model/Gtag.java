/*
 * A category tag tree, each Gtag holding its children in sons; fromJo builds the whole nested tree
 * in one Gson pass.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 服务分类标签，带下级分类
 */
public class Gtag implements Serializable {
    private static final long serialVersionUID = 1L;

    public String gtag;//标签键，示例：”gtag_youle”
    public String gname;//标签名
    public ArrayList<Gtag> sons;//下级标签

    public Gtag() {
    }

    public static Gtag fromJo(JSONObject jo) {
        // Null input yields null, not an empty tag.
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), Gtag.class);
    }
}

/*
 * Has no fields of its own, so fromJo, which still runs the JSON through Gson, yields an empty
 * object for any row and null for a null one.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * /gtag/spoint list row. Nothing reads its fields.
 */
public class Spoint implements Serializable {
    private static final long serialVersionUID = 1L;

    public Spoint() {
    }

    public static Spoint fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), Spoint.class);
    }
}

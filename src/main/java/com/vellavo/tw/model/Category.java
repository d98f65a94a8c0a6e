/*
 * Category with numeric id and title. fromJo returns null for null input and otherwise maps the
 * JSON with Gson.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class Category implements Serializable {

    public int id;
    public String title;

    public Category() {
    }

    public static Category fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), Category.class);
    }
}

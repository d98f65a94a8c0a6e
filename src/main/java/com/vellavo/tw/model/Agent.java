/*
 * Serializable record tied to a SKU with type, text, a mail flag and postage. fromJo returns null
 * for null and otherwise maps the JSON text with Gson.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 代理人
 */
public class Agent implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public long sku_id;
    public long agent_id;//代理人id
    public String text;
    public String type;
    public int mail;
    public double postage;

    public Agent() {
    }

    public static Agent fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), Agent.class);
    }
}

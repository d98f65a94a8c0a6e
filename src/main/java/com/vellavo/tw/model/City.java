/*
 * City identified by id and name. fromJo returns null for a null object, otherwise Gson fills the
 * fields from its JSON text.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class City implements Serializable {

    private static final long serialVersionUID = 1726693489535825306L;
    public int id; //id
    public String name; //城市名称

    public City() {
    }

    public static City fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), City.class);
    }

}

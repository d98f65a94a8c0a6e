/*
 * Postal address record, serializable and built from a JSON object through Gson.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class Address implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public long user_id;
    public long city_id;
    public long province_id;
    public long area_id;
    public String postcode;
    public String address_text;
    public String address;
    public String phone;
    public String truename;
    public long is_default;

    public Address() {
    }

    /**
     * Returns null for a null object. Otherwise Gson maps its JSON text onto the fields by name.
     */
    public static Address fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), Address.class);
    }
}

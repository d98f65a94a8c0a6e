/*
 * A show parsed from JSON through Gson, with fields inherited from FHParent. Its display getters
 * answer from those fields: the name, address and phone getters turn null into "", and the
 * coordinates pass through unchanged.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 演出Model
 */
public class Yanchu extends FHParent implements Serializable {
    private static final long serialVersionUID = 1L;

    public String how_to;//如何参加（html）
    public int expired;//是否已过期 1 已过期

    public Yanchu() {
    }

    public static Yanchu fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), Yanchu.class);
    }

    /**
     * Never null.
     */
    @Override
    public String getDisplayAddress() {
        return address == null ? "" : address;
    }

    @Override
    public double getDisplayLat() {
        // No fallback applies to the coordinates; the stored values are returned as they are.
        return lat;
    }

    @Override
    public double getDisplayLng() {
        return lng;
    }

    /**
     * Never null.
     */
    @Override
    public String getDisplayName() {
        return name == null ? "" : name;
    }

    /**
     * Never null.
     */
    @Override
    public String getDisplay_phone() {
        return phone == null ? "" : phone;
    }
}

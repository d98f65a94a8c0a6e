/*
 * A reply under a comment, naming its writer and the person it answers. fromJo maps a JSON object
 * onto these fields through Gson; null in gives null out.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 评论的回复
 */
public class Subcomment implements Serializable {
    private static final long serialVersionUID = 1L;

    public long sender_id;//回复人id
    public String sender_name;//回复人名字
    /**
     * An absent key also leaves 0 here.
     */
    public long receiver_id;//被回复人id，0 表示直接回复评论
    public String receiver_name;//被回复人名字
    public String text;

    public Subcomment() {
    }

    public static Subcomment fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), Subcomment.class);
    }
}

/*
 * A message for the user; fromJo copies each JSON key onto the field of the same name through
 * Gson, and a null object gives null.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 消息Model
 */
public class Message implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String cate;//分类，示例：”normal”
    public int read;//是否已读 1 已读
    /**
     * Gson builds the sender as a nested User from the same JSON.
     */
    public User sender;//发送人
    public String title;
    public String text;
    public String url;//跳转链接
    public String target_type;//目标对象类型，示例：”huodong”
    public long target_id;//目标对象id
    public long z_t;

    public Message() {
    }

    public static Message fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), Message.class);
    }
}

/*
 * A friend request between users u1 and u2, with status, display text, a read flag, z_t and both
 * user objects. fromJo returns null for null and otherwise maps the JSON through Gson.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户添加好友请求model
 */
public class Friendapply implements Serializable {

    private static final long serialVersionUID = -8167812520969716379L;

    public long id; //id
    public long u1;  //用户id
    public long u2;//用户id
    public String status;//状态，示例：”request”
    public String text;//显示字样，示例：“请求添加”
    public int read;
    public long z_t;
    public User user1;
    public User user2;

    public Friendapply() {
    }

    public static Friendapply fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), Friendapply.class);
    }

}

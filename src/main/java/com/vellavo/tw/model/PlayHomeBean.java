/*
 * Gson copies the play home reply's top-level keys onto these fields by name; fromJo returns null
 * for a null object.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 玩乐首页，parsed from the whole /Home/play reply body
 */
public class PlayHomeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public int city_id;//服务器认定的城市，0 表示未知
    public int coin_count;//童玩儿币数
    public int daycount;//孩子多少天没有出去玩了
    /**
     * Gson builds through the no-arg constructor, so the list stays empty, not null, when the
     * reply omits the key.
     */
    public ArrayList<Comment> playhome_comments = new ArrayList<Comment>();//首页评论

    public PlayHomeBean() {
    }

    public static PlayHomeBean fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), PlayHomeBean.class);
    }
}

/*
 * A Serializable holder that fromJo fills by handing the object's JSON text to Gson, which matches
 * reply keys to the public field names.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 成长首页，parsed from the whole /Home/grow reply body
 */
public class GrowHomeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public Kid kid;//当前孩子
    public int quguo;//去过的地方数
    public int xiangqu;//想去的地方数
    public int chaoyue;//超越了百分之多少的孩子，示例：85
    public ArrayList<GrowHomeHuodong> huodongs;//推荐活动

    public GrowHomeBean() {
    }

    public static GrowHomeBean fromJo(JSONObject jo) {
        // A null object gives null rather than an empty bean.
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), GrowHomeBean.class);
    }
}

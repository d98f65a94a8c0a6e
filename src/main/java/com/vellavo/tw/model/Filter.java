package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 筛选条件Model
 */
public class Filter implements Serializable {
    public int city_id = 0; // 和Server:StaticData.citys一致,0 优选 -1: 其他
    public String gender = "A";
    /**
     * The default of -1 lies outside the listed codes 0 to 6.
     */
    public int month_age = -1; //年龄筛选  0: 立即注册(6个月) 1: 六个月-1岁  2: 1岁-1岁半 3:1岁半-2岁  4:2岁-4岁 5:4岁-6岁  6:6岁以上


    public Filter() {
    }

    /**
     * Null in, null out. Missing keys keep the field defaults above.
     */
    public static Filter fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), Filter.class);
    }
}

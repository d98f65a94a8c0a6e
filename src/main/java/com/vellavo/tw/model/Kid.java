package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;

import renneren.com.o2o.base.model.MultiSizeImage;

import org.json.JSONObject;

/**
 * 孩子Model
 */
public class Kid implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 与当前用户相关的附加信息
     */
    public static class Extra implements Serializable {
        private static final long serialVersionUID = 1L;

        public String phone_friend_name;//家长在通讯录中的名字
    }

    public long id;
    public long parent_id;//家长（User）id
    public String nick_name;//小名
    public String gender;//性别 "m" / "f"
    public long birthday;//出生日期（毫秒）
    public MultiSizeImage portrait;//头像

    public int gv_tineng;//成长值 体能
    public int gv_aihao;//成长值 爱好
    public int gv_renzhi;//成长值 认知
    public int gv_yanjie;//成长值 眼界
    public int gv_shejiao;//成长值 社交

    public int y_gv_sum;//成长值总和
    public int y_count_quguo;//去过的地方数

    public Extra extra;

    public Kid() {
    }

    public static Kid fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), Kid.class);
    }

    /**
     * Portrait url of the given size: "s", "m", "l" or "o" (any other size gives "m"). "" when
     * there is no portrait.
     */
    public String getPortrait(String size) {
        if (portrait == null)
            return "";
        String url;
        if ("s".equals(size))
            url = portrait.s();
        else if ("l".equals(size))
            url = portrait.l();
        else if ("o".equals(size))
            url = portrait.o();
        else
            url = portrait.m();
        return url == null ? "" : url;
    }
}

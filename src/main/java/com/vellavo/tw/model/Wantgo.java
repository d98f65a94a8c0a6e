package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 孩子想去/去过的一个服务，以及去这个服务得到的成长值
 */
public class Wantgo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 列表类型：想去 / 去过
     */
    public enum WantgoType {
        xiangqu, quguo
    }

    public Fuwu fuwu;
    public long gotime;//去的时间，0 表示未设置
    public long z_t;//记录时间

    public int gv_tineng_sum;//成长值 体能
    public int gv_aihao_sum;//成长值 爱好
    public int gv_renzhi_sum;//成长值 认知
    public int gv_yanjie_sum;//成长值 眼界
    public int gv_shejiao_sum;//成长值 社交

    public Wantgo() {
    }

    public static Wantgo fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), Wantgo.class);
    }
}

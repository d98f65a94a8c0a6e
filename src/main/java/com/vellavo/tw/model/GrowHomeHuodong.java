package com.vellavo.tw.model;

import java.io.Serializable;
import java.util.ArrayList;

import renneren.com.o2o.base.model.MultiSizeImage;

/**
 * 成长首页上推荐的一个活动：标题、若干图片和它带来的成长值
 */
public class GrowHomeHuodong implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;//活动id
    public String title;
    public ArrayList<MultiSizeImage> imgs;

    public int gv_tineng;//成长值 体能
    public int gv_aihao;//成长值 爱好
    public int gv_renzhi;//成长值 认知
    public int gv_yanjie;//成长值 眼界
    public int gv_shejiao;//成长值 社交

    public GrowHomeHuodong() {
    }

    /**
     * One label per positive growth value, e.g. "体能+2", in the order 体能, 爱好, 认知, 眼界, 社交.
     * Never null; empty when none is positive.
     */
    public ArrayList<String> getGv() {
        ArrayList<String> gvs = new ArrayList<String>();
        if (gv_tineng > 0)
            gvs.add("体能+" + gv_tineng);
        if (gv_aihao > 0)
            gvs.add("爱好+" + gv_aihao);
        if (gv_renzhi > 0)
            gvs.add("认知+" + gv_renzhi);
        if (gv_yanjie > 0)
            gvs.add("眼界+" + gv_yanjie);
        if (gv_shejiao > 0)
            gvs.add("社交+" + gv_shejiao);
        return gvs;
    }
}

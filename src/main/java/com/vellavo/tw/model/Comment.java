/*
 * Comment by a sender on a service, activity or goods target, with up to six images and per-aspect
 * ratings. Gson builds it from JSON via fromJo. The helpers derive display data from the fields:
 * image counts and lists, a rating summary string and the target type.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import renneren.com.o2o.base.model.MultiSizeImage;
import renneren.com.o2o.util.StringUtil;

import org.json.JSONObject;

/**
 * 评论Model
 */

public class Comment implements Serializable {

    private static final long serialVersionUID = -5976278386338218988L;

    public long id;//id
    public long sender_id;  //发起人id
    public String target_type;//目标对象类型，示例：”fuwu”
    public long target_id;  //目标对象id（服务，话题对象等）
    public User sender;//发起人
    public Fuwu fuwu;//服务
    public Huodong huodong;//活动
    public Goods goods;//目标对象商品
    public String text;//文本内容
    public MultiSizeImage img0;//图1
    public MultiSizeImage img1;//图2
    public MultiSizeImage img2;//图3
    public MultiSizeImage img3;//图4
    public MultiSizeImage img4;//图5
    public MultiSizeImage img5;//图6
    public int rating_sheshi;//评分 设施
    public int rating_xiaidu;//评分 喜爱度
    public int rating_hudong;//评分 互动
    public int rating_zhi; //评分 值
    public long z_t;

    public ArrayList<Subcomment> subcomments;

    public Comment() {
    }

    public static Comment fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), Comment.class);
    }

    /**
     * Counts the image slots that are non-null and not empty, from 0 to 6. Gaps are skipped, so
     * having only img0 and img3 gives 2.
     */
    public int imgCount() {
        int imgCount = 0;
        if (img0 != null && !img0.empty())
            imgCount++;
        if (img1 != null && !img1.empty())
            imgCount++;
        if (img2 != null && !img2.empty())
            imgCount++;
        if (img3 != null && !img3.empty())
            imgCount++;
        if (img4 != null && !img4.empty())
            imgCount++;
        if (img5 != null && !img5.empty())
            imgCount++;
        return imgCount;
    }

    /**
     * Collects the usable images in slot order img0 to img5, skipping null or empty slots, so
     * positions in the list need not match slot numbers.
     */
    public ArrayList<MultiSizeImage> getImages() {
        ArrayList<MultiSizeImage> imgs = new ArrayList<MultiSizeImage>();
        if (img0 != null && !img0.empty())
            imgs.add(img0);
        if (img1 != null && !img1.empty())
            imgs.add(img1);
        if (img2 != null && !img2.empty())
            imgs.add(img2);
        if (img3 != null && !img3.empty())
            imgs.add(img3);
        if (img4 != null && !img4.empty())
            imgs.add(img4);
        if (img5 != null && !img5.empty())
            imgs.add(img5);
        return imgs;
    }

    /**
     * Same filtering and order as getImages, but each kept image contributes the string from its
     * l() call.
     */
    public ArrayList<String> getImageLargeUrls() {
        ArrayList<String> imgs = new ArrayList<String>();
        if (img0 != null && !img0.empty())
            imgs.add(img0.l());
        if (img1 != null && !img1.empty())
            imgs.add(img1.l());
        if (img2 != null && !img2.empty())
            imgs.add(img2.l());
        if (img3 != null && !img3.empty())
            imgs.add(img3.l());
        if (img4 != null && !img4.empty())
            imgs.add(img4.l());
        if (img5 != null && !img5.empty())
            imgs.add(img5.l());
        return imgs;
    }

    /**
     * Appends each rating above zero as label, value and two spaces. For example, rating_sheshi 80
     * with the others 0 gives "设施 80  ". If none is positive, a fixed summary with 100 for each is
     * used instead.
     */
    public String getDisplay_text() {
        StringBuffer sb = new StringBuffer();
        if (rating_sheshi > 0) {
            sb.append("设施 ");
            sb.append(rating_sheshi);
            sb.append("  ");
        }
        if (rating_xiaidu > 0) {
            sb.append("喜爱度 ");
            sb.append(rating_xiaidu);
            sb.append("  ");
        }
        if (rating_hudong > 0) {
            sb.append("互动 ");
            sb.append(rating_hudong);
            sb.append("  ");
        }
        if (StringUtil.isEmpty(sb.toString()))
            sb.append("设施 100  喜爱度 100  互动 100  ");

        return sb.toString();
    }

    /**
     * The first non-null of fuwu, huodong and goods wins in that order. With none set it returns
     * an empty string.
     */
    public String getType(){
        if (fuwu != null) {
            return "fuwu";

        } else if (huodong != null) {
            return "huodong";
        } else if (goods != null)
            return "goods";
        else return "";
    }
}

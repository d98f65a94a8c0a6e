/*
 * Goods is a 好货 item that Gson builds from server JSON by matching keys to the public field names.
 * Its nested Tag, Evaluation and Contrast lists hold labels, review articles and other sources'
 * prices. The getters give screens values they can use directly: an image that is never null, a
 * source name that is never null, and the share of "好货" votes.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import renneren.com.o2o.base.model.MultiSizeImage;

import org.json.JSONObject;

/**
 * 好货（值得买）Model
 */
public class Goods extends Favirite implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 好货标签
     */
    public static class Tag implements Serializable {
        private static final long serialVersionUID = 1L;

        public String title;

        public Tag() {
        }
    }

    /**
     * 测评文章
     */
    public static class Evaluation implements Serializable {
        private static final long serialVersionUID = 1L;

        public String title;
        public String link;
    }

    /**
     * 比价：另一个来源的价格和链接
     */
    public static class Contrast implements Serializable {
        private static final long serialVersionUID = 1L;

        public WebFrom from;
        public String price;//示例：”99.00”
        public String link;
    }

    public long id;
    public String title;
    public MultiSizeImage img;
    public String desc;//推荐理由
    public String detail;//详情（html）
    public String age_info;//适用年龄，示例：”3岁以上”
    /**
     * Unlike Huodong.money_price, this is text and is never parsed as a number.
     */
    public String money_price;//价格文字，原样显示
    public String link;//购买网页链接
    public String applink;//购买应用内链接
    public WebFrom from;//来源

    public int count_comment;//评论数
    public int count_like;//认为是好货的人数
    public int count_unlike;//认为不是好货的人数

    public ArrayList<Tag> tags;
    public ArrayList<Evaluation> evaluations;
    public ArrayList<Contrast> contrasts;

    public Goods() {
    }

    public static Goods fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        // JSON keys the fields don't have are dropped, and fields missing from the JSON keep their
        // defaults, so the lists can be null.
        return new Gson().fromJson(jo.toString(), Goods.class);
    }

    public MultiSizeImage getImg() {
        // The empty image is new on each call and is not stored, so img stays null.
        if (img != null)
            return img;
        else return new MultiSizeImage();
    }

    /**
     * Same as getImg().
     */
    public MultiSizeImage getDisplayImg() {
        return getImg();
    }

    /**
     * The source's name, or "" without a source.
     */
    public String getDisplayFrom() {
        if (from != null && from.name != null)
            return from.name;
        return "";
    }

    /**
     * Share of "好货" votes in whole percent: count_like * 100 / (count_like + count_unlike), e.g.
     * 17 and 3 give 85. 0 when nobody has voted.
     */
    public int getPercent() {
        int total = count_like + count_unlike;
        // This guards the division against zero votes.
        if (total <= 0)
            return 0;
        // Integer division truncates, so 2 likes and 1 unlike give 66.
        return count_like * 100 / total;
    }
}

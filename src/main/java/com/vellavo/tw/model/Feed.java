package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;

import renneren.com.o2o.base.model.MultiSizeImage;

import org.json.JSONObject;

/**
 * 动态时间线Model
 */
public class Feed implements Serializable {

    public long id; // feed的id,唯一
    public long user_id; //用户id
    public String action; //动作，目前有publish,like,comment
    public String title; //主标题
    public String sub_title; //副标题
    public String url; //链接,跳转到的目标页面
    public MultiSizeImage img; //图
    public String time; //时间
    public String target_type; //目标类型， 评论comment, 点赞like, 发布fuwu,huodong,question
    public long target_id; //目标ID， 评论对应的ID，点赞对应的id,关注对应的id
    public String obj_type; //对象分类，如 'fuwu' 'huodong' 'question' ,代表 target_type的类型
    public String foot_left; //底部显示的icon 服务 活动的标签
    public String foot_middle; //底部显示的文本
    public String foot_right; //底部显示的文本2

    public MultiSizeImage action_img_user;
    public String action_str_user;//{text}
    public String action_str;//赞了这条动态，评论了这个服务，等
    public String price_str;//价格或者日程

    /**
     * Never returns null. A new empty image stands in for a missing img.
     */
    public MultiSizeImage getImg() {
        if (img != null)
            return img;
        else return new MultiSizeImage();
    }

    /**
     * Never returns null. A new empty image stands in when action_img_user is absent.
     */
    public MultiSizeImage getUserImg() {
        if (action_img_user != null)
            return action_img_user;
        else return new MultiSizeImage();
    }

    public Feed() {
    }

    /**
     * Null in, null out. Nested images stay null when missing, which is why the getters above
     * exist.
     */
    public static Feed fromJo(JSONObject jo) {
        if (jo == null)
            return null;

        return new Gson().fromJson(jo.toString(), Feed.class);
    }
}

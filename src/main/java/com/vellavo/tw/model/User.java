package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import renneren.com.o2o.base.model.MultiSizeImage;

import org.json.JSONObject;

/**
 * 用户（家长）Model。The app shows a user through the user's first kid ("any kid"): its name,
 * its portrait and its id.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public ArrayList<Kid> kids;//孩子，第一个为当前孩子
    public MultiSizeImage portrait;//头像
    public String phone;//手机号
    public int phone_c;//手机号是否已验证 1 已验证
    public int city_id;//所在城市
    public double lat, lng;//最近位置
    public int add_friend_need_confirm;//加好友是否需要验证 0 不需要
    public String home_visibility;//主页可见范围 "all" 所有人 / "friend" 仅好友
    public int isfriend;//是否为当前用户的好友 1 是

    public User() {
    }

    public static User fromJo(JSONObject jo) {
        if (jo == null)
            return null;
        return new Gson().fromJson(jo.toString(), User.class);
    }

    /**
     * The first kid, or null when there is none.
     */
    public Kid getAnyKid() {
        if (kids != null && kids.size() > 0)
            return kids.get(0);
        return null;
    }

    /**
     * The first kid's id, or 0 when there is no kid.
     */
    public long getAnyKidId() {
        Kid kid = getAnyKid();
        return kid == null ? 0 : kid.id;
    }

    /**
     * Makes kid the first kid: it replaces the current first kid, or becomes the only one when
     * there is none.
     */
    public void SetAnyKid(Kid kid) {
        if (kids == null)
            kids = new ArrayList<Kid>();
        if (kids.size() > 0)
            kids.set(0, kid);
        else
            kids.add(kid);
    }

    /**
     * The first kid's nick name. Never null: "" when there is no kid or it has no name.
     */
    public String getAnyNickName() {
        Kid kid = getAnyKid();
        if (kid == null || kid.nick_name == null)
            return "";
        return kid.nick_name;
    }

    /**
     * The first kid's portrait, else the user's own. Never null: an empty image when neither is
     * set.
     */
    public MultiSizeImage getAnyPortrait() {
        Kid kid = getAnyKid();
        if (kid != null && kid.portrait != null)
            return kid.portrait;
        if (portrait != null)
            return portrait;
        return new MultiSizeImage();
    }

    /**
     * Small size url of getAnyPortrait(). "" when there is no image.
     */
    public String getAnyPortraitImgS() {
        String s = getAnyPortrait().s();
        return s == null ? "" : s;
    }
}

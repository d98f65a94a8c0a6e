package com.vellavo.tw.model;

/**
 * “我的”首页：MyProtocol.startGetMineHome fills it from the reply's user and counters.
 */
public class MineHomeBean {
    public User user;
    public int count_unread_message;//未读消息数
    public int count_unread_friendapply;//未读好友申请数
    public int count_coin;//金币数
    public int count_coupon;//代金券数

    public MineHomeBean() {
    }
}

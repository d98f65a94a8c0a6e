package com.vellavo.tw.model;

import renneren.com.o2o.base.model.Album;

/**
 * 活动详情：MyProtocol.startGetHuodong fills it from the reply's huodong, album, comment and
 * comment_count.
 */
public class HuodongDetailBean {
    public Huodong huodong;
    public Album album;
    public Comment comment;//最新一条评论
    public int comment_count;//评论总数

    public HuodongDetailBean() {
    }
}

package com.vellavo.tw.model;

import renneren.com.o2o.base.model.Album;

/**
 * 服务详情：MyProtocol.startGetFuwu fills it from the reply's fuwu, album, comment and
 * comment_count.
 */
public class FuwuDetailBean {
    public Fuwu fuwu;
    public Album album;
    public Comment comment;//最新一条评论
    public int comment_count;//评论总数

    public FuwuDetailBean() {
    }
}

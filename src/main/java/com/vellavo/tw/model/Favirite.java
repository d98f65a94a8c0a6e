/*
 * Collect state shared by subclasses: the collect count and the is_collected flag.
 */
package com.vellavo.tw.model;

import java.io.Serializable;

/**
 * 收藏类
 */
public class Favirite implements Serializable {

    public int count_collect = 0;
    public int is_collected = 0;// 0 未收藏 1 点击收藏
}

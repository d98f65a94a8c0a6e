/*
 * A content source's name, icon and Android package name; its icon getter never returns null.
 */
package com.vellavo.tw.model;

import java.io.Serializable;

import renneren.com.o2o.base.model.MultiSizeImage;

/**
 * 网站来源（如某电商平台）：名字、图标和它的安卓应用包名
 */
public class WebFrom implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;//来源名字，示例：”京东”
    public MultiSizeImage img;//来源图标
    public String android_pkg;//来源安卓应用的包名，可为空

    public WebFrom() {
    }

    /**
     * With no img set, each call returns a new empty image rather than a stored one.
     */
    public MultiSizeImage getImg() {
        if (img != null)
            return img;
        else return new MultiSizeImage();
    }
}

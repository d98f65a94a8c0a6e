/*
 * Gson-mapped record of one album image: its owner, size, position, text and MultiSizeImage.
 * fromJo converts the JSONObject to text, and Gson fills the public fields by name.
 */
package com.o2o.base.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class AlbumImage implements Serializable{
    public long id;
    public String owner_type;
    public long owner_id;
    public int w;
    public int h;
    public long user_id;
    public String cate;
    public int idx;            // 索引?
    public String text;
    public long z_t;
    public String nick_name;
    public MultiSizeImage img;
    public AlbumImage(){
    }

    public static AlbumImage fromJo(JSONObject jo){
        Gson gson = new Gson();
        AlbumImage ai = gson.fromJson(jo.toString(), AlbumImage.class);
        return ai;
    }
}

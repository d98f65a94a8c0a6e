/*
 * Holds a named album of image rows and exposes the rows' images as a list. fromJo converts the
 * JSONObject to its string form and lets Gson fill the fields.
 */
package com.o2o.base.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class Album implements Serializable{
    public String name = "";
    public String title = "相册";
    public ArrayList<AlbumImage> rows = new ArrayList<AlbumImage>();
    public Album(){

    }
    /**
     * Entries keep row order, and a row without an image adds null.
     */
    public ArrayList<MultiSizeImage> getImgs(){
        ArrayList<MultiSizeImage> arr = new ArrayList<MultiSizeImage>();
        for(AlbumImage ai : rows){
            arr.add(ai.img);
        }
        return arr;
    }

    public static Album fromJo(JSONObject jo){
        Gson gson = new Gson();
        Album album = gson.fromJson(jo.toString(), Album.class);
       return album;
    }
}

/*
 * Holds up to four alternative strings for one image, loaded from JSON by Gson, and returns a
 * preferred one with fallback. Each accessor returns its own field when that field is non-empty.
 * Otherwise it walks a fixed order of the other fields. It returns null only when all four are
 * null or empty, which is exactly when empty() is true.
 */
package com.o2o.base.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class MultiSizeImage implements Serializable {
    public String s;
    public String m;
    public String l;
    public String o;

    public MultiSizeImage(){
    }

    public boolean empty(){
        return
                (m == null || m.length() <= 0) &&
                (l == null || l.length() <= 0) &&
                (s == null || s.length() <= 0) &&
                (o == null || o.length() <= 0);
    }
    /**
     * Order is m, l, s, o, so with only s set, m() returns s.
     */
    public String m(){
        if(m != null && m.length() > 0){
            return m;
        }else if (l != null && l.length() > 0){
            return l;
        }else if (s != null && s.length() > 0){
            return s;
        }else if (o != null && o.length() > 0){
            return o;
        }else{
            return null;
        }
    }


    /**
     * Order is s, m, l, o.
     */
    public String s(){
        if(s != null && s.length() > 0){
            return s;
        }else if (m != null && m.length() > 0){
            return m;
        }else if (l != null && l.length() > 0){
            return l;
        }else if (o != null && o.length() > 0){
            return o;
        }else{
            return null;
        }
    }
    /**
     * Order is l, m, s, o.
     */
    public String l(){
        if(l != null && l.length() > 0){
            return l;
        }else if (m != null && m.length() > 0){
            return m;
        }else if (s != null && s.length() > 0){
            return s;
        }else if (o != null && o.length() > 0){
            return o;
        }else{
            return null;
        }
    }

    /**
     * Order is o, l, m, s.
     */
    public String o(){
        if(o != null && o.length() > 0){
            return o;
        }else if (l != null && l.length() > 0){
            return l;
        }else if (m != null && m.length() > 0){
            return m;
        }else if (s != null && s.length() > 0){
            return s;
        }else{
            return null;
        }
    }

    public static MultiSizeImage fromJo(JSONObject jo){
        Gson gson = new Gson();
        MultiSizeImage multiSizeImage = gson.fromJson(jo.toString(), MultiSizeImage.class);
        return multiSizeImage;
    }
}

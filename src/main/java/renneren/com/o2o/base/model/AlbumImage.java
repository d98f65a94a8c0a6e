/*
 * Carries one album entry parsed by Gson from a JSONObject's text, with each public field taking
 * the JSON key of the same name and img parsed as a nested MultiSizeImage.
 */
package renneren.com.o2o.base.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class AlbumImage implements Serializable {
    private static final long serialVersionUID = 1L;
    public long id;
    public long user_id;
    public String nick_name;
    public String owner_type;
    public long owner_id;
    public String text;
    public String cate;
    public long z_t;
    public int w;
    public int h;
    public int idx;
    public MultiSizeImage img;
    public static AlbumImage fromJo(JSONObject jbo) {
        return new Gson().fromJson(jbo.toString(), AlbumImage.class);
    }
}

/*
 * Holds an album parsed from JSON: a name, a title and a list of image rows, each wrapping one
 * multi-size image that getImgs flattens into a single list.
 */
package renneren.com.o2o.base.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class Album implements Serializable {

    private static final long serialVersionUID = 8414783515918703619L;
    public String name = "";
    public String title = "相册";
    public ArrayList<AlbumImage> rows = new ArrayList<AlbumImage>();

    /**
     * Collects each row's img in row order, so a row without an img contributes a null entry.
     */
    public ArrayList<MultiSizeImage> getImgs() {
        ArrayList<MultiSizeImage> images = new ArrayList<MultiSizeImage>();
        for (AlbumImage image : this.rows) {
            images.add(image.img);
        }
        return images;
    }
    public static Album fromJo(JSONObject jo) {
        // Gson maps keys onto the public fields by name, and keys absent from the object keep the
        // field defaults.
        return new Gson().fromJson(jo.toString(), Album.class);
    }
}

/*
 * Holds one question record built from JSON by Gson, and picks a label for it from the linked shop
 * or service. getDisplayName prefers the direct shop, then the service's shop, then the service's
 * own name, and returns an empty string when neither shop nor fuwu is set.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;

import renneren.com.o2o.base.model.MultiSizeImage;

import org.json.JSONObject;

public class Question implements Serializable {

	private static final long serialVersionUID = 105146731125539401L;

	public long id;
    
    public Fuwu shop;
    public int city_id;
    public long fuwu_id;

    public long shop_id;
	public String text;
    
    public Fuwu fuwu;
    public int month_from;
    public int month_to;

    public MultiSizeImage img;
    
    /**
     * Example: shop null, fuwu set with no shop, so the result is fuwu.name. If the chosen name
     * field is null, null is returned rather than "".
     */
    public String getDisplayName() {
        String result = "";
        if (shop != null) {
            result = shop.name;
        }
        else if (fuwu != null) {
            if (fuwu.shop != null) {
                result = fuwu.shop.name;
            }
            else {
                result = fuwu.name;
            }
        }
        
        return result;
    }

	public static Question fromJo(JSONObject jo) {
		Gson gson = new Gson();
        // Gson matches JSON keys to these public field names exactly. Keys with no matching field
        // are ignored, and absent keys leave fields at 0 or null. jo must not be null, because
        // toString is called on it.
        Question question = gson.fromJson(jo.toString(), Question.class);
		return question;
	}

}

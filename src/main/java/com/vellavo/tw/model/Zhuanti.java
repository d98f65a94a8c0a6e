/*
 * Holds a topic's id, title, description, image and link. fromJo builds it from JSON with Gson and
 * returns null for a null object instead of parsing.
 */
package com.vellavo.tw.model;

import com.google.gson.Gson;

import java.io.Serializable;

import renneren.com.o2o.base.model.MultiSizeImage;

import org.json.JSONObject;

public class Zhuanti implements Serializable {

	private static final long serialVersionUID = -749741767269938034L;
	public long id;
	public String title;
	public String desc;
	public MultiSizeImage img;
	public String url;
	
	public static Zhuanti fromJo(JSONObject jo) {
		Zhuanti zhuanti = null;
		if (jo == null) {
			zhuanti = null;
		}
		else {
			Gson gson = new Gson();
			// Field names must equal the JSON keys; absent keys leave fields null or zero.
			zhuanti = gson.fromJson(jo.toString(), Zhuanti.class); 
		}
		return zhuanti;
	}
	
}

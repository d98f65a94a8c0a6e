/*
 * Collects request parameters as strings and turns them into RequestParams. buildRequestParams
 * sends each key as its own field and also sends the whole map as JSON under rpc_data, after
 * passing it through encrypt. buildDebugRequestParams sends only the plain fields.
 */
package com.o2o.base;

import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.zip.DeflaterOutputStream;

public class RpcParams {
	HashMap<String, String> map= new HashMap<String, String>(); 
	public void put(String k, String v) {
		map.put(k, v);
	}
	/**
	 * Numbers are stored through String.valueOf, so 42L becomes "42" and 3.0 becomes "3.0". A
	 * later put with the same key overwrites the earlier value.
	 */
	public void put(String k, long v) {
		map.put(k, String.valueOf(v));
	}
	public void put(String k, double v) {
		map.put(k, String.valueOf(v));
	}
	RequestParams requestParams;
	
	public RequestParams buildDebugRequestParams() {
		RequestParams p = new RequestParams(map);		
		return p;
	}
	
	String encrypt(String s) {
		return s;
	}
	
	public RequestParams buildRequestParams() {
		Gson gson = new Gson();
		// Gson writes the map as one JSON object, for example {"a":"1"}.
		String s = gson.toJson(map);
		// encrypt returns its input unchanged, so rpc_data carries the plain JSON.
		s = encrypt(s);
        RequestParams p = new RequestParams(map);
        p.put("rpc_data", s);		
		return p;
	}
	
	private byte[] compress(String str) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			DeflaterOutputStream os = new DeflaterOutputStream(out);
			byte[] bf = str.getBytes("UTF-8");
			os.write(bf);
			// finish writes the remaining compressed data. Any exception is dropped, and whatever
			// bytes were written so far are returned.
			os.finish();
			os.flush();
			out.flush();
		} catch (Exception e) {
		}
		byte[] ret = out.toByteArray();
		Log.i("bike", String.valueOf(ret.length));
		return ret;
	}
}

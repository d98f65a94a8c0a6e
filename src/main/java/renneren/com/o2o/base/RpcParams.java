/*
 * Collects request fields as strings and builds loopj RequestParams from them, sending each field
 * on its own and again, inside one JSON string, under "rpc_data".
 */
package renneren.com.o2o.base;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.zip.DeflaterOutputStream;

public class RpcParams {
	/**
	 * Every value is stored as a string; putting the same key again replaces the earlier value.
	 */
	HashMap<String, String> map = new HashMap<String, String>();
	RequestParams requestParams;
	public void put(String key,String value) {
		map.put(key, value);
	}
	public void put(String key,long value) {
		map.put(key, String.valueOf(value));
	}
	public void put(String key,double value) {
		map.put(key, String.valueOf(value));
	}
	/**
	 * Carries only the plain fields, without "rpc_data".
	 */
	public RequestParams buildDebugRequestParams(){
		return new RequestParams(map);
	}
	public RequestParams buildRequestParams(){
		String rpc_data=new Gson().toJson(map);
		rpc_data=encrypt(rpc_data);
		// Example: put("id", 5) gives the form fields id=5 and rpc_data={"id":"5"}, since encrypt
		// returns its input as is.
		RequestParams requestParams=new RequestParams(map);
		requestParams.put("rpc_data", rpc_data);
		return requestParams;
	}

	public byte[] compress(String str) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DeflaterOutputStream zout = null;
		try {
			zout = new DeflaterOutputStream(bout);
			zout.write(str.getBytes("UTF-8"));
			// finish writes the deflate trailer before the buffer is read; after an exception the
			// bytes written so far are returned.
			zout.finish();
			zout.flush();
			bout.flush();
		} catch (Exception e) {
		} finally {
			if (zout != null) {
				try {
					zout.close();
				} catch (Exception e) {
				}
			}
		}
		return bout.toByteArray();
	}

	String encrypt(String r) {
		return r;
	}
}

/*
 * Sends requests to the Baidu LBS geodata service and turns each HTTP reply into a
 * BaiduLbsRpcResult for a caller-supplied listener. startBaiduRpcId joins the host with a path
 * constant and picks GET or POST. startBaiduLbsRpcUrl then logs the full URL and hands the request
 * to this object's AsyncHttpClient with a fresh RpcAjaxCallBack. The callback fills the result
 * from the parsed JSON body on success, or from the error on failure, before calling the listener.
 */
package com.o2o.baidu;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduLbsRpc {
	public static String BAIDULBS_HOST = "http://api.map.baidu.com/geodata/v3";
	
	/**
	 * Coordinate-type codes are kept as strings so they can go straight into RequestParams.
	 */
	public static final String COORD_TYPE_GPS = "1";
	public static final String COORD_TYPE_GAODE = "2";
	public static final String COORD_TYPE_BAIDU = "3";
	public static final String COORD_TYPE_BAIDU_MoKaTuo = "4";
	
	public static final String baidu_lbs_list = "/poi/list";
	public static final String baidu_lbs_detail = "/poi/detail";
	
	public static final String baidu_lbs_create = "/poi/create";
	public static final String baidu_lbs_update = "/poi/update";
	public static final String baidu_lbs_delete = "/poi/delete";
	
	/**
	 * One client per instance, and every request from this object goes through it.
	 */
	AsyncHttpClient http = new AsyncHttpClient();
		
	public BaiduLbsRpc() {
	}	
	
	public void startBaiduRpcId(String rpcid, RequestParams params, BaiduLbsRpcResultListener listener) {
		String url = String.format("%s%s", BAIDULBS_HOST, rpcid);
		// Only the three write paths (create, update and delete) go as POST. List, detail and any
		// other path go as GET. The comparison is exact, so a path with a trailing slash falls to
		// GET.
		boolean isPost = rpcid.equals(baidu_lbs_create) || rpcid.equals(baidu_lbs_update) || rpcid.equals(baidu_lbs_delete);
		startBaiduLbsRpcUrl(url, params, isPost, listener);
	}

	public void startBaiduLbsRpcUrl(String url, RequestParams params, boolean isPost, BaiduLbsRpcResultListener listener) {
    	// Logs the URL with the params appended as a query string even for POST requests, at error
    	// level under the "protocol" tag.
    	Log.e("protocol", AsyncHttpClient.getUrlWithQueryString(true, url, params));
    	// A new callback is made per request, so each reply reaches the listener given with that
    	// request.
    	RpcAjaxCallBack callBack = new RpcAjaxCallBack();
    	callBack.listener = listener;
    	if (isPost) {
    		http.post(url, params, callBack);    		
    	} else {
    		http.get(url, params, callBack);
    	}
	}
	
	public static interface BaiduLbsRpcResultListener {
		public void onRpcResult(BaiduLbsRpcResult rr);
	}
	
	/**
	 * isSucceed needs both a parsed body and a status of 0 inside it. For example, a reply whose
	 * JSON has status 2 gives succeed true but isSucceed false.
	 */
	public static class BaiduLbsRpcResult {
		public boolean succeed = false;
		public int httperrcode;
		public String httperrmsg;

		public int status;
		public String message;
		public JSONObject responseJo;
		
		public boolean isSucceed() {
			return this.succeed && this.status == 0;
		}
 	}
	
	static class RpcAjaxCallBack extends TextHttpResponseHandler {
		public BaiduLbsRpcResultListener listener;
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable error) {
			Log.e("protocol", "-------------------request failed begin-------------------");
			Log.e("protocol", String.format("errorNo=%d  strMsg=%s", 1, error.getLocalizedMessage()));				
			Log.e("protocol", "-------------------response failed end-------------------");
			if (listener != null) {
				BaiduLbsRpcResult rr = new BaiduLbsRpcResult();
				rr.succeed = false;
				// Failure results carry httperrcode -1 whatever the real statusCode was, and they
				// have no status, message or responseJo.
				rr.httperrcode = -1;
				rr.httperrmsg = error.getLocalizedMessage();
				// Exceptions thrown by the listener are caught and dropped here, while in
				// onSuccess they propagate to the caller.
				try {
					listener.onRpcResult(rr);					
				} catch (Exception ex) {
				}
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String response) {
			Log.e("protocol", "-------------------response json begin-------------------");
			// Only the first 200 characters are logged, so a long body does not flood the log.
			if (response.length() > 200) {
				Log.e("protocol", response.substring(0, 200));	
			} else {
				Log.e("protocol", response);	
			}				
			Log.e("protocol", "-------------------response json end-------------------");
			if (listener != null) {
				BaiduLbsRpcResult rr = new BaiduLbsRpcResult();
				rr.succeed = true;
				rr.httperrcode = 0;
				try {
					// A body that is not a JSON object throws JSONException, which leaves succeed
					// false and status 0. optInt and optString give 0 and an empty string when a
					// key is missing.
					rr.responseJo = new JSONObject(response);
					rr.status = rr.responseJo.optInt("status");
					rr.message = rr.responseJo.optString("message");
				} catch (JSONException e) {
					e.printStackTrace();
					rr.succeed = false;
				}
				listener.onRpcResult(rr);
			}
		}
	}
}

/*
 * Sends requests to the Baidu LBS geodata v3 POI endpoints through one shared AsyncHttpClient and
 * turns each text response into a BaiduLbsRpcResult for a listener the caller supplies.
 * startBaiduRpcId builds the URL from the host prefix plus an endpoint path, then picks POST for
 * create, update and delete and GET for any other path. startBaiduLbsRpcUrl logs the URL and sends
 * the request. Each request gets its own RpcAjaxCallBack carrying the listener, which logs the
 * response and reports a transport failure, a JSON parse error or the parsed status and message.
 */
package renneren.com.o2o.baidu;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.vellavo.tw.util.TwUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduLbsRpc {
    // 百度lbs请求接口
    // 前缀
    public static  String BAIDULBS_HOST = "http://api.map.baidu.com/geodata/v3";

    public final static String COORD_TYPE_GPS = "1";
    public final static String COORD_TYPE_GAODE = "2";
    public final static String COORD_TYPE_BAIDU = "3";
    public final static String COORD_TYPE_BAIDU_MoKaTuo = "4";

    /**
     * Together with update and delete, this path is sent as POST by startBaiduRpcId; list and
     * detail go as GET.
     */
    public final static String baidu_lbs_create = "/poi/create";
    // 修改POI
    public final static String baidu_lbs_update = "/poi/update";
    // 删除POI
    public final static String baidu_lbs_delete = "/poi/delete";

    // 查询列表
    public final static String baidu_lbs_list = "/poi/list";
    // 查询详情
    public final static String baidu_lbs_detail = "/poi/detail";


    /**
     * One client per BaiduLbsRpc object, shared by every request it starts.
     */
    AsyncHttpClient http = new AsyncHttpClient();

    public void startBaiduRpcId(String baiduApiID, RequestParams params, BaiduLbsRpcResultListener listener) {

        // The path is appended as is, so baiduApiID must begin with a slash, as the constants do.
        String url = BAIDULBS_HOST + baiduApiID;

        boolean isPost = false;
        // Matching is by string equality and calls equals on baiduApiID, so it must not be null;
        // any other path, list and detail included, goes as GET.
        if (baiduApiID.equals(BaiduLbsRpc.baidu_lbs_create)
                || baiduApiID.equals(BaiduLbsRpc.baidu_lbs_update)
                || baiduApiID.equals(BaiduLbsRpc.baidu_lbs_delete)) {
            isPost = true;
        }

        startBaiduLbsRpcUrl(url, params, isPost, listener);
    }

    public void startBaiduLbsRpcUrl(String url, RequestParams params, boolean isPost, BaiduLbsRpcResultListener listener) {
        // Logs the URL with params appended as a query string, even when the request will be a
        // POST.
        TwUtil.log_protocol(AsyncHttpClient.getUrlWithQueryString(true, url, params));
        // A fresh callback per request keeps each listener tied to its own response.
        RpcAjaxCallBack cb = new RpcAjaxCallBack();
        cb.listener = listener;
        if (isPost) {
            http.post(url, params, cb);
        } else {
            http.get(url, params, cb);
        }
    }

    static class RpcAjaxCallBack extends TextHttpResponseHandler {

        // 结果回调
        public BaiduLbsRpcResultListener listener;
        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            TwUtil.log_protocol("-------------------request failed begin-------------------");
            TwUtil.log_protocol(String.format("errorNo=%d  strMsg=%s",
                    1,
                    throwable.getLocalizedMessage()));
            TwUtil.log_protocol("-------------------response failed end-------------------");

            if (listener != null) {
                BaiduLbsRpcResult rpcresult = new BaiduLbsRpcResult();
                rpcresult.succeed = false;
                // httperrcode -1 marks a transport failure; the HTTP status passed in as i is not
                // kept.
                rpcresult.httperrcode = -1;
                rpcresult.httperrmsg = throwable.getLocalizedMessage();
                try {
                    listener.onRpcResult(rpcresult);
                } catch (Exception ee) {
                }
            }
        }

        @Override
        public void onSuccess(int i, Header[] headers, String responseString) {
            TwUtil.log_protocol("-------------------response json begin-------------------");
            // Only the first 200 characters are logged, so long payloads stay short in the log.
            if (responseString.length() > 200) {
                TwUtil.log_protocol(responseString.substring(0, 200));
            } else {
                TwUtil.log_protocol(responseString);
            }
            TwUtil.log_protocol("-------------------response json end-------------------");

            if (listener != null) {
                BaiduLbsRpcResult rpcresult = new BaiduLbsRpcResult();
                rpcresult.succeed = true;
                // httperrcode 0 means the HTTP call went through; whether the service accepted the
                // request is carried in status.
                rpcresult.httperrcode = 0;
                try {
                    JSONObject jo = new JSONObject(responseString);
                    rpcresult.responseJo = jo;
                    // optInt gives 0 and optString gives an empty string when the key is missing,
                    // so a JSON body without status passes isSucceed.
                    rpcresult.status = rpcresult.responseJo.optInt("status");
                    rpcresult.message = rpcresult.responseJo.optString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not a JSON object leaves responseJo null and marks the result
                    // failed; the listener is still called.
                    rpcresult.succeed = false;
                }

                listener.onRpcResult(rpcresult);
            }

        }
    }

    public static class BaiduLbsRpcResult {
        public boolean succeed;
        public int status;
        public String message; // 错误描述
        public JSONObject responseJo;

        public int httperrcode; // http错误代码
        public String httperrmsg; // http错误描述

        public BaiduLbsRpcResult() {
            succeed = false;
        }

        /**
         * Needs both a parsed response and service status 0; for example, succeed true with status
         * 2 returns false.
         */
        public boolean isSucceed() {
            return succeed && status == 0;
        }

    }

    public interface BaiduLbsRpcResultListener {
        void onRpcResult(BaiduLbsRpcResult results);
    }

}

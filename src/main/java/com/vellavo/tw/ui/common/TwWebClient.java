/*
 * Intercepts link navigation in a WebView. Links in the app's own scheme are parsed into a
 * parameter map and turned into in-app navigation through MyApplication.goToActivity. mailto:,
 * geo: and tel: links go to whichever system app handles them. The from value set at construction
 * names the MyApplication.From source passed along, and an empty from maps to From.other.
 */
package com.vellavo.tw.ui.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.base.TwConst;
import com.vellavo.tw.util.TwUtil;

import java.util.HashMap;

public class TwWebClient extends WebViewClient {
    public String from;
    public Context context;

    public TwWebClient() {
        from = "";
    }

    public TwWebClient(String from) {
        this.from = from;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView the link is handled and must not load. Every other
        // path, including a caught exception, returns false, so the WebView loads the URL itself.
        try {
            // In-app links carry their navigation target in the query string
            if (url.startsWith(TwConst.APP_SCHEME)) {
                String args = "";
                int q_index = url.indexOf("?");
                if (q_index > 0) {
                    args = url.substring(q_index + 1);
                }
                HashMap<String, String> argsMap = new HashMap<String, String>();
                String[] arr = args.split("&");
                for (int i = 0; i < arr.length; i++) {
                    // For "target_type=2&target_id=7&flag" the map gets target_type→2, target_id→7
                    // and flag→"". Text after a second '=' in a pair is dropped. A missing '?'
                    // leaves args empty, which stores key "" with value "".
                    String[] pair = arr[i].split("=");
                    if (pair.length == 1) {
                        argsMap.put(pair[0], "");
                    } else {
                        argsMap.put(pair[0], pair[1]);
                    }
                }
                doWithParams(argsMap);
                return true;
            }

            if (null != url && url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                // The intent starts from the application context rather than an activity, and that
                // requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.context().startActivity(intent);
                return true;
            }
        } catch (Exception ex) {
            TwUtil.log_e("tw", ex.getLocalizedMessage());
        }
        return false;
    }

    void doWithParams(HashMap<String, String> argsMap) {
        // From.valueOf throws when from is not a constant's exact name. shouldOverrideUrlLoading
        // catches that exception and lets the WebView load the link.
        if (!"".equals(from)) {
            MyApplication.goToActivity(null, context
                    , argsMap.get("target_type")
                    , argsMap.get("target_id")
                    , argsMap.get("url")
                    , MyApplication.From.valueOf(from));
        } else {
            MyApplication.goToActivity(null, context
                    , argsMap.get("target_type")
                    , argsMap.get("target_id")
                    , argsMap.get("url")
                    , MyApplication.From.other);
        }
    }
}

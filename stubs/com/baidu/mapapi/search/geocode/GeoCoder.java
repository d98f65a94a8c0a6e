package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * Stand-in for the Baidu map SDK's GeoCoder (not served; the real one asks Baidu's geocoding
 * service). A reverse geocode answers, asynchronously on the main looper, from the point it is
 * given: the result carries an address made of the configured city (JVM system property
 * standin.city, default 上海市) and the point's coordinates, and no points of interest.
 */
public class GeoCoder {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.address = System.getProperty("standin.city", "上海市")
                + String.format(Locale.US, "(%.6f,%.6f)", option.location.latitude, option.location.longitude);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /** Drops the listener and any answer not yet delivered. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}

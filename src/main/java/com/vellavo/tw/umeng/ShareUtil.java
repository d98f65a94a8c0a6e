/*
 * Shares a web page link to the WeChat client through its open SDK, optionally with a thumbnail
 * fetched from a URL. The String-image share_wx either sends at once without a thumbnail, or
 * downloads the image on a new thread with getBitmapAsync and then calls the Bitmap overload from
 * that thread. The Bitmap overload shrinks the image with compressBitmapToData toward a 64 KB
 * target, builds the request and sends it. No state is kept between calls.
 */
package com.vellavo.tw.umeng;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vellavo.tw.base.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ShareUtil {
    /**
     * share_wx below reads the app id from Config, not from these fields.
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_KEY = "YOUR_WX_APP_KEY";

    public interface IBitmapListener {
        void onBitmap(Bitmap bitmap);
    }

    /**
     * Runs on a fresh thread per call, so onBitmap fires on that background thread, never on the
     * caller's. The listener gets null both when any exception is thrown and when decoding yields
     * no image, and the stream is closed only after the listener returns.
     */
    public static void getBitmapAsync(final String url, final IBitmapListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    in = new URL(url).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    listener.onBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onBitmap(null);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    public enum ShareType {circle, friend}

    public static void share_wx(final Context context, final ShareType shareType, final String title, final String desc, final String imageUrl, final String mShareUrl) {
        // A null or empty URL skips the download and sends synchronously on the calling thread
        // with no thumbnail; a failed download also ends in a send without one, because the
        // listener then passes null.
        if (imageUrl == null || imageUrl.isEmpty()) {
            share_wx(context, shareType, title, desc, (Bitmap) null, mShareUrl);
        } else {
            getBitmapAsync(imageUrl, new IBitmapListener() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    share_wx(context, shareType, title, desc, bitmap, mShareUrl);
                }
            });
        }
    }

    public static void share_wx(final Context context, final ShareType shareType, final String title, final String desc, Bitmap bitmap, final String mShareUrl) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mShareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        // With no bitmap, thumbData is left unset and only the title, description and link are
        // sent.
        if (bitmap != null)
            msg.thumbData = compressBitmapToData(bitmap, 64);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current milliseconds serve as the transaction, so two shares in the same millisecond
        // get the same value.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        if (shareType == ShareType.circle) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else if (shareType == ShareType.friend) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }

        IWXAPI api = WXAPIFactory.createWXAPI(context, Config.WX_APP_ID);
        api.registerApp(Config.WX_APP_ID);
        api.sendReq(req);
    }

    /**
     * Starts at JPEG quality 100 and, while the size in whole kilobytes (bytes / 1024, rounded
     * down) is at least maxKb, recompresses and lowers quality by 10. Each test reads the size
     * from the previous pass, so the first loop pass repeats quality 100: the run goes 100, 100,
     * 90 … 10, then 1, and stops after quality 1 even if the result is still too big. With maxKb
     * 64, 65535 bytes counts as 63 and passes. Returns null if compression throws.
     */
    public static byte[] compressBitmapToData(Bitmap bitmap, float maxKb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int options = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            while ((baos.toByteArray().length) / (1024) >= maxKb) {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                if (options == 1)
                    break;
                options -= 10;
                if (options <= 0)
                    options = 1;
            }
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}

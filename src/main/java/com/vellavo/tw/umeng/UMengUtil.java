package com.vellavo.tw.umeng;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.vellavo.tw.util.TwUtil;

/**
 * Statistics events and WeChat shares. The statistics service is outside the app, so events are
 * only logged. Shares go through ShareUtil (the WeChat SDK) and are reported to the caller's
 * listener.
 */
public class UMengUtil {

    /**
     * Status passed to SnsPostListener.onComplete once the share request has been handed to
     * WeChat.
     */
    public static final int STATUS_SUCCESS = 200;

    public static void onEvent(Context context, String eventId) {
        TwUtil.log_d("event: " + eventId);
    }

    public static void onEvent(Context context, String eventId, String key, String value) {
        TwUtil.log_d("event: " + eventId + " {" + key + "=" + value + "}");
    }

    public static void customShareToWinxinCircle(Activity activity, String title, String desc, String imgUrl,
                                                 String url, SocializeListeners.SnsPostListener listener) {
        customShare(activity, ShareUtil.ShareType.circle, SHARE_MEDIA.WEIXIN_CIRCLE, title, desc, imgUrl, url, listener);
    }

    public static void customShareToWinxinFriends(Activity activity, String title, String desc, String imgUrl,
                                                  String url, SocializeListeners.SnsPostListener listener) {
        customShare(activity, ShareUtil.ShareType.friend, SHARE_MEDIA.WEIXIN, title, desc, imgUrl, url, listener);
    }

    /**
     * onStart runs at once. The thumbnail (if any) is downloaded first; the share is sent from
     * that download thread, and onComplete then runs on the UI thread.
     */
    private static void customShare(final Activity activity, final ShareUtil.ShareType type,
                                    final SHARE_MEDIA platform, final String title,
                                    final String desc, String imgUrl, final String url,
                                    final SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        if (imgUrl == null || imgUrl.isEmpty()) {
            ShareUtil.share_wx(activity, type, title, desc, (Bitmap) null, url);
            listener.onComplete(platform, STATUS_SUCCESS, new SocializeEntity());
            return;
        }
        ShareUtil.getBitmapAsync(imgUrl, new ShareUtil.IBitmapListener() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                ShareUtil.share_wx(activity, type, title, desc, bitmap, url);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(platform, STATUS_SUCCESS, new SocializeEntity());
                    }
                });
            }
        });
    }
}

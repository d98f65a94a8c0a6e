package com.vellavo.tw.umeng;

import android.app.Activity;
import android.content.Context;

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
     * Status passed to SnsPostListener.onComplete once the share has been handed to ShareUtil.
     */
    private static final int STATUS_SUCCESS = 200;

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
     * onStart and onComplete run at once, around handing the share to ShareUtil, which sends it
     * after downloading the thumbnail (if any).
     */
    private static void customShare(Activity activity, ShareUtil.ShareType type, SHARE_MEDIA platform,
                                    String title, String desc, String imgUrl, String url,
                                    SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        ShareUtil.share_wx(activity, type, title, desc, imgUrl, url);
        listener.onComplete(platform, STATUS_SUCCESS, new SocializeEntity());
    }
}

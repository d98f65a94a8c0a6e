package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK's PushAgent (not served; the real one registers the device with
 * Umeng's push servers and shows the notifications they send). register() answers, asynchronously
 * on the main looper, with the device token that the JVM system property standin.push_token gives
 * (default standin-device-token). Nothing is pushed to this device: tapNotification(msg) stands for
 * the user tapping a notification that carries msg, and hands msg to the click handler set.
 */
public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UmengNotificationClickHandler clickHandler;

    private PushAgent(Context context) {
        this.context = context;
    }

    /** One agent for the application. */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    public void register(final IUmengRegisterCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(System.getProperty("standin.push_token", "standin-device-token"));
            }
        });
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    /** Stand-in only: the user taps a notification carrying msg. */
    public void tapNotification(UMessage msg) {
        if (clickHandler != null) {
            clickHandler.dealWithCustomAction(context, msg);
        }
    }
}

package com.vellavo.tw.base;

import android.content.Context;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.vellavo.tw.protocol.MyProtocol;

import de.greenrobot.event.EventBus;

/**
 * Umeng push. The device token goes to the server (/Push/setpush) for the signed-in account, and
 * again after each change of account. A tapped notification opens what its extras name, as a
 * message does: target_type, target_id and url, through MyApplication.goToActivity.
 */
public class UmengPushAssist extends UmengNotificationClickHandler implements IUmengRegisterCallback {
	private final MyApplication app;
	private String deviceToken;

	public UmengPushAssist(MyApplication app) {
		this.app = app;
		PushAgent agent = PushAgent.getInstance(app);
		agent.setNotificationClickHandler(this);
		agent.register(this);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onSuccess(String deviceToken) {
		this.deviceToken = deviceToken;
		sendToken();
	}

	private void sendToken() {
		if (deviceToken != null && app.isRegistered()) {
			MyProtocol.startSetPush(app, app.rpc, deviceToken, null, null);
		}
	}

	public void onEventMainThread(Event.AccountChangedEvent e) {
		sendToken();
	}

	@Override
	public void dealWithCustomAction(Context context, UMessage msg) {
		MyApplication.goToActivity(null, context, msg.extra.get("target_type"), msg.extra.get("target_id"),
				msg.extra.get("url"), MyApplication.From.push);
	}
}

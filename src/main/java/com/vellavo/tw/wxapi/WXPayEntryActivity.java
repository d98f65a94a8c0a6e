package com.vellavo.tw.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Config;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.model.Order;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.dingdan.MineDingdanDetail;

import de.greenrobot.event.EventBus;

import renneren.com.o2o.base.Rpc;

/**
 * WeChat Pay result entry: WeChat answers a PayReq (DingdanQueren, ui/dingdan/MineDingdanDetail,
 * which close once the request is sent) by starting this activity; the order id comes back in
 * PayResp.extData. On success the order is marked paid (/Pay/success) and DingdanChangedEvent is
 * posted; every result then opens the order detail.
 * An intent that is not a WeChat answer means no payment was made: the result is "fail".
 */
public class WXPayEntryActivity extends ActivityBase implements IWXAPIEventHandler {

	IWXAPI api;
	Rpc rpc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rpc = new Rpc(this);
		api = WXAPIFactory.createWXAPI(this, Config.WX_APP_ID);
		if (!api.handleIntent(getIntent(), this)) {
			onPayResult("fail", null);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			onPayResult("fail", null);
		}
	}

	@Override
	protected void onDestroy() {
		rpc.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
			finish();
			return;
		}
		String result;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "success";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "cancel";
			break;
		default:
			result = "fail";
			break;
		}
		String order_id = (resp instanceof PayResp) ? ((PayResp) resp).extData : null;
		onPayResult(result, order_id);
	}

	void onPayResult(String result, final String order_id) {
		switch (result) {
		case "success":
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			showWaiting();
			MyProtocol.startSetPaySuccess(this, rpc, order_id, null, new MyProtocol.PaySuccessRpcResultListener() {
				@Override
				public void onRpcResult(Rpc.RpcResult rpcResult, Order order) {
					hideWaiting();
					if (rpcResult.isSucceed()) {
						EventBus.getDefault().post(new Event.DingdanChangedEvent(order));
					}
					showDetail(order_id);
				}
			});
			return;
		case "cancel":
			Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			break;
		}
		showDetail(order_id);
	}

	void showDetail(String order_id) {
		if (order_id != null) {
			MineDingdanDetail.show(this, order_id);
		}
		finish();
	}
}

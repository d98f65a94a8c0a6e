/*
 * Base adapter for service list cells; subclasses supply the data through getFuwus, which is read
 * on every getCount and getView call. Each row is bound by a FuwuCellHolder, created once per
 * inflated view and kept in its tag. The holder's check callback sends the quguo state for that
 * item to the server through rpc and sends unregistered users to the login screen instead. On
 * success it shows a toast and posts CellQuguoChangedEvent on the EventBus for subscribers. The
 * owner sets center, mlat and mlng before rows are bound.
 */
package com.vellavo.tw.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.model.Fuwu;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.fuwu.FuwuCellHolder;
import com.vellavo.tw.ui.mine.LoginHomeActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import renneren.com.o2o.base.Rpc;

//服务列表适配器
public abstract class FuwuAdapter extends TwAdapterBase {
	public BDLocation center;
	public Rpc rpc;
	public double mlng;
	public double mlat;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.fuwu_cell, null);
			// The listener is attached only at inflation and travels with the view through
			// recycling; it takes the item id from the holder's callback, not from the row
			// position.
			convertView.setTag(new FuwuCellHolder(convertView, new FuwuCellHolder.onCheckListener() {
				@Override
				public void onQuguoCheckListener(final long fuwuId, final boolean isChecked) {
					if (!app().isRegistered()) {
						LoginHomeActivity.show(context);
						return;
					}
					// 记录取过
					MyProtocol.startSetQuguo(context, rpc, fuwuId, accountuser().getAnyKidId(), isChecked, null,
							new MyProtocol.DefaultResultListener() {
								@Override
								public void onRpcResult(Rpc.RpcResult result) {
									if (result.isSucceed()) {
										if (isChecked) {
											Toast.makeText(context, context.getString(R.string.quguo),
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(context, context.getString(R.string.meiquguo),
													Toast.LENGTH_SHORT).show();
										}
										EventBus.getDefault().post(new Event.CellQuguoChangedEvent());
									}
								}
							});
				}
			}));
		}
		FuwuCellHolder holder = (FuwuCellHolder) convertView.getTag();
		Fuwu fuwu = getFuwus().get(position);
		// The boolean tells the holder whether center is available; both branches pass the same
		// mlat and mlng.
		if (center != null)
			holder.setFuwu(fuwu, center, true, context, mlat, mlng);
		else
			holder.setFuwu(fuwu, center, false, context, mlat, mlng);
		return convertView;
	}

	public abstract ArrayList<Fuwu> getFuwus();

	@Override
	public int getCount() {
		return getFuwus().size();
	}
}

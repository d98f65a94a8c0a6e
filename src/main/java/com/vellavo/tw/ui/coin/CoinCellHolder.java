/*
 * View holder for one coin record row. The constructor binds the annotated views from the row, and
 * setData fills in the amount, text and formatted date. setLine and setNoLine show or hide the
 * connector segments above and below the row.
 */
package com.vellavo.tw.ui.coin;

import android.view.View;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.model.Coin;
import com.vellavo.tw.util.TwUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CoinCellHolder {
	@ViewInject(id = R.id.tv_coin_date)
	TextView tv_coin_date;
	@ViewInject(id = R.id.v_coin_mid_top)
	View v_coin_mid_top;
	@ViewInject(id = R.id.v_coin_mid_bottom)
	View v_coin_mid_bottom;
	@ViewInject(id = R.id.tvFuwuName)
	TextView tvFuwuName;
	@ViewInject(id = R.id.tvNumAdd)
	TextView tvNumAdd;

	public CoinCellHolder(View convertView) {
		FinalActivity.initInjectedView(this, convertView);
	}

	public void setData(Coin coin) {
		String dateToChi = TwUtil.getDateToChi(coin.z_t);
		tvNumAdd.setText(coin.count + "币");
		tvFuwuName.setText(coin.text);
		tv_coin_date.setText(dateToChi);
	}

	public void setNoLine(View v) {
		// INVISIBLE keeps the segment's space, so row heights stay the same whether or not a
		// connector is drawn.
		v.setVisibility(View.INVISIBLE);
	}

	public void setLine(View v) {
		v.setVisibility(View.VISIBLE);
	}
}

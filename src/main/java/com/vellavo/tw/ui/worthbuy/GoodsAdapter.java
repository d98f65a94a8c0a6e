package com.vellavo.tw.ui.worthbuy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vellavo.tw.R;
import com.vellavo.tw.model.Goods;

import java.util.ArrayList;

/**
 * Rows of goods_cell, one per goods in the list the subclass returns from getGoodses().
 */
public abstract class GoodsAdapter extends BaseAdapter {

	Context context;

	public GoodsAdapter(Context context) {
		this.context = context;
	}

	public abstract ArrayList<Goods> getGoodses();

	@Override
	public int getCount() {
		return getGoodses().size();
	}

	@Override
	public Object getItem(int position) {
		return getGoodses().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its holder in the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.goods_cell, null);
			convertView.setTag(new GoodsCellHolder(convertView));
		}
		GoodsCellHolder holder = (GoodsCellHolder) convertView.getTag();
		holder.setView(getGoodses().get(position));
		return convertView;
	}
}

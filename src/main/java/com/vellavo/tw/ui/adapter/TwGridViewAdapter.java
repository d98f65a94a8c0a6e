/*
 * Grid adapter for toggling items of mWantgos on and off. Each tap flips the item's bSelect flag,
 * shows or hides its check mark, and adds or removes that same Fuwu object in mFuwu. Both lists
 * are held by reference, so the caller sees selections in mFuwu immediately and the flags persist
 * on the shared items. Row views are recycled through a ViewHolder kept in the view tag.
 */
package com.vellavo.tw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.model.Fuwu;
import com.vellavo.tw.view.HttpImageView;

import java.util.ArrayList;

public class TwGridViewAdapter extends BaseAdapter {

	private ArrayList<Fuwu> mWantgos;
	private final LayoutInflater mLayoutInflater;
	private ArrayList<Fuwu> mFuwu;

	public TwGridViewAdapter(Context context, ArrayList<Fuwu> list, ArrayList<Fuwu> fuwu) {
		mLayoutInflater = LayoutInflater.from(context);
		mWantgos = list;
		mFuwu = fuwu;
	}

	@Override
	public int getCount() {
		return mWantgos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_griditem, parent, false);

			holder = new ViewHolder();
			holder.imageview = (HttpImageView) convertView.findViewById(R.id.imageview);
			holder.select_iv = (ImageView) convertView.findViewById(R.id.select_iv);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The anonymous listener needs a final reference, so the holder is copied into vh.
		final ViewHolder vh = holder;
		// The listener is replaced on every bind, so a recycled view always acts on the position
		// it currently shows.
		vh.imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				boolean bSelect = mWantgos.get(position).bSelect;

				mWantgos.get(position).bSelect = !bSelect;
				vh.select_iv.setVisibility(bSelect ? View.GONE : View.VISIBLE);

				Fuwu f = mWantgos.get(position);
				// bSelect is the state before the flip: true means the item was selected and is
				// now removed from mFuwu; false means it is added.
				if (bSelect)
					mFuwu.remove(f);
				else
					mFuwu.add(f);
			}
		});

		Fuwu item = mWantgos.get(position);
		// Visibility is set from the model on every bind, because a recycled view still carries
		// the previous row's check mark.
		if (item.bSelect)
			holder.select_iv.setVisibility(View.VISIBLE);
		else
			holder.select_iv.setVisibility(View.GONE);
		if (item != null) {
			holder.imageview.setUrl(item.img.s());
			holder.name_tv.setText(item.name);
		}
		return convertView;
	}

	public static class ViewHolder {
		HttpImageView imageview;
		ImageView select_iv;
		TextView name_tv;
	}

}

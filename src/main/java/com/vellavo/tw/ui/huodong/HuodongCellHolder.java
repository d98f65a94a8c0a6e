/*
 * Binds one Huodong item to a row view. The constructor injects the row's views and fixes the
 * image aspect ratio. setHuodong then fills the image, name, title, address with an optional
 * distance, and up to three growth-value tags. The Activity passed to setHuodong is stored in
 * mContext because addTagView inflates each tag with its layout inflater, so tags are only added
 * after that field is set.
 */
package com.vellavo.tw.ui.huodong;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.vellavo.tw.R;
import com.vellavo.tw.base.TwConst;
import com.vellavo.tw.model.Huodong;
import com.vellavo.tw.view.HttpImageView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class HuodongCellHolder {
	
	@ViewInject(id = R.id.imageView)
	public HttpImageView imageView;	
	
	@ViewInject(id = R.id.textViewName)
	public TextView textViewName;
	
	@ViewInject(id = R.id.textViewAddress)
	public TextView textViewAddress;
	
	@ViewInject(id = R.id.imageViewGrowTag)
	public ImageView imageViewGrowTag;
	
	@ViewInject(id = R.id.textViewGrowValue)
	public TextView textViewGrowValue;

	@ViewInject(id = R.id.tip_tv)
	public TextView tip_tv;

	public HuodongCellHolder(View v) {
		
		FinalActivity.initInjectedView(this, v); 
		// Runs after injection, which is what makes imageView non-null here.
		imageView.setHeightRatio(TwConst.DEFAULT_IMGAGE_RATIO);
	}
	/**
	 * Replaced on every setHuodong call before any tag is inflated.
	 */
	private Activity mContext;
	@ViewInject(id = R.id.tag_container)
	LinearLayout tag_container;

	public void setHuodong(Huodong huodong, BDLocation loc, Activity context){
		
		imageView.setUrl(huodong.img.m());
		mContext = context;
		
		textViewName.setText(huodong.name);

		String distance = "";
		// Without a location, or when either display coordinate is zero, distance stays empty and
		// only the address is shown.
		if (loc != null) {
			double lat = huodong.getDisplayLat();
			double lng = huodong.getDisplayLng();
			if (lat != 0 && lng != 0) {
				double d = DistanceUtil.getDistance(new LatLng(loc.getLatitude(), loc.getLongitude()), new LatLng(lat, lng));
				// For d = 2350 metres the text uses 2350 / 1000 rounded to one decimal, giving
				// 2.4km. For d = 850.7 the cast truncates it to 850m.
				if (d >= 1000){
					distance = String.format("距您%.1fkm", d / 1000);
				}else{
					distance = String.format("距您%dm", (int)d);
				}
			}
		}

		// Clearing first means repeated calls on the same holder do not stack tags from earlier
		// items.
		tag_container.removeAllViews();

		// show at most three growth tags
		if (huodong.gv_aihao > 0 && tag_container.getChildCount() < 3) {
			addTagView(String.valueOf(huodong.gv_aihao), "爱好");
		}

		// The order of these checks sets priority. If all five values are positive, aihao, renzhi
		// and tineng fill the three slots, and yanjie and shejiao are skipped.
		if (huodong.gv_renzhi > 0 && tag_container.getChildCount() < 3) {
			addTagView(String.valueOf(huodong.gv_renzhi), "认知");
		}

		if (huodong.gv_tineng > 0 && tag_container.getChildCount() < 3) {
			addTagView(String.valueOf(huodong.gv_tineng), "体能");
		}

		if (huodong.gv_yanjie > 0 && tag_container.getChildCount() < 3) {
			addTagView(String.valueOf(huodong.gv_yanjie), "眼界");
		}

		if (huodong.gv_shejiao > 0 && tag_container.getChildCount() < 3) {
			addTagView(String.valueOf(huodong.gv_shejiao), "社交");
		}


		tip_tv.setText(huodong.title);
		// The address and distance pass through Html.fromHtml, so markup in the address is
		// rendered. Three spaces separate the two parts.
		textViewAddress.setText(Html.fromHtml(huodong.getDisplayAddress() + "   " + distance));
	}

	private void addTagView(String value, String name) {
		// Inflating with a null parent means layout parameters on the tag_cell root are not
		// applied. The container's defaults are used instead.
		View containerView = mContext.getLayoutInflater().inflate(R.layout.tag_cell, null);
		((TextView) containerView.findViewById(R.id.value_tv)).setText("+"+value);
		((TextView) containerView.findViewById(R.id.name_tv)).setText(name);
		// Each added tag raises the child count that the three-tag checks in setHuodong compare
		// against.
		tag_container.addView(containerView);
	}

}

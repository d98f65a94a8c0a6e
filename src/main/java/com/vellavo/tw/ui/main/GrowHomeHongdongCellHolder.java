/*
 * Holds the views of one activity cell. setHuodongs sets the title and fills up to three slots,
 * each pairing an image from imgs with a label from getGv() at the same index. A slot is made
 * visible when either source has an entry at that index. Inside it, the image or the label box
 * becomes invisible when its own source is short. setNoLine hides the separator line.
 */
package com.vellavo.tw.ui.main;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.model.GrowHomeHuodong;
import com.vellavo.tw.view.HttpImageView;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GrowHomeHongdongCellHolder {
	
	@ViewInject(id=R.id.tvTitle)
	TextView tvTitle;
	@ViewInject(id=R.id.rlImageHole_1)
	RelativeLayout rlImageHole_1;
	@ViewInject(id=R.id.rlImage_1)
	RelativeLayout rlImage_1;
	@ViewInject(id=R.id.tvImage_1)
	TextView tvImage_1;
	@ViewInject(id=R.id.ivImage_1)
	HttpImageView ivImage_1;
	@ViewInject(id=R.id.rlImageHole_2)
	RelativeLayout rlImageHole_2;
	@ViewInject(id=R.id.rlImage_2)
	RelativeLayout rlImage_2;
	@ViewInject(id=R.id.tvImage_2)
	TextView tvImage_2;
	@ViewInject(id=R.id.ivImage_2)
	HttpImageView ivImage_2;
	@ViewInject(id=R.id.rlImageHole_3)
	RelativeLayout rlImageHole_3;
	@ViewInject(id=R.id.rlImage_3)
	RelativeLayout rlImage_3;
	@ViewInject(id=R.id.tvImage_3)
	TextView tvImage_3;
	@ViewInject(id=R.id.ivImage_3)
	HttpImageView ivImage_3;
	@ViewInject(id=R.id.vLineGrowHome)
	View v;

	/**
	 * Binds the fields by id within the given cell view.
	 */
	public GrowHomeHongdongCellHolder(View v) {
		FinalActivity.initInjectedView(this, v);
	}

	public void setHuodongs(GrowHomeHuodong huodongs) {
		tvTitle.setText(huodongs.title);
		// getGv() must not return null; its size is compared against each slot index below.
		ArrayList<String> list = huodongs.getGv();
		// Example: one label and three images make all three slots visible. Slot 1 shows an image
		// and a label; slots 2 and 3 show images with invisible label boxes.
		if (list.size() > 0 || (huodongs.imgs != null && huodongs.imgs.size() > 0)) {
			rlImageHole_1.setVisibility(View.VISIBLE);
			if (huodongs.imgs != null && huodongs.imgs.size() > 0) {
				ivImage_1.setUrl(huodongs.imgs.get(0).s());
				ivImage_1.setVisibility(View.VISIBLE);
			}
			else {
				// INVISIBLE keeps the view's layout space, so the slot keeps its size without an
				// image.
				ivImage_1.setVisibility(View.INVISIBLE);
			}
			if (list.size() > 0) {
				rlImage_1.setVisibility(View.VISIBLE);
				tvImage_1.setText(list.get(0));
			}
			else {
				rlImage_1.setVisibility(View.INVISIBLE);
			}
		}
		
		if (list.size() > 1 || (huodongs.imgs != null && huodongs.imgs.size() > 1)) {
			rlImageHole_2.setVisibility(View.VISIBLE);
			if (huodongs.imgs != null && huodongs.imgs.size() > 1) {
				ivImage_2.setUrl(huodongs.imgs.get(1).s());
				ivImage_2.setVisibility(View.VISIBLE);
			}
			else {
				ivImage_2.setVisibility(View.INVISIBLE);
			}
			if (list.size() > 1) {
				rlImage_2.setVisibility(View.VISIBLE);
				tvImage_2.setText(list.get(1));
			}
			else {
				rlImage_2.setVisibility(View.INVISIBLE);
			}
		}
		
		if (list.size() > 2 || (huodongs.imgs != null && huodongs.imgs.size() > 2)) {
			rlImageHole_3.setVisibility(View.VISIBLE);
			if (huodongs.imgs != null && huodongs.imgs.size() > 2) {
				ivImage_3.setUrl(huodongs.imgs.get(2).s());
				ivImage_3.setVisibility(View.VISIBLE);
			}
			else {
				ivImage_3.setVisibility(View.INVISIBLE);
			}
			if (list.size() > 2) {
				rlImage_3.setVisibility(View.VISIBLE);
				tvImage_3.setText(list.get(2));
			}
			else {
				rlImage_3.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	public void setNoLine() {
		// INVISIBLE keeps the line's space, so the row height stays the same.
		v.setVisibility(View.INVISIBLE);
	}
	
}

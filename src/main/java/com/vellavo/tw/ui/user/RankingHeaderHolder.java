/*
 * Fills the ranking header with the portrait, rank, grow value, a number shown as juli, and
 * chaoyue both as a percent label and as a pie arc.
 */
package com.vellavo.tw.ui.user;

import android.view.View;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.model.Kid;
import com.vellavo.tw.view.PieHelper;
import com.vellavo.tw.view.PieView;

import java.util.ArrayList;

import myutil.com.makeramen.roundedimageview.RoundedImageView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class RankingHeaderHolder {
	@ViewInject(id = R.id.portraitView)
	public RoundedImageView portraitView;

	@ViewInject(id = R.id.juli_tv)
	public TextView juli_tv;

	@ViewInject(id = R.id.chaoyue_tv)
	public TextView chaoyue_tv;

	@ViewInject(id = R.id.growvalue_tv)
	public TextView growvalue_tv;

	@ViewInject(id = R.id.textViewIndex)
	public TextView textViewIndex;

	@ViewInject(id = R.id.pieChart)
	public PieView pieChart;

	public RankingHeaderHolder(View rootView) {
		FinalActivity.initInjectedView(this, rootView);
	}

	public void setKid(Kid kid,int chaoyue,int rank,int juli,int growValue) {
		ArrayList<PieHelper> helpers = new ArrayList<PieHelper>();
		// The arc runs from 270 to 270 plus chaoyue percent of 360, truncated: chaoyue 33 gives
		// 118.8, so the end is 388.
		PieHelper helper = new PieHelper(270f, (int) (chaoyue * 360f / 100f) + 270);
		helpers.add(helper);
		pieChart.setDate(helpers);

		chaoyue_tv.setText(String.valueOf(chaoyue) + "%");
		growvalue_tv.setText(String.valueOf(growValue));
		textViewIndex.setText(String.valueOf(rank));
		portraitView.setUrl(kid.getPortrait("m"));
		juli_tv.setText(String.valueOf(juli));
	}
}

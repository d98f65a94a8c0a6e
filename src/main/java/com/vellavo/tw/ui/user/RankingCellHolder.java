/*
 * Binds one ranking row: portrait, name, 1-based place with a medal for the top three,
 * visited-place count, total grow score, and the parent's contact name when known.
 */
package com.vellavo.tw.ui.user;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.model.Kid;

import myutil.com.makeramen.roundedimageview.RoundedImageView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class RankingCellHolder {
	@ViewInject(id = R.id.portraitView)
	public RoundedImageView portraitView;
    @ViewInject(id = R.id.adresscount_tv)
    public TextView adresscount_tv;
    @ViewInject(id = R.id.parentname_tv)
    public TextView parentname_tv;

	@ViewInject(id = R.id.textViewName)
	public TextView textViewName;

	@ViewInject(id = R.id.textViewIndex)
	public TextView textViewIndex;

	@ViewInject(id = R.id.textViewScore)
    public TextView textViewScore;

	public RankingCellHolder(View convertView) {
		FinalActivity.initInjectedView(this, convertView);
	}

	/**
	 * postion is 0-based: 2 shows "3" in white on the medal, and 3 shows "4" in black with no
	 * background. Each call sets both background and colour, so the result never depends on what
	 * an earlier bind left on the view.
	 */
	public void setKid(Kid kid,int postion) {

		portraitView.setUrl(kid.getPortrait("m"));
		textViewName.setText(kid.nick_name);
		textViewIndex.setText(String.valueOf(postion + 1));

        //前三画个奖牌，第四以后是序号
        if (postion > 2) {
            textViewIndex.setBackground(null);
            textViewIndex.setTextColor(Color.BLACK);
        }else {
            textViewIndex.setBackgroundResource(R.mipmap.award_medal_rank);
            textViewIndex.setTextColor(Color.WHITE);
        }

        String adress;
        adress = String.format("去过%d个地方",kid.y_count_quguo);
        adresscount_tv.setText(adress);
        textViewScore.setText(String.valueOf(kid.y_gv_sum));
        // The parent's contact name shows only when it is present and non-empty.
        parentname_tv.setText("");
        // When extra is null the name stays cleared.
        if (kid.extra != null) {
            if (kid.extra.phone_friend_name != null && !kid.extra.phone_friend_name.isEmpty()) {
                parentname_tv.setText(kid.extra.phone_friend_name + "的孩子");
            }
        }
    }
}

/*
 * Fills a kid profile header with five grow scores as numbers, a portrait, an optional rank, and
 * five bars that slide upward in proportion to each score. setKid drives setGVData, which finds
 * the largest score and passes each bar to showAnimation. The top score gets the full 55 dp lift
 * and the others a share of it.
 */
package com.vellavo.tw.ui.user;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.model.Kid;
import com.vellavo.tw.util.DensityUtil;

import myutil.com.makeramen.roundedimageview.RoundedImageView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class KidHeaderHolder {
	private Context mContext;
	
	@ViewInject(id = R.id.portraitView)
	public RoundedImageView portraitView;

	@ViewInject(id = R.id.tv_surpass_score)
	public TextView tv_surpass_score;

	@ViewInject(id = R.id.tv_quguo_score)
	public TextView tv_quguo_score;

	@ViewInject(id = R.id.tv_surpass)
	public TextView tv_surpass;

	@ViewInject(id = R.id.tv_wanggo_score)
	public TextView tv_wanggo_score;

	@ViewInject(id = R.id.tv_tineng_score)
	public TextView tv_tineng_score;

	@ViewInject(id = R.id.tv_renzhi_score)
	public TextView tv_renzhi_score;

	@ViewInject(id = R.id.tv_aihao_score)
	public TextView tv_aihao_score;

	@ViewInject(id = R.id.tv_yanjie_score)
	public TextView tv_yanjie_score;

	@ViewInject(id = R.id.tv_shejiao_kid_score)
	public TextView tv_shejiao_kid_score;

	@ViewInject(id = R.id.paimingvalue_tv)
	public TextView paimingvalue_tv;

    @ViewInject(id = R.id.paiming_tv)
    public TextView paiming_tv;
    
    @ViewInject(click = "onTinengClicked", id = R.id.tineng_ll)
    public LinearLayout tineng_ll;

    @ViewInject(click = "onRenzhiClicked", id = R.id.renzhi_ll)
    public LinearLayout renzhi_ll;

    @ViewInject(click = "onAihaoClicked", id = R.id.aihao_ll)
    public LinearLayout aihao_ll;

    @ViewInject(click = "onYanjieClicked", id = R.id.yanjie_ll)
    public LinearLayout yanjie_ll;

    @ViewInject(click = "onShejiaoClicked", id = R.id.header_kid_shejiao_ll)
    public LinearLayout shejiao_ll;
    
	/**
	 * Binds the annotated view fields from the inflated header; the context is kept for the dp
	 * conversion and for loading the interpolator.
	 */
	public KidHeaderHolder(View view,Context context) {
		this.mContext = context;
		FinalActivity.initInjectedView(this, view);
	}

	/**
	 * myTop is the rank shown in the header: values above zero show it with its label, and zero or
	 * less hides both.
	 */
	public void setKid(Kid kid,int myTop) {
        setGVData(kid);
		portraitView.setUrl(kid.getPortrait("m"));

        if (myTop > 0) {
            paimingvalue_tv.setText(String.valueOf(myTop));
            paimingvalue_tv.setVisibility(View.VISIBLE);
            paiming_tv.setVisibility(View.VISIBLE);
        } else {
            paimingvalue_tv.setVisibility(View.GONE);
            paiming_tv.setVisibility(View.GONE);
        }
	}

    private void setGVData(Kid kid) {
        tv_tineng_score.setText(String.valueOf(kid.gv_tineng));
        tv_renzhi_score.setText(String.valueOf(kid.gv_renzhi));
        tv_aihao_score.setText(String.valueOf(kid.gv_aihao));
        tv_yanjie_score.setText(String.valueOf(kid.gv_yanjie));
        tv_shejiao_kid_score.setText(String.valueOf(kid.gv_shejiao));

        // Starts at 1, so a kid whose scores are all zero still gives showAnimation a nonzero
        // divisor, and every bar stays in place.
        int _max  = 1;
        if (kid.gv_tineng > _max) {
            _max = kid.gv_tineng;
        }

        if (kid.gv_renzhi > _max) {
            _max = kid.gv_renzhi;
        }

        if (kid.gv_aihao > _max) {
            _max = kid.gv_aihao;
        }

        if (kid.gv_yanjie + 1 > _max) {
            _max = kid.gv_yanjie;
        }

        if (kid.gv_shejiao > _max) {
            _max = kid.gv_shejiao;
        }

        showAnimation(tineng_ll, kid.gv_tineng, _max);
        showAnimation(renzhi_ll, kid.gv_renzhi, _max);
        showAnimation(aihao_ll, kid.gv_aihao, _max);
        showAnimation(yanjie_ll, kid.gv_yanjie, _max);
        showAnimation(shejiao_ll, kid.gv_shejiao, _max);
    }

    /**
     * Moves the view up by its share of 55 dp: with growValue 30 and max_gv 60, the offset is
     * minus half of 55 dp in pixels. The math is float because the first product with -1.0f is
     * float, so 30 / 60 does not truncate to zero.
     */
    private void showAnimation(View view, int growValue, int max_gv) {
        // 平移
        float offset = DensityUtil.dip2px(mContext, 55f) * -1.0f * growValue / max_gv;

        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, offset);
        anim.setDuration(1200);
        anim.setInterpolator(AnimationUtils.loadInterpolator(mContext,
                android.R.anim.accelerate_decelerate_interpolator));

        // Without fill-after the bar would jump back to its start once the 1.2 s animation ends.
        anim.setFillAfter(true); //动画不自动复位
        view.startAnimation(anim);
        view.setVisibility(View.VISIBLE);
    }

}

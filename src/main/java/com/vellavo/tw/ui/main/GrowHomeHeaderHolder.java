/*
 * A view holder for the grow-home header. load inflates the layout, loads a font from assets and
 * injects the views, and must run before updateUI. updateUI draws five category scores from the
 * account's kid and three counters from a GrowHomeBean, keeping the last bean in mBean. Each click
 * handler logs an analytics event through UMengUtil and then opens a screen. The ranking and
 * category screens open only once mBean is set.
 */
package com.vellavo.tw.ui.main;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.Account;
import com.vellavo.tw.model.GrowHomeBean;
import com.vellavo.tw.model.Wantgo;
import com.vellavo.tw.ui.grow.GrowFenleiActivity;
import com.vellavo.tw.ui.user.RankingActivity;
import com.vellavo.tw.ui.wantgo.WantgoListActivity;
import com.vellavo.tw.umeng.UMengUtil;
import com.vellavo.tw.util.FontUtil;
import com.vellavo.tw.view.HttpImageView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GrowHomeHeaderHolder {
	/**
	 * Filled by initInjectedView in load; each click attribute names a public handler method of
	 * this holder.
	 */
	@ViewInject(id = R.id.iv_bg_2)
	public HttpImageView iv_bg_2;

	@ViewInject(id = R.id.iv_bg_3)
	public HttpImageView iv_bg_3;
	
	@ViewInject(click="onXiangquClicked",id = R.id.xiangquContainer)
	public View xiangquContainer;

	@ViewInject(click="onQuguoClicked",id = R.id.quguoContainer)
	public View quguoContainer;
	
	@ViewInject(click="onRankingClicked",id = R.id.rankingContainer)
	public View rankingContainer;
	
	@ViewInject(id=R.id.llTotalScore)
	public LinearLayout llTotalScore;
	
	@ViewInject(id = R.id.tv_wanggo_score)
	public TextView tv_wanggo_score;

	@ViewInject(id = R.id.tv_quguo_score)
	public TextView tv_quguo_score;

	@ViewInject(id = R.id.tv_surpass_score)
	public TextView tv_surpass_score;

	@ViewInject(id = R.id.tv_surpass)
	public TextView tv_surpass;
	
	@ViewInject(click="onTinengClicked",id = R.id.tv_tineng_score)
	public TextView tv_tineng_score;
	
	@ViewInject(click="onRenzhiClicked",id = R.id.tv_renzhi_score)
	public TextView tv_renzhi_score;
	
	@ViewInject(click="onAihaoClicked",id = R.id.tv_aihao_score)
	public TextView tv_aihao_score;
	
	@ViewInject(click="onYanjieClicked",id = R.id.tv_yanjie_score)
	public TextView tv_yanjie_score;
	
	@ViewInject(click="onshejiaoClicked",id = R.id.tv_shejiao_score)
	public TextView tv_shejiao_score;

	
	
	/**
	 * Null until load runs; updateUI returns early while it is null.
	 */
	View rootView;
	public View getRootView() {
		return rootView;
	}


	public void load(Context context) {
		rootView = View.inflate(context, R.layout.growhome_header, null);
		mContext = context;
		// The same typeface is passed to every FontUtil.setTvText call below.
		font =  Typeface.createFromAsset(mContext.getAssets(),
				"fonts/WawaSC_Regular1.ttf");
		// Must follow the inflate, because the ids are looked up in rootView.
		FinalActivity.initInjectedView(this, rootView);

		iv_bg_2.setHeightRatio(0.4260416626930237);
		iv_bg_3.setHeightRatio(0.3371794819831848);

	}
	
	private Context mContext;
	Typeface font = null;
	/**
	 * The last non-null bean given to updateUI; null until the first successful Refresh fetch.
	 */
	public GrowHomeBean mBean;
	/**
	 * account and bean are applied independently. For example, the fragment's delayed call passes
	 * account with a null bean, which redraws only the five scores.
	 */
	public void updateUI(Account account, GrowHomeBean bean) {
		if( font == null ){
			font =  Typeface.createFromAsset(mContext.getAssets(),
				"fonts/WawaSC_Regular1.ttf");
		}
		
		if (rootView == null) {
			return;
		}
		if(account != null) {
			setGVData(account);
		}
		if (bean != null) {
			mBean = bean;
			// Counters are drawn from bean numbers; chaoyue gets a percent sign, so 85 shows as
			// "85%".
			FontUtil.setTvText(tv_quguo_score, String.valueOf(bean.quguo), font);
			FontUtil.setTvText(tv_surpass_score, String.valueOf(bean.chaoyue) + "%", font);
			FontUtil.setTvText(tv_wanggo_score, String.valueOf(bean.xiangqu), font);
			tv_surpass.setText("\u8d85\u8d8a\u540c\u9f84\u5b69\u5b50");
		}
	}

	
	private void setGVData(final Account account) {
		// Each score is the kid's number plus a fixed suffix, so a gv_tineng of 12 shows as "12"
		// followed by it. getAccountKid must return non-null for every line.
		FontUtil.setTvText(tv_tineng_score, String.valueOf(account.getAccountKid().gv_tineng) + "分", font);
		FontUtil.setTvText(tv_renzhi_score, String.valueOf(account.getAccountKid().gv_renzhi + "分"), font);
		FontUtil.setTvText(tv_aihao_score, String.valueOf(account.getAccountKid().gv_aihao + "分"), font);
		FontUtil.setTvText(tv_yanjie_score, String.valueOf(account.getAccountKid().gv_yanjie + "分"), font);
		FontUtil.setTvText(tv_shejiao_score, String.valueOf(account.getAccountKid().gv_shejiao + "分"), font);
	}
	
	
	public void onXiangquClicked(View v){
			UMengUtil.onEvent(mContext, "grow_home_xiangqu_btn");
			WantgoListActivity.show( rootView.getContext(), Wantgo.WantgoType.xiangqu);
		
	}

	
	public void onQuguoClicked(View v){
			UMengUtil.onEvent(mContext, "grow_home_quguo_btn");
			WantgoListActivity.show( rootView.getContext(), Wantgo.WantgoType.quguo);
	}
	
	/**
	 * The event is logged even when mBean is null, but the ranking opens only after a bean has
	 * arrived.
	 */
	public void onRankingClicked(View v){
		UMengUtil.onEvent(mContext, "grow_home_ranking_btn");
		if(mBean != null) {
			MyApplication app = MyApplication.app(rootView.getContext());
			RankingActivity.show(rootView.getContext(), app.getAccountKid(),
					"friend", mBean.chaoyue);
		}
	}
	
	/**
	 * The category handlers pass indices 0 to 4 in this order: tineng, renzhi, aihao, yanjie,
	 * shejiao. Each also passes the bean's kid.
	 */
	public void onTinengClicked(View v){
		UMengUtil.onEvent(mContext, "grow_home_grow_category_btns", "category", "tineng");
		if (mBean != null) {
			GrowFenleiActivity.show(rootView.getContext(), 0,
					mBean.kid);
		}
	}
	
	public void onRenzhiClicked(View v){
		UMengUtil.onEvent(mContext, "grow_home_grow_category_btns", "category", "renzhi");
		if (mBean != null) {
			GrowFenleiActivity.show(rootView.getContext(), 1,
					mBean.kid);
		}
	}
	
	public void onAihaoClicked(View v){
		UMengUtil.onEvent(mContext, "grow_home_grow_category_btns", "category", "aihao");
		if (mBean != null) {
			GrowFenleiActivity.show(rootView.getContext(), 2,
					mBean.kid);
		}
	}
	
	
	public void onYanjieClicked(View v){
		UMengUtil.onEvent(mContext, "grow_home_grow_category_btns", "category", "yanjie");
		if (mBean != null) {
			GrowFenleiActivity.show(rootView.getContext(), 3,
					mBean.kid);
		}
	}
	
	public void onshejiaoClicked(View v){
		UMengUtil.onEvent(mContext, "grow_home_grow_category_btns", "category", "shejiao");
		if (mBean != null) {
			GrowFenleiActivity.show(rootView.getContext(), 4,
					mBean.kid);
		}
	}
	
}

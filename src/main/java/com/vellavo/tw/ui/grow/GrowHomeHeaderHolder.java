/*
 * Builds and fills the header view of a grow home screen: load inflates the layout, creates a
 * typeface from assets and binds the annotated fields and click handlers through afinal injection,
 * and updateUI then writes the account's five kid scores and the bean's quguo and chaoyue values
 * into those views. load has to run before updateUI or any click, because updateUI does nothing
 * while rootView is null and the handlers read mContext and rootView. The bean given to updateUI
 * is kept in mBean, which the ranking and category handlers need before they open anything.
 */
package com.vellavo.tw.ui.grow;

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
import com.vellavo.tw.ui.mine_new.MineFavActivity;
import com.vellavo.tw.ui.user.RankingActivity;
import com.vellavo.tw.ui.wantgo.WantgoListActivity;
import com.vellavo.tw.util.FontUtil;
import com.vellavo.tw.view.HttpImageView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GrowHomeHeaderHolder {
    /**
     * Set only by load; while it is null, updateUI skips all view work.
     */
    View rootView;
    /**
     * Holds the last non-null bean passed to updateUI; a null argument leaves the earlier one in
     * place.
     */
    public GrowHomeBean mBean;
    private Context mContext;
    @ViewInject(id = R.id.iv_bg_2)
    public HttpImageView iv_bg_2;

    @ViewInject(id = R.id.tv_tineng_score, click = "onTinengClicked")
    public TextView tv_tineng_score;
    @ViewInject(id = R.id.tv_renzhi_score, click = "onRenzhiClicked")
    public TextView tv_renzhi_score;

    @ViewInject(id = R.id.tv_aihao_score, click = "onAihaoClicked")
    public TextView tv_aihao_score;

    @ViewInject(id = R.id.tv_yanjie_score, click = "onYanjieClicked")
    public TextView tv_yanjie_score;

    @ViewInject(id = R.id.tv_shejiao_score, click = "onshejiaoClicked")
    public TextView tv_shejiao_score;

    @ViewInject(id = R.id.tv_quguo_score)
    public TextView tv_quguo_score;

    @ViewInject(id = R.id.tv_surpass_score)
    public TextView tv_surpass_score;

    @ViewInject(id = R.id.xiangquContainer,click = "onXiangquClicked")
    public View xiangquContainer;

    @ViewInject(id = R.id.tv_surpass)
    public TextView tv_surpass;

    @ViewInject(id = R.id.quguoContainer,click = "onQuguoClicked")
    public View quguoContainer;

    @ViewInject(id = R.id.llTotalScore)
    public LinearLayout llTotalScore;
    @ViewInject(id = R.id.rankingContainer,click = "onRankingClicked")
    public View rankingContainer;

    /**
     * One typeface instance is shared by every FontUtil.setTvText call in this holder.
     */
    Typeface font=null;

    public View getRootView() {
        return this.rootView;
    }

    public void load(Context mContext) {
        rootView = View.inflate(mContext, R.layout.growhome_header, null);
        this.mContext = mContext;
        font = Typeface.createFromAsset(mContext.getAssets(), "fonts/WawaSC_Regular1.ttf");
        // Injection needs the inflated rootView and must come before any injected field is used,
        // such as iv_bg_2 on the next line.
        FinalActivity.initInjectedView(this, rootView);

        iv_bg_2.setHeightRatio(0.4260416626930237);

    }

    public void updateUI(Account account,GrowHomeBean mBean) {

        // Creates the typeface only while it is still null, so repeated updates reuse the same
        // instance.
        if(font==null){
            font=Typeface.createFromAsset(mContext.getAssets(), "fonts/WawaSC_Regular1.ttf");
        }

        if (rootView != null)
        {
            // Account and bean are applied independently: either may be null, and only the
            // non-null one refreshes its views.
            if (account != null)
                setGVData(account);
            if (mBean != null)
            {
                this.mBean = mBean;
                FontUtil.setTvText(tv_quguo_score,String.valueOf(mBean.quguo),font);
                tv_quguo_score.setVisibility(View.VISIBLE);
                // The text is String.valueOf(chaoyue) with a percent sign appended, and the
                // caption beside it becomes visible only once a bean has arrived.
                FontUtil.setTvText(tv_surpass_score,String.valueOf(mBean.chaoyue)+"%",font);
                tv_surpass.setVisibility(View.VISIBLE);
                tv_surpass.setText("超越同龄孩子");
            }
        }
    }

    /**
     * Reads the five gv_ fields from account.getAccountKid() and shows each one with the same
     * fixed suffix, so getAccountKid must return a kid here.
     */
    private void setGVData(Account account)
    {
        FontUtil.setTvText(tv_tineng_score,String.valueOf(account.getAccountKid().gv_tineng)+"分",font);
        FontUtil.setTvText(tv_renzhi_score,String.valueOf(account.getAccountKid().gv_renzhi)+"分",font);
        FontUtil.setTvText(tv_aihao_score,String.valueOf(account.getAccountKid().gv_aihao)+"分",font);
        FontUtil.setTvText(tv_yanjie_score,String.valueOf(account.getAccountKid().gv_yanjie)+"分",font);
        FontUtil.setTvText(tv_shejiao_score,String.valueOf(account.getAccountKid().gv_shejiao)+"分",font);
    }
    public void onXiangquClicked(View view)
    {
        MineFavActivity.show(mContext);
    }
    public void onQuguoClicked(View view)
    {
        WantgoListActivity.show(rootView.getContext(), Wantgo.WantgoType.quguo);
    }
    public void onRankingClicked(View view)
    {
        // The ranking screen needs mBean.chaoyue and the application's kid, so a click before the
        // first bean does nothing.
        if (mBean != null)
        {
            MyApplication mApp = MyApplication.app(rootView.getContext());
            RankingActivity.show(rootView.getContext(), mApp.getAccountKid(),"friend",mBean.chaoyue);
        }
    }

    public void onTinengClicked(View view)
    {
        // The second argument is the category index, 0 to 4, in the order tineng, renzhi, aihao,
        // yanjie, shejiao. These handlers read mBean and do nothing until updateUI has stored one.
        if (mBean != null)
            GrowFenleiActivity.show(rootView.getContext(), 0,mBean.kid);

    }

    public void onRenzhiClicked(View view)
    {
        if (mBean != null)
            GrowFenleiActivity.show(rootView.getContext(),1,mBean.kid);
    }

    public void onAihaoClicked(View view)
    {
        if (mBean != null)
            GrowFenleiActivity.show(rootView.getContext(),2,mBean.kid);
    }
    public void onYanjieClicked(View view)
    {
        if (mBean != null)
            GrowFenleiActivity.show(rootView.getContext(),3,mBean.kid);
    }
    public void onshejiaoClicked(View view)
    {
        if (mBean != null)
            GrowFenleiActivity.show(rootView.getContext(),4,mBean.kid);
    }
}

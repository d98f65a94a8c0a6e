/*
 * Lists ways to earn coins, and each bound row sends its click to a handler that opens another
 * screen. The fragment loads no data. Its only state is flag, read from the launching intent. When
 * this screen was started from the history screen, flag lets the check-in row close back to
 * history instead of opening a second one.
 */
package com.vellavo.tw.ui.coin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.ui.fuwu.AddFuwu1Activity;
import com.vellavo.tw.ui.huodong.FunHomeActivity;
import com.vellavo.tw.ui.huodong.HuodongDetailActivity;
import com.vellavo.tw.ui.worthbuy.RecommendGuide;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

//转币交易[我要赚鸽币]
public class ZhuanbiActivity extends ActivityBase {

    public static void show(Context context) {
        context.startActivity(new Intent(context, ZhuanbiActivity.class));
    }
    /**
     * Passing true tells this screen that the history screen launched it, so its check-in row
     * closes back there.
     */
    public static void show(Context context,boolean f) {
        Intent i= new Intent(context, ZhuanbiActivity.class);
        i.putExtra("flag",f);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // Adds the fragment only on first creation; on restore the fragment manager brings back
        // the saved one.
        if (savedInstanceState == null) {
            setSingleFragment(new ZhuanbiFragment());
        }


    }

    public static class ZhuanbiFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {
        @ViewInject(click = "onBackClicked", id = R.id.btnBack)
        ImageButton btnBack;

        @ViewInject(id=R.id.rlQiandao,click = "onQiandaoClicked")
        RelativeLayout rlQiandao;
        @ViewInject(id=R.id.rlRecomm,click = "onRecommClicked")
        RelativeLayout rlRecomm;
        @ViewInject(id=R.id.rlBuy,click = "onBuyClicked")
        RelativeLayout rlBuy;
        @ViewInject(id=R.id.rlNewPlace,click = "onNewPlaceClicked")
        RelativeLayout rlNewPlace;
        @ViewInject(id=R.id.rlYaoqing,click = "onYaoqingClicked")
        RelativeLayout rlYaoqing;
        @ViewInject(id=R.id.rlGoumai,click = "onGoumaiClicked")
        RelativeLayout rlGoumai;

        boolean flag = false;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.coin_howtoget_fragment);
            // Read from the activity's intent; it is false when the screen was opened through
            // show(Context).
            flag = this.getActivity().getIntent().getBooleanExtra("flag",false);
            FinalActivity.initInjectedView(this, rootView);
            return rootView;
        }

        @Override
        public void onBackClicked(View v) {
            super.onBackClicked(v);
        }

        /**
         * A fixed activity id that the buy row passes to the detail screen, together with an empty
         * string.
         */
        public final long BUY_COIN_HUODONG_ID = 4531;

        public void onBuyClicked(View v) {
            HuodongDetailActivity.show(getActivity(),BUY_COIN_HUODONG_ID,"");
        }
        public void onQiandaoClicked(View v) {
            // 仅作为从兑换记录页进入转币交易页面所使用
            if(flag) {	//如果已经在兑换记录页面，就关闭
                onBackClicked(v);
            }
            else {
                // Passing true makes the new history screen's earn-coins button close it and
                // return here, so at most one of each screen sits in this chain.
                CoinListActivity2.show(getActivity(),true);
            }
        }


        public void onRecommClicked(View v) {
            RecommendGuide.show(getActivity());
        }

        public void onNewPlaceClicked(View v) {
            // The empty string and true are passed to the add screen exactly as given.
            AddFuwu1Activity.show(getActivity(),"",true);
        }
        public void onYaoqingClicked(View v) {
            YaoqingActivity.show(getActivity());
        }
        public void onGoumaiClicked(View v) {

            FunHomeActivity.show(getActivity());
        }

        /**
         * Both listener methods do nothing; this layout binds no refresh container that would call
         * them.
         */
        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoad() {

        }
    }
}

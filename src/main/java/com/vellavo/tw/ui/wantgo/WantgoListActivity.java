/*
 * Hosts two tabbed lists of Wantgo records in one screen. show starts it with the requested
 * WantgoType as the "type" extra. onCreate attaches a PlaceHolderFragment, which builds a
 * QuguoListFragment and an XiangquListFragment and pages them in a ViewPager under a tab strip. It
 * selects the second page when the type is xiangqu.
 */
package com.vellavo.tw.ui.wantgo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Wantgo;

import java.util.ArrayList;

import myutil.util.view.PagerSlidingTabStrip;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class WantgoListActivity extends ActivityBase {

    /**
     * The type travels as a Serializable extra and is later compared by identity; this works
     * because a deserialized enum constant resolves to the same instance.
     */
    public static void show(Context context, Wantgo.WantgoType wantgoType){
        Intent intent = new Intent(context, WantgoListActivity.class);
        intent.putExtra("type", wantgoType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // On recreation the fragment manager restores the existing fragment, so adding one only on
        // a fresh start avoids a duplicate.
        if (savedInstanceState == null) {
            setSingleFragment(new WantgoListActivity.PlaceHolderFragment());
        }
    }

    public static class PlaceHolderFragment extends FragmentBase {


        @ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
        ImageView navbarLeftImageView;
        @ViewInject(id = R.id.viewPager)
        private ViewPager viewPager;
        @ViewInject(id = R.id.tabs)
        PagerSlidingTabStrip tabs;
        QuguoListFragment quguoListFragment;
        XiangquListFragment xiangquListFragment;

        FragmentPagerAdapter adapter;
        /**
         * The order fixes the page indices: 0 is the Quguo list and 1 the Xiangqu list, matching
         * getPageTitle and the index selected for xiangqu.
         */
        ArrayList<Fragment> fragments = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.wantgo_home_fragment);

            FinalActivity.initInjectedView(this, rootView);
            quguoListFragment = new QuguoListFragment();
            xiangquListFragment = new XiangquListFragment();

            fragments.add(quguoListFragment);
            fragments.add(xiangquListFragment);
            initPager();
            // Runs after initPager, so the pager already has its adapter and titles when the strip
            // is attached.
            tabs.setViewPager(viewPager);
            // Opens on the list the caller asked for.
            if (getActivity().getIntent().getSerializableExtra("type") == Wantgo.WantgoType.xiangqu) {
                // Any other type, or no extra, leaves the first page showing.
                viewPager.setCurrentItem(1);
            }
            return rootView;
        }

        void initPager(){
            // getItem hands back the prebuilt instances instead of creating new ones.
            adapter = new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {
                @Override
                public int getCount() {
                    return fragments.size();
                }

                @Override
                public Fragment getItem(int position) {
                    return fragments.get(position);
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    if(position == 0){
                        return "去过";
                    }
                    if(position == 1){
                        return "想去";
                    }
                    // Positions past 1 fall back to the default title.
                    return super.getPageTitle(position);
                }
            };

            viewPager.setAdapter(adapter);
            // A limit above the two pages keeps both list fragments alive, so switching tabs does
            // not rebuild their views and re-run their initial load.
            viewPager.setOffscreenPageLimit(5);
        }


        @Override
        public void onBackClicked(View v) {
            super.onBackClicked(v);
        }

        /**
         * Index of the page now shown, 0 or 1.
         */
        public int getPager(){
            return viewPager.getCurrentItem();
        }
    }
}

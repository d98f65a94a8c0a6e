/*
 * Hosts a two-tab ranking screen with an overall list and a friends-only list, each a
 * RankingListFragment told its scope through a field. Existing tab fragments are looked up by the
 * tag FragmentPagerAdapter gives them. After recreation, the restored instances get their scope
 * again instead of new ones being built. The intent's scope extra picks the starting tab, and the
 * right navbar button opens the add-friend screen.
 */
package com.vellavo.tw.ui.user;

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
import com.vellavo.tw.model.Kid;
import com.vellavo.tw.ui.mine_new.MineAddFriend;

import java.util.ArrayList;

import myutil.util.view.PagerSlidingTabStrip;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class RankingActivity extends ActivityBase {

    /**
     * Of these extras, the fragment here reads only scope; "friend" opens on the friends tab.
     */
    public static void show(Context context, Kid kid, String scope, int chaoyue) {
        Intent intent = new Intent(context, RankingActivity.class);
        intent.putExtra("kid",kid);
        intent.putExtra("scope",scope);
        intent.putExtra("chaoyue",chaoyue);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();

        // On recreation the restored fragment is kept instead of a new one being added.
        if (savedInstanceState == null) {
            setSingleFragment(new PlaceHolderFragment());
        }
    }

    public static class PlaceHolderFragment extends FragmentBase {
        RankingListFragment allRankingListFragment, friendRankingListFragment;

        @ViewInject(id = R.id.tabs)
        PagerSlidingTabStrip tabs;
        @ViewInject(id = R.id.viewPager)
        private ViewPager viewPager;

        @ViewInject(click = "onBackClicked",id = R.id.navbarLeftImageView)
        ImageView navbarLeftImageView;

        @ViewInject(click = "onRightClicked",id = R.id.ivAddFriend)
        View navbarRightImageView;
        FragmentPagerAdapter adapter;

        ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        public PlaceHolderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.ranking_home_fragment);

            // Injection has to come first because findOrCreateRankingList reads viewPager's id.
            FinalActivity.initInjectedView(this, rootView);
            allRankingListFragment = findOrCreateRankingList(0);
            friendRankingListFragment = findOrCreateRankingList(1);

            // An empty scope selects the overall ranking and "friend" the friend ranking. Both are
            // set on every creation because a restored fragment does not keep plain field values.
            allRankingListFragment.scope = "";
            friendRankingListFragment.scope = "friend";

            fragments.add(allRankingListFragment);
            fragments.add(friendRankingListFragment);

            initPager();
            tabs.setViewPager(viewPager);
            String scope =getActivity().getIntent().getStringExtra("scope");
            // Any other scope, including none, stays on the overall tab.
            if (scope != null && scope.equals("friend")) {
                viewPager.setCurrentItem(1);
            }

            return rootView;
        }

        /**
         * FragmentPagerAdapter tags the fragments it adds as "android:switcher:" plus the pager id
         * and position. Building the same tag finds a fragment the child manager restored, and any
         * other result yields a fresh list.
         */
        private RankingListFragment findOrCreateRankingList(int position) {
            Fragment f = getChildFragmentManager().findFragmentByTag(
                    "android:switcher:" + viewPager.getId() + ":" + position);
            return f instanceof RankingListFragment ? (RankingListFragment) f : new RankingListFragment();
        }

        void initPager() {
            adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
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
                    if (position == 0) {
                        return "总排名";
                    }

                    if (position == 1) {
                        return "好友排名";
                    }

                    return super.getPageTitle(position);
                }
            };


            viewPager.setAdapter(adapter);
            // Five is above the two tabs, so both pages stay created while swiping.
            viewPager.setOffscreenPageLimit(5);
        }

        @Override
        public void onBackClicked(View v) {
            super.onBackClicked(v);
        }

        public void onRightClicked(View v) {
            MineAddFriend.show(getActivity());
        }
    }
}

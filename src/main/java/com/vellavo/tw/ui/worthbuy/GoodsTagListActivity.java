/*
 * Shows the goods list for a single tag on its own screen. show puts the tag into the intent under
 * "tag". GoodsHomeFragment reads it back from the hosting activity's intent, puts the tag's title
 * in the header text and hides the segmented selector. It then fills a ViewPager with a
 * GoodsTagListFragment that gets the same tag through its arguments. setView keeps pager and
 * selector in step and checks the first button whatever page is chosen.
 */
package com.vellavo.tw.ui.worthbuy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Goods;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

public class GoodsTagListActivity extends ActivityBase {
    /**
     * Callers should start the screen through this method so the fragment finds a tag under the
     * "tag" key. The fragment reads it back with getSerializableExtra, so the tag must travel as a
     * Serializable extra.
     */
    public static void  show(Context context,Goods.Tag tag){
        Intent intent=new Intent(context,GoodsTagListActivity.class);
        intent.putExtra("tag",tag);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // Adds the fragment only on first creation. After a configuration change the system
        // restores the existing fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            setSingleFragment(new GoodsHomeFragment());
        }

    }
    public static class GoodsHomeFragment extends FragmentBase{
        @ViewInject(R.id.tvShow)
        TextView tvShow;
        /**
         * Read in onCreateView from the activity intent, not from fragment arguments, so this
         * fragment relies on being hosted by an activity started through show.
         */
        Goods.Tag tag;
        @ViewInject(R.id.sg)
        SegmentedGroup sg;
        @ViewInject(R.id.rbutton11)
        RadioButton rbutton1;
        @ViewInject(R.id.rbutton12)
        RadioButton rbutton2;
        @ViewInject(R.id.navbarLeftImageView)
        View navbarLeftImageView;
        @ViewInject(R.id.buttonShare)
        View buttonShare;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.goods_tag_activity);
            ViewUtils.inject(this, rootView);
            tag=(Goods.Tag)getActivity().getIntent().getSerializableExtra("tag");
            // Shows the back arrow and hides share. INVISIBLE keeps the share button's space in
            // the nav bar layout, unlike GONE.
            navbarLeftImageView.setVisibility(View.VISIBLE);
            buttonShare.setVisibility(View.INVISIBLE);
            init();
            return rootView;
        }


        /**
         * Page list behind the adapter. init appends the tag's page here, and getItem and getCount
         * read straight from this list.
         */
        ArrayList<Fragment> fragments=new ArrayList<>();
        private void init() {
            // Hides the segmented selector and shows the plain title instead, since the pager is
            // filled with a single tag page.
            sg.setVisibility(View.GONE);
            tvShow.setVisibility(View.VISIBLE);
            String rbtext="";
            rbtext=tag.title;
            fragments.add(getFragment(tag));
            tvShow.setText(rbtext);
            adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {

                    return fragments.get(position);
                }

                @Override
                public int getCount() {
                    return fragments.size();
                }


            };
            viewpager_goods.setAdapter(adapter);
            // Keeps up to two pages on each side of the current one alive instead of destroying
            // them.
            viewpager_goods.setOffscreenPageLimit(2);
            viewpager_goods.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    setView(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Selects page 0 and its button explicitly, because ViewPager does not fire
            // onPageSelected for the page it starts on.
            viewpager_goods.setCurrentItem(0);
            sg.check(R.id.rbutton11);
        }

        @ViewInject(R.id.viewpager_goods)
        ViewPager viewpager_goods;
        FragmentPagerAdapter adapter;
        /**
         * index is ignored: whichever page is selected, rbutton11 gets checked.
         */
        private void setView(int index){
            sg.check(R.id.rbutton11);
        }

        /**
         * Builds a list page that filters by a bare title. The new Tag carries only title, so its
         * other fields keep their defaults; GoodsTagListFragment reads only title as the search
         * keyword.
         */
        public Fragment getFragment(String key){
            GoodsTagListFragment  fragment = new GoodsTagListFragment();
            Bundle bundle=new Bundle();
            Goods.Tag tag=new Goods.Tag();
            tag.title=key;
            bundle.putSerializable("tag",tag);
            fragment.setArguments(bundle);
            return fragment;
        }
        /**
         * Passes the caller's tag through unchanged as the page argument, under the "tag" key that
         * GoodsTagListFragment reads.
         */
        public Fragment getFragment(Goods.Tag tag){
            GoodsTagListFragment  fragment = new GoodsTagListFragment();
            Bundle bundle=new Bundle();
            bundle.putSerializable("tag",tag);
            fragment.setArguments(bundle);
            return fragment;
        }
        /**
         * Opens the screen for submitting a goods recommendation.
         */
        @OnClick(R.id.navbarRightImageView)
        public void onRecommendClicked(View view) {
            RecommendGuide.show(getActivity());
        }
        /**
         * Overridden so the annotation binds the nav bar back view to the inherited handler.
         */
        @Override
        @OnClick(R.id.navbarLeftImageView)
        public void onBackClicked(View view) {
            super.onBackClicked(view);
        }
    }
}

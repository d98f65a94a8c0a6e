/*
 * A trial screen that pairs a segmented radio group with a highlight view that slides under the
 * checked button, and a header whose background alpha follows scrolling. xUtils' ViewUtils injects
 * the views. The field old keeps the last checked id, so each change animates v_back from the
 * previous button to the new one. onResume places v_back at the first button's x and shows that
 * value in a toast.
 */
package com.vellavo.tw.ui.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.util.PixelUtils;
import com.vellavo.tw.util.TwColorUtil;
import com.vellavo.tw.view.mview.ObservableScrollView;

import info.hoang8f.android.segmented.SegmentedGroup;

public class TestActivity extends ActivityBase {

    public static void show(Context context) {
        Intent intent = new Intent(context, TestActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();

        if (savedInstanceState == null) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            setSingleFragment(fragment);
        }
    }

    public static class PlaceholderFragment extends FragmentBase {

        @ViewInject(R.id.navbarLeftImageView)
        View navbarLeftImageView;

        @ViewInject(R.id.header)
        View header;

        @ViewInject(R.id.scrollView)
        ObservableScrollView scrollView;

        @ViewInject(R.id.sg)
        SegmentedGroup sg;

        @ViewInject(R.id.v_back)
        View v_back;

        /**
         * Holds -1 until the first change, meaning no button has been animated to yet.
         */
        int old = -1;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.test_layout);
            ViewUtils.inject(this, rootView);

            sg.setTintColor(getResources().getColor(R.color.pink_1));

            //用户初始化
            sg.check(R.id.rbutton11);

            // A fixed 54 dp offset is added to both ends of every slide; if it came to 108 px,
            // moving from buttons at x 0 and 120 would translate from 108 to 228.
            final float sgx = PixelUtils.dp2px(54);
            sg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View last=null;
                    if(old>=0){
                        last=sg.findViewById(old);
                    }else{
                        // On the first change old is still -1, so the slide starts from child 0 of
                        // the group.
                        last=sg.getChildAt(0);
                    }
                    float fromx = last.getX();

                   View current= sg.findViewById(checkedId);
                    float tox = current.getX();
                    Animation tranAn = new TranslateAnimation(fromx + sgx, tox + sgx, 0, 0);
                    // Stored right away, so the next change starts from this button.
                    old = checkedId;
                    // Fill-after keeps v_back drawn at the end point while its real x stays put,
                    // which is why the start point comes from the buttons and not from v_back.
                    tranAn.setFillAfter(true);

                    tranAn.setDuration(1000);
                    v_back.startAnimation(tranAn);
                }
            });


            scrollView.setOnScrollChangeListener(new ObservableScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChanged(ObservableScrollView view, int x, int y, int oldx, int oldy) {
                    // The content height, the visible height and y go to TwColorUtil along with
                    // the colour 0xffffff, and that helper works out the alpha.
                    int scrollHeight=scrollView.getChildAt(0).getHeight();
                    int showHeight=scrollView.getHeight();
                    TwColorUtil.setBackGroundColorAlpha(header, y, scrollHeight, showHeight,0xffffff);
                }
            });
            return rootView;
        }


        @Override
        public void onResume() {
            super.onResume();

            // Adds the group's x to its first child's x to place the child in the parent's
            // coordinates.
            float fromx = sg.getX() + sg.getChildAt(0).getX();
            Toast.makeText(getActivity(), "" + fromx, Toast.LENGTH_SHORT).show();

            // setX moves v_back itself, unlike the translate animations, which only shift where it
            // is drawn.
            v_back.setX(fromx);
        }

        @OnClick(R.id.navbarLeftImageView)
        @Override
        public void onBackClicked(View view) {
            super.onBackClicked(view);

        }
    }
}

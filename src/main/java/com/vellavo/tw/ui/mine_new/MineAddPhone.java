/*
 * Opens a screen whose activity hosts a single fragment that inflates
 * mine_friend_select_txl_fragment and routes the back button to the base class's handling. The
 * right-side view is bound to onRightClicked, which does nothing, and no data is loaded.
 */
package com.vellavo.tw.ui.mine_new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MineAddPhone extends ActivityBase {
    public static void show(Context context) {
        Intent intent = new Intent(context, MineAddPhone.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewDefault();
        // Adds the fragment only on first creation; after recreation the framework restores the
        // existing one.
        if (savedInstanceState == null) {
            setSingleFragment(new MineAddPhoneFragment());
        }
    }

    public static class MineAddPhoneFragment extends FragmentBase {

        @ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
        View backImage;

        @ViewInject(click = "onRightClicked", id = R.id.tv_right)
        View tv_right;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.mine_friend_select_txl_fragment);
            // Injects backImage and tv_right from rootView and attaches their click methods by
            // name.
            FinalActivity.initInjectedView(this, rootView);

            return rootView;
        }


        @Override
        public void onBackClicked(View v) {
            super.onBackClicked(v);
        }

        public void onRightClicked(View v){

        }
    }
}

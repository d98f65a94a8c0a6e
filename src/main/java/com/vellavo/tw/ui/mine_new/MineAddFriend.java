/*
 * An activity that hosts a single fragment offering three ways to look for friends: a keyword box,
 * a phone entry and a nearby entry, each starting its own screen. The static show method launches
 * the activity, and onCreate installs the fragment. Once the fragment's root view is set, afinal's
 * injection wires each annotated view to the click method named in its annotation.
 */
package com.vellavo.tw.ui.mine_new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Add-friend hub: search strangers by a key word (MineAddStranger), add from contacts / by phone
 * (MineAddPhone), or people nearby (MineAddFujin).
 */
public class MineAddFriend extends ActivityBase {
    public static void show(Context context) {
        Intent intent = new Intent(context, MineAddFriend.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewDefault();
        // After recreation savedInstanceState is non-null and the fragment manager restores the
        // earlier fragment, so adding one here again would stack a second copy.
        if (savedInstanceState == null) {
            setSingleFragment(new MineAddFriendFragment());
        }
    }

    public static class MineAddFriendFragment extends FragmentBase {

        @ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
        View backImage;

        @ViewInject(id = R.id.et_search)
        EditText et_search;

        @ViewInject(click = "onSearchClicked", id = R.id.tv_search)
        View tv_search;

        @ViewInject(click = "onPhoneClicked", id = R.id.ll_add_phone)
        View ll_add_phone;

        @ViewInject(click = "onFujinClicked", id = R.id.ll_add_fujin)
        View ll_add_fujin;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.mine_friend_add_fragment);
            // This must come after setRootView, because injection looks the annotated ids up in
            // rootView and binds each click name to the public method of that name; renaming a
            // method silently drops its click.
            FinalActivity.initInjectedView(this, rootView);

            return rootView;
        }

        @Override
        public void onBackClicked(View v) {
            super.onBackClicked(v);
        }

        public void onSearchClicked(View v) {
            // Nothing is started when checkInputValid rejects the box; the text is the prompt
            // handed to it.
            if (!checkInputValid(et_search, "请输入手机号或昵称")) {
                return;
            }
            // The keyword is trimmed before it is passed on, so typing "  Tom " starts
            // MineAddStranger with "Tom".
            MineAddStranger.show(getActivity(), et_search.getText().toString().trim());
        }

        public void onPhoneClicked(View v) {
            MineAddPhone.show(getActivity());
        }

        public void onFujinClicked(View v) {
            MineAddFujin.show(getActivity());
        }
    }
}

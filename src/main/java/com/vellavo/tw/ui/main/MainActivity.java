/*
 * Keeps a ViewPager of the five tab fragments and a RadioGroup in step: paging checks the matching
 * button, and checking a button moves the pager. When an intent carries uid and password extras,
 * the screen also signs in: login runs from onCreate for the launch intent and from onNewIntent
 * for later ones. On success it stores and saves the account, then posts AccountChangedEvent. The
 * Rpc made in onCreate serves that login, and onDestroy releases it together with the EventBus
 * registration.
 */
package com.vellavo.tw.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.Account;
import com.vellavo.tw.model.User;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.huodong.FunHomeFragment;
import com.vellavo.tw.ui.worthbuy.GoodsListFragment;
import com.vellavo.tw.ui.worthlook.WorthlookListFragment;

import de.greenrobot.event.EventBus;

import renneren.com.o2o.base.Rpc;

/**
 * The main screen: a pager of the five tabs. Selecting a tab posts its CheckChangedEvent value, so
 * the tab's fragments refresh; a posted CheckChangedEvent.fun shows the worthgo tab.
 */
public class MainActivity extends ActivityBase {

    /**
     * TABS, TAB_IDS and getItem line up by pager position. For example, position 2 is worthbuy,
     * tab_worthbuy and GoodsListFragment, so reordering one of them means reordering all three.
     */
    static final Event.CheckChangedEvent[] TABS = {Event.CheckChangedEvent.index,
            Event.CheckChangedEvent.worthgo, Event.CheckChangedEvent.worthbuy,
            Event.CheckChangedEvent.worthlook, Event.CheckChangedEvent.mine};
    static final int[] TAB_IDS = {R.id.tab_index, R.id.tab_worthgo, R.id.tab_worthbuy,
            R.id.tab_worthlook, R.id.tab_mine};

    @ViewInject(R.id.viewpager)
    public ViewPager viewpager;
    @ViewInject(R.id.main_tabs)
    RadioGroup main_tabs;

    Rpc rpc;

    /**
     * Brings the running main screen to the front, or starts it.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Together these flags finish any screens above a running main screen and pass the intent
        // to its onNewIntent instead of creating a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * After sign-up: signs in with the new account, then shows the main screen.
     */
    public static void show(Context context, String uid, String password) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // login reads these extras. An intent without uid signs nobody in.
        intent.putExtra("uid", uid);
        intent.putExtra("password", password);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        ViewUtils.inject(this);
        rpc = new Rpc(this);

        viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position past 3 gives the mine tab. FragmentPagerAdapter calls getItem only
                // when no fragment exists yet for that position.
                switch (position) {
                    case 0:
                        return new IndexFragment();
                    case 1:
                        return new FunHomeFragment();
                    case 2:
                        return new GoodsListFragment();
                    case 3:
                        return new WorthlookListFragment();
                    default:
                        return new MineFragment();
                }
            }

            @Override
            public int getCount() {
                return TABS.length;
            }
        });
        // A limit of length minus one keeps all five pages alive, so switching tabs never rebuilds
        // a page.
        viewpager.setOffscreenPageLimit(TABS.length - 1);
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // check fires onCheckedChanged, which calls setCurrentItem with the position that
                // is already current. ViewPager returns early on that, so the two listeners do not
                // loop.
                main_tabs.check(TAB_IDS[position]);
                // onPageSelected is not called for the first page at start, so opening the screen
                // posts no tab event.
                EventBus.getDefault().post(TABS[position]);
            }
        });
        main_tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id missing from TAB_IDS leaves the pager where it is.
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId) {
                        viewpager.setCurrentItem(i);
                    }
                }
            }
        });
        // Registering after the views are wired lets onEventMainThread use viewpager at once.
        EventBus.getDefault().register(this);
        login(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        login(intent);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Releases the Rpc created in onCreate, which login's request used.
        rpc.onDestroy();
        super.onDestroy();
    }

    public void onEventMainThread(Event.CheckChangedEvent event) {
        // Only fun is handled here. The tab values this screen posts itself fall through.
        if (event == Event.CheckChangedEvent.fun) {
            // Position 1 holds FunHomeFragment, the worthgo tab.
            viewpager.setCurrentItem(1);
        }
    }

    /**
     * Signs in when the intent carries the uid and password of a new account.
     */
    void login(Intent intent) {
        final String uid = intent.getStringExtra("uid");
        final String password = intent.getStringExtra("password");
        // Only uid decides whether to sign in; an ordinary show(context) intent returns here.
        if (uid == null) {
            return;
        }
        MyProtocol.startLogin(this, rpc, uid, password, null, new MyProtocol.LoginRpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult result, User user, String token) {
                if (result.isSucceed()) {
                    // The account combines the reply's user and token with the uid and password
                    // that signed in.
                    Account account = new Account();
                    account.user = user;
                    account.uid = uid;
                    account.uid_type = "phone";
                    account.password = password;
                    account.token = token;
                    MyApplication.app(MainActivity.this).setAccount(account);
                    // The account is set and saved before the event is posted, so a listener such
                    // as MineFragment reads the new account when it reacts.
                    MyApplication.app(MainActivity.this).saveAccount();
                    EventBus.getDefault().post(new Event.AccountChangedEvent());
                } else {
                    // On failure the error is shown and the stored account is left unchanged.
                    Rpc.showError(MainActivity.this, result);
                }
            }
        });
    }
}

/*
 * Shows one FunFragment, created with setFlag(true), in a ViewPager under a header that displays
 * the chosen day as MM/dd. The day is kept in the static oldLong, which is seeded from the
 * intent's "date" extra, copied into FunHomeFragment.oldLong, and changed through the calendar
 * screen. Each change is posted as a DateChangedEvent so listeners can reload. Leaving through
 * back resets both statics to 0 and posts that as well.
 */
package com.vellavo.tw.ui.huodong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.calendarselector.lib.SelectCalendarActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import myutil.util.BkDateUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class FunHomeDateFragment extends FragmentBase {
    @ViewInject(click = "onBackClicked", id = R.id.vLeft)
    View vLeft;
    @ViewInject(click = "onRiliClicked", id = R.id.vRight)
    TextView vRight;
    FragmentPagerAdapter adapter;
    @ViewInject(id = R.id.viewpager_fun)
    ViewPager viewpager_fun;
    @ViewInject(click = "onFunClicked", id = R.id.llFun)
    View llFun;
    @ViewInject(id = R.id.tvFun)
    TextView tvFun;
    ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    boolean flag;
    long orderInfo;
    /**
     * Static, so the day outlives this fragment and is visible to any code that reads it.
     */
    public static long oldLong = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRootView(R.layout.fun_activity_date);
        // Read before init, because init shows it in the header.
        oldLong = getActivity().getIntent().getLongExtra("date",0);
        FinalActivity.initInjectedView(this, rootView);
        init();
        return rootView;
    }

    private void init() {
        refresh(oldLong);
        fragments = new ArrayList<>();
        fragments.add(new FunFragment().setFlag(true));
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
        viewpager_fun.setAdapter(adapter);
    }

    /**
     * 点击日历按钮
     */
    public void onRiliClicked(View v) {
        long oldDate = System.currentTimeMillis();
        Intent i = new Intent(getActivity(), SelectCalendarActivity.class);
        i.putExtra("begin", oldDate);
        i.putExtra("end", oldDate + 180 * 24 * 3600 * 1000l);// 最大允许预定180天之后
        i.putExtra("canSelected", (long[]) null);
        // 0 means no day has been chosen, so the calendar preselects the current time.
        i.putExtra("selected", oldLong == 0 ? System.currentTimeMillis() : oldLong);
        startActivityForResult(i, 1357);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1357 && resultCode == Activity.RESULT_OK) {
            orderInfo = data.getLongExtra("order_day", 0);
            setRet(orderInfo);
        }
    }
    /**
     * Both statics are updated before the event is posted, so handlers that read
     * FunHomeFragment.oldLong already see the new day.
     */
    private void setRet(long date){
        oldLong = date;
        FunHomeFragment.oldLong = oldLong;
        refresh(oldLong);
        EventBus.getDefault().post(new Event.DateChangedEvent(oldLong));
    }

    public void refresh(long date){
        // The static oldLong, not the date argument, is copied into FunHomeFragment.oldLong; the
        // header text uses date.
        FunHomeFragment.oldLong = oldLong;
        tvFun.setText(BkDateUtil.date2String(date, "MM/dd"));
    }
    @Override
    public void onBackClicked(View view) {
        // Both statics are cleared and a DateChangedEvent carrying 0 is posted before leaving, so
        // listeners receive the cleared day.
        FunHomeFragment.oldLong = 0;
        oldLong = 0;
        EventBus.getDefault().post(new Event.DateChangedEvent(oldLong));
        super.onBackClicked(view);
    }

    /**
     * When delivered, this updates only the header text from e.date.
     */
    public void onEventMainThread(Event.DateChangedEvent e){
        refresh(e.date);
    }
}

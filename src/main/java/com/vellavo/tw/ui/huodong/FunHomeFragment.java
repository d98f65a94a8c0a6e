/*
 * Hosts a two-page ViewPager that switches between an activities page and a family page
 * (FunFragment and QingziFragment), kept in step with a two-button segmented header. Callers may
 * call set(int) before the view is created to pick a single-page mode; setVisibility and init both
 * read visibilityFlag during onCreateView. The calendar button opens a date picker, and the chosen
 * day goes into the static oldLong, which FunSaleFragment reads when it builds its requests.
 * Event-bus handlers switch to the activities page or show a login prompt for users who are not
 * registered.
 */
package com.vellavo.tw.ui.huodong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.calendarselector.lib.SelectCalendarActivity;
import com.vellavo.tw.ui.fuwu.QingziFragment;
import com.vellavo.tw.ui.mine.LoginHomeActivity;
import com.vellavo.tw.ui.search.SearchFunActivity;
import com.vellavo.tw.ui.search.SearchQinziActivity;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Calendar;

public class FunHomeFragment extends FragmentBase{

	@ViewInject(R.id.viewpager_fun)
	ViewPager viewpager_fun;
	@ViewInject(R.id.huodong)
	RadioButton huodong;
	@ViewInject(R.id.qingzi)
	RadioButton qingzi;
	@ViewInject(R.id.sg)
	SegmentedGroup sg;
	ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.vLeft)
	ImageView vLeft;
	@ViewInject(R.id.vRight)
	View vRight;
	FragmentPagerAdapter adapter;
	public boolean flag = false;
	public boolean pop = false;

	int set;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view must be set and injected before setVisibility and init, because both use
		// the injected header views.
		super.onCreateView(inflater, container, savedInstanceState);
		setRootView(R.layout.fun_activity);
		set = getActivity().getIntent().getIntExtra("set", 0);
		ViewUtils.inject(this, rootView);
		setVisibility();
		init();
		return rootView;
	}
	// -1: tabbed home; 0/1: single page titled as activities/family
	private int visibilityFlag = -1;
	private void setVisibility(){
		switch (visibilityFlag) {
		case 0:
			setVisibilityGone();
			tv_title.setText("活动");
			break;
		case 1:
			setVisibilityGone();
			tv_title.setText("亲子");
			break;
		}
		
	}
	/**
	 * Hides the segmented tabs and shows a plain title with a back icon for the single-page modes.
	 */
	private void setVisibilityGone(){
		sg.setVisibility(View.GONE);
		tv_title.setVisibility(View.VISIBLE);
		vLeft.setImageResource(R.mipmap.detail_back_highlight);
		vRight.setVisibility(View.INVISIBLE);
	}
	/**
	 * Radio ids in page order: index 0 is the activities tab, index 1 the family tab.
	 */
	ArrayList<Integer> ids = new ArrayList<Integer>(); 
	private void init() {
		ids.add(R.id.huodong);
		ids.add(R.id.qingzi);
		
		sg.setTintColor(getResources().getColor(R.color.pink_1));
		// Checking a tab moves the pager; setView moves the tab back when the page changes, so
		// checking an already-checked tab leads to no further page change.
		sg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==ids.get(0)){
					viewpager_fun.setCurrentItem(0);
				}else if(checkedId==ids.get(1)){
					viewpager_fun.setCurrentItem(1);
				}
			};
		});
		fragments = new ArrayList<Fragment>();
		// The single-page modes hold only their own page.
		if (visibilityFlag != 1)
			fragments.add(new FunFragment());
		if (visibilityFlag != 0)
			fragments.add(new QingziFragment());
		adapter = new FragmentPagerAdapter(getChildFragmentManager()){
			@Override
			public int getCount() {
				return fragments.size();
			}
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		viewpager_fun.setAdapter(adapter );
		// A limit of 3 is above the page count, so both pages stay alive when off screen.
		viewpager_fun.setOffscreenPageLimit(3);
		viewpager_fun.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			long time = 0 ;
			@Override
			public void onPageSelected(int arg0) {
				long timenow = System.currentTimeMillis();
				if (timenow - time > 1000) {
					time = timenow;
				}
				setView(arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		// Checking the first tab fires the listener above, which puts the pager on page 0.
		initHeader();
	}
	/**
	 * Any page other than 0 is treated as the family tab, which has no right-hand header button.
	 */
	private void setView(int arg0) {
		switch (arg0) {
		case 0:
			sg.check(ids.get(0));
			vRight.setVisibility(View.VISIBLE);
			break;
		default:
			sg.check(ids.get(1));
			vRight.setVisibility(View.GONE);
			break;
		}
	}
	private void initHeader() {
		sg.check(ids.get(0));
	}
	@OnClick(R.id.rl_rili)
	public void onRiliClicked(View view){
		// The picker range runs from now to 180 days ahead: 180 * 24 * 60 * 60 * 1000 =
		// 15,552,000,000 ms. The long literals keep this from overflowing int arithmetic.
		long time = System.currentTimeMillis();
		Intent intent = new Intent(getActivity(), SelectCalendarActivity.class);
		intent.putExtra("begin", time);
		intent.putExtra("end", time + 180L * 24L * 60L * 60L * 1000L);
		intent.putExtra("canSelected", (long[])null);
		intent.putExtra("selected", oldLong==0 ? System.currentTimeMillis():oldLong);
		// 1357 is the request code that onActivityResult checks for.
		startActivityForResult(intent, 1357);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1357 ){
			if (resultCode == Activity.RESULT_OK) {
				// A missing extra gives 0, which FunSaleFragment treats as no date.
				orderInfo = data.getLongExtra("order_day", 0);
				setRet(orderInfo);
			}
		}
	}
	Calendar c;
	/**
	 * Static so FunSaleFragment can read the selected day; 0 means no date is selected.
	 */
	public static long oldLong;
	long orderInfo;
	
	/**
	 * Keeps the chosen day for later list requests and opens the dated list for it.
	 */
	private void setRet(long o) {
		oldLong = o;
		FunHomeDateActivity.show(getActivity(), 0, true, oldLong);
	}
	/**
	 * 0 (all activities) shows the activities page; 1 (free) and 2 (sale) open their lists.
	 */
	public void onEventMainThread(Event.FunChangedEvent event) {
		sg.check(ids.get(0));
		if (event.str > 0)
			FunFreeActivity.show(getActivity(), event.str);
	}
	/**
	 * Only users who are not registered see the coupon login prompt.
	 */
	public void onEventMainThread(Event.PopCouponUnlogEvent event) {
		if(MyApplication.context().isRegistered())
			return;
		showUnlog();
	}

	private void showUnlog() {
		final View view = View.inflate(getActivity(), R.layout.coupon_pop_logout, null);
		ImageView vShut = (ImageView) view.findViewById(R.id.iv_coupon_shut);
		View vLogin = view.findViewById(R.id.rl_coupon_login);
		 
		
		// The dialog cannot be cancelled, so only the close icon or the login button dismisses it.
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
    	dialog.setCancelable(false);
    	dialog.show();
   		// The custom layout replaces the dialog's content after show().
   		dialog.setContentView(view);
		vShut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		vLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginHomeActivity.show(getActivity());
				dialog.dismiss();
			}
		});
		
		pop = false;	
}
	@Override
	public void onResume() {
		// Clears the shared date each time the fragment resumes, so later FunSaleFragment requests
		// run without a date until a new day is picked.
		oldLong = 0;
		super.onResume();
	}
	@OnClick(R.id.search_iv)
	public void onSearchClicked(View view) {
		// In the single-page modes this button acts as back instead of search.
		if(visibilityFlag != -1){
			super.onBackClicked(view);
			return ;
		}
		if (huodong.isChecked()) {
			SearchFunActivity.show(getActivity());
		}else if(qingzi.isChecked()){
			SearchQinziActivity.show(getActivity());
		}
	}

	/**
	 * Only 0 and 1 change the mode; any other value keeps the current one (-1 by default). Returns
	 * this so the call can be chained after construction.
	 */
	public FunHomeFragment set(int flag) {
		switch (flag) {
		case 0:
			visibilityFlag = 0;
			break;
		case 1:
			visibilityFlag = 1;
			break;
		default:
			break;
		}
		return this;
	}
}

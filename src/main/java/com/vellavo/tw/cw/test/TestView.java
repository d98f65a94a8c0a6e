/*
 * Hosts a fragment that shows one date and lets the user pick another in CalendarSelectorActivity.
 * The activity adds the fragment only when there is no saved state, so restoring state does not
 * add a second copy. The fragment's onCreateView injects its views, sets the shared static
 * orderTime to the current time if it is still zero, and formats it into dateBack. Tapping the
 * date starts the selector with the last picked day. onActivityResult parses the returned string
 * into the Calendar c and rewrites the label. The refresh and load callbacks do nothing.
 */
package com.vellavo.tw.cw.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import myutil.com.baoyz.widget.PullRefreshLayout;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.calendarselector.lib.CalendarSelectorActivity;
import com.vellavo.tw.calendarselector.lib.DateTimeUtils;

import java.util.Calendar;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import myutil.util.view.RefreshLayoutT;

public class TestView extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		if (savedInstanceState == null) {
			setSingleFragment(new TestViewFragment());
		}
	}

	/**
	 * Starts TestView from any Context without extras.
	 */
	public static void show(Context context){
		Intent itt = new Intent(context, TestView.class);
		context.startActivity(itt);
	}
	

	public static class TestViewFragment extends FragmentBase implements
	PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener{

		/**
		 * Holds the last "year#month#day" string from the selector. It is null until a day is
		 * picked, and is then sent back as order_day so the selector receives the previous choice.
		 */
		String orderInfo = null;

		
		@ViewInject(id = R.id.tv_goumai_date, click = "onDateClicked")
		TextView dateBack;
		@ViewInject(id = R.id.navbarLeftImageView, click = "onBackClicked")
		ImageView btnBack;
		@ViewInject(id = R.id.tv_right, click = "onFilterClicked")
		ImageView vRight;

		Calendar c;
		/**
		 * Static, so the first value set persists across fragment instances. Zero means it has not
		 * been initialised yet.
		 */
		static long orderTime = 0;


		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setRootView(R.layout.huodong_goumai_fragment);
			// Injection must follow setRootView so the annotated fields and their click handlers
			// are bound before dateBack is used.
			FinalActivity.initInjectedView(this, rootView);
			if(orderTime == 0){
				orderTime = Calendar.getInstance().getTimeInMillis();
			}
			// The label shows orderTime, not any earlier picked date, because orderInfo starts
			// null in each new fragment.
			dateBack.setText(DateTimeUtils.getStringOfDate(orderTime, ("y-m-d    D") ));
			return rootView;

		}

		@Override
		public void onBackClicked(View v) {
			super.onBackClicked(v);
		}

		@Override
		public void onLoad() {

		}

		@Override
		public void onRefresh() {

		}


		public void onDateClicked(View view){
			Intent itt = new Intent(getActivity(), CalendarSelectorActivity.class);
			// The request code 0 is not checked again in onActivityResult, which handles any OK
			// result.
			itt.putExtra("days_of_select", 180);
			itt.putExtra("order_day", orderInfo != null? orderInfo : null );
			startActivityForResult(itt, 0);
		}

		@Override
		public void onActivityResult(int reqCode, int resultCode, Intent data) {
			super.onActivityResult(reqCode, resultCode, data);
			// A cancelled result leaves orderInfo and the label unchanged.
			if(resultCode == Activity.RESULT_OK){
				// selected day comes back as "year#month#day"
				orderInfo = data.getStringExtra("order_day");
				String [] info = orderInfo.split("#");
				if(c == null){
					c = Calendar.getInstance();
				}
				// The month in the string is 1-based but Calendar months are 0-based, so a month
				// field of 3 is stored as 2. set changes only year, month and day, so c keeps its
				// time of day.
				c.set( Integer.valueOf(info[0]), Integer.valueOf(info[1]) - 1, Integer.valueOf(info[2]) );
				dateBack.setText(DateTimeUtils.getStringOfDate( c,  ("y-m-d    D")));
			}
		}
	}

}

/*
 * Shows a paged, pull-to-refresh list of Fuwu entries for one category tag, opened through show()
 * with the tag and optionally a center point and address. The activity only hosts
 * GrowFenleiListFragment, which reads the intent extras and requests pages through
 * MyProtocol.startGetFuwulist. It appends each page to the fuwus list, which the FuwuAdapter reads
 * through getFuwus. Coordinates come from the intent when given, otherwise from the first BaiduLoc
 * fix. A filter popup changes mSortby and re-requests from the first page, and refresh, load-more
 * and change events all funnel into startGet.
 */
package com.vellavo.tw.ui.grow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Fuwu;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.adapter.FuwuAdapter;
import com.vellavo.tw.ui.fuwu.FuwuDetailActivity;
import com.vellavo.tw.view.HorizontalListView;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.baidu.BaiduLoc;
import renneren.com.o2o.base.Rpc;

public class GrowFenleiListActivity_4 extends ActivityBase {
	
	/**
	 * Passes only the category tag, so the fragment reads lat and lng as 0 and falls back to the
	 * device location.
	 */
	public static void show(Context context, String gtag) {
		Intent i = new Intent(context, GrowFenleiListActivity_4.class);
		i.putExtra("gtag", gtag);
		context.startActivity(i);
	}
	/**
	 * Passing an address makes the fragment start sorted by distance, and a nonzero lat makes
	 * these coordinates the search center instead of the device location.
	 */
	public static void show(Context context, String gtag, double lat, double lng, String address) {
		Intent i = new Intent(context, GrowFenleiListActivity_4.class);
		i.putExtra("gtag", gtag);
		i.putExtra("lat", lat);
		i.putExtra("lng", lng);
		i.putExtra("address", address);
		context.startActivity(i);
	}
	
	/**
	 * Returns a fixed title for each known tag and a default title for any other value; gtag must
	 * be non-null because equals is called on it.
	 */
	public static  String getGtagTitle(String gtag){
		if(gtag.equals("gtag_youle")) return "游乐早教";
		if(gtag.equals("gtag_canyin")) return "童趣食宿";
		if(gtag.equals("gtag_xingqu")) return "兴趣爱好";
		if(gtag.equals("gtag_yanchu")) return "演出展览";
		if(gtag.equals("gtag_zhishi")) return "知识阅读";
		if(gtag.equals("gtag_ziran")) return "景点郊游";
		return "出发";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentViewDefault();
		// A non-null savedInstanceState means the activity is being recreated, so no new fragment
		// is set here.
		if (null == savedInstanceState) {
			setSingleFragment(new GrowFenleiListFragment());
		}
	}
	
	/**
	 * Owns the list, its adapter, the paging state, the sort key and the locator for one category
	 * screen.
	 */
	public static class GrowFenleiListFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener{
		static String HEADERNAME = "全部";
		
		@ViewInject(id = R.id.hlvHeader_2) HorizontalListView hlvHeader_2;
		@ViewInject(id = R.id.listView) ListView listView;
		@ViewInject(id = R.id.flHeader) FrameLayout flHeader;
		@ViewInject(id = R.id.swipe_container) private RefreshLayout_ListView swipe_container;
		@ViewInject(click = "onBackClicked", id = R.id.btnBack) ImageView btnBack;
		@ViewInject(click = "onFilterClicked", id = R.id.vRight) ImageView vRight;
		@ViewInject(id = R.id.lvFenlei_3) ListView lvFenlei_3;
		@ViewInject(click = "onTitleClicked", id = R.id.tvShowAge)  TextView tvShowAge;
		@ViewInject(id = R.id.vBlank) View vBlank;
		@ViewInject(id = R.id.rlFenlei_3) RelativeLayout rlFenlei_3;
		
		FuwuAdapter adapter;
		/**
		 * The adapter reads this list through getFuwus, so each change is followed by
		 * notifyDataSetChanged.
		 */
		ArrayList<Fuwu> fuwus = new ArrayList<Fuwu>();
		/**
		 * Paging state from the last non-empty response, fed to computeRequestPageIndex; it stays
		 * null until a page with items arrives.
		 */
		Rpc.Pager pager;
		String gtag = null;
		String address = null;
		/**
		 * Search center from the intent; a latitude of 0 means none was given.
		 */
		double center_lat;
		double center_lng;
		/**
		 * Sort key sent with every request; null unless an address was passed or a popup option
		 * was chosen, and empty after the default option.
		 */
		String mSortby;
		BaiduLoc loc = new BaiduLoc();
		BDLocation location;
		String mtag;
		private PopupWindow popTipWindow;
		private View popTipView;
		TextView textViewAddress;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			setRootView(R.layout.grow_fenlei_3_fragment);

			// A missing extra reads as 0, which startGet treats as "no center given".
			center_lat = getActivity().getIntent().getDoubleExtra("lat", 0);
			center_lng = getActivity().getIntent().getDoubleExtra("lng", 0);
			address = getActivity().getIntent().getStringExtra("address");
			this.gtag = getActivity().getIntent().getStringExtra("gtag");
			
			// An explicit address implies a chosen point, so results start sorted by distance.
			if(address != null){
				this.mSortby = "distance";
			}
			
			// Binds the @ViewInject fields and their click handlers; every injected view used
			// below depends on this running first.
			FinalActivity.initInjectedView(this, rootView);
			View head = View.inflate(getActivity(), R.layout.grow_fenlei_3_list_header, null);
			textViewAddress = (TextView) head.findViewById(R.id.textViewAddress);
			textViewAddress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.requestFocus();
				}
			});
			head.findViewById(R.id.tvText).setVisibility(View.GONE);
			// Added as non-selectable, but it still counts in getHeaderViewsCount, which the item
			// click handler subtracts.
			listView.addHeaderView(head, null, false);
			
			// A missing "gtag" extra throws here.
			tvShowAge.setText(getGtagTitle(this.gtag));
			swipe_container.setListView(listView);
			
			initPopup();
			if (gtag != null) {
				// mtag is the tag that refresh, load-more and the popup options pass on to every
				// later request.
				mtag = gtag;
			}
			// No location fix exists yet, so this first request uses the intent center or 0,0.
			startGet(Rpc.RequestMode.Refresh,mtag);
			init();
			
			// Takes a single fix: the adapter gets it as its distance center, the header shows the
			// passed address or else the fix's address, and the locator is then stopped.
			loc.start(getActivity(), new BaiduLoc.BaiduLocListener() {
				@Override
				public void onBaiduLocation(BDLocation location) {
					GrowFenleiListFragment.this.location = location;
					adapter.center = GrowFenleiListFragment.this.location;
					if(address != null){
						textViewAddress.setText(address);
					}else{
						textViewAddress.setText(location.getAddrStr());
					}
					loc.stop();
				}
			});
			
			flHeader.setVisibility(View.GONE);
			return rootView;
		}
		
		
		@SuppressWarnings("deprecation")
		private void initPopup() {
			popTipView = View.inflate(getActivity(), R.layout.filter_popup, null);
			// The last argument makes the popup focusable, so it takes touches and key events
			// while shown.
			popTipWindow = new PopupWindow(popTipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			
			TextView fitler_tuijian_tv = (TextView)popTipView.findViewById(R.id.fitler_tuijian_tv);
			// Each popup option follows the same pattern: set mSortby, dismiss, show the refresh
			// spinner, request the first page again and scroll back to the top.
			fitler_tuijian_tv.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSortby = "priority" ;
					popTipWindow.dismiss();
					
					swipe_container.setRefreshing(true);
					startGet(Rpc.RequestMode.Refresh,mtag);
					listView.setSelection(0);
				}
			});
			
			TextView fitler_juli_tv = (TextView)popTipView.findViewById(R.id.fitler_juli_tv);
			fitler_juli_tv.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSortby =  "distance";
					swipe_container.setRefreshing(true);
					popTipWindow.dismiss();
					startGet(Rpc.RequestMode.Refresh,mtag);
					listView.setSelection(0);
				}
			});
		
			TextView fitler_chengzhang_tv = (TextView)popTipView.findViewById(R.id.fitler_chengzhang_tv);
			fitler_chengzhang_tv.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSortby =  "gv_sum";
					swipe_container.setRefreshing(true);
					popTipWindow.dismiss();
					startGet(Rpc.RequestMode.Refresh,mtag);
					listView.setSelection(0);
				}
			});
			
			TextView fitler_default_tv = (TextView)popTipView.findViewById(R.id.fitler_default_tv);
			fitler_default_tv.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSortby = "";
					swipe_container.setRefreshing(true);
					popTipWindow.dismiss();
					startGet(Rpc.RequestMode.Refresh,mtag);
					listView.setSelection(0);
				}
			});
		}
		
		void init()
		{
			// getFuwus is overridden so the adapter always reads this fragment's live list rather
			// than holding its own.
			adapter = new FuwuAdapter(){
				@Override
				public ArrayList<Fuwu> getFuwus() {
					return fuwus;
				}
			};
			adapter.context = getActivity();
			adapter.rpc = this.rpc;
			// The adapter also gets the intent center; the device fix is handed over later as
			// adapter.center.
			adapter.mlat = center_lat;
			adapter.mlng = center_lng;
			
			swipe_container.setOnRefreshListener(this);
			swipe_container.setOnLoadListener(this);
			swipe_container.addFooter();
			
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions include the header row: with one header, a tap on position 3 opens
					// fuwus index 2.
					Fuwu fuwu = GrowFenleiListFragment.this.fuwus.get(position - listView.getHeaderViewsCount());
					FuwuDetailActivity.show(getActivity(), fuwu.id);
				}
			});
		}
		
		void startGet( Rpc.RequestMode refreshmode,String mtag) {
			// Refresh and LoadMore give different page indexes from the same pager, so LoadMore
			// relies on the pager saved from the last non-empty page.
			int requestPageIndex = this.computeRequestPageIndex(refreshmode, this.pager);
			// Sends kid id 0 when no user is logged in.
			long kidId = (accountuser() == null? 0 : accountuser().getAnyKidId());
			
			double lat = 0;
			double lng = 0;	
			
			// Only the latitude is tested: a center of lat 0 from the intent falls through to the
			// device fix, and with no fix both coordinates stay 0.
			if (this.center_lat != 0)
			{
				lat = this.center_lat;
				lng = this.center_lng;
			}
			else if (loc != null && this.location != null)
			{
				lat = this.location.getLatitude();
				lng = this.location.getLongitude();
			}
			
			// Saves the tag so later refresh and load-more calls repeat the same category.
			this.mtag = mtag;
			this.showWaiting();
			
			MyProtocol.startGetFuwulist(getActivity(), rpc, kidId, mtag, null, mSortby, lat,lng, requestPageIndex,null,
					new MyProtocol.GetFuwuListRpcResultListener() {
				@Override
				public void onRpcResult(Rpc.RpcResult result, ArrayList<Fuwu> newFuwus, Rpc.Pager pager) {
					// The spinner and waiting indicator are cleared before anything else, so they
					// also stop on failure.
					swipe_container.stopRefreshingLoading();
					hideWaiting();
					
					if (result.isSucceed() == false) {
						showError(result);
						return;
					}
					
					// A refresh clears the list before the null and empty checks, so a refresh
					// that returns no entries leaves the list empty.
					if (refreshmode == Rpc.RequestMode.Refresh)
					{
						fuwus.clear();
						adapter.notifyDataSetChanged();
					}
					
					if (newFuwus == null) {
						return ;
					}
					// An empty page marks all items as loaded and leaves the pager unchanged.
					if (newFuwus.size() == 0) {
						swipe_container.completeLoadAll();
						
					} else {
						GrowFenleiListFragment.this.pager = pager;
						fuwus.addAll(newFuwus);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
		
		@Override
		public void onDestroyView() {
			// Stops location updates when the view goes away; startGet then finds loc null and
			// uses only the intent center.
			if (loc != null) {
				loc.stop();
				loc = null;
			}
			super.onDestroyView();
		}
		
		@Override
		public void onRefresh() {
			startGet(Rpc.RequestMode.Refresh,mtag);
		}
		@Override
		public void onLoad() {
			startGet(Rpc.RequestMode.LoadMore,mtag);
		}
		
		@Override
		public void onBackClicked(View view) {
			super.onBackClicked(view);
		}
		
		public void onFilterClicked(View v) {
			// An empty BitmapDrawable gives the popup a background, which older Android versions
			// need before a touch outside will dismiss it.
			popTipWindow.setBackgroundDrawable(new BitmapDrawable());
			popTipWindow.setOutsideTouchable(true);
			popTipWindow.showAsDropDown(vRight,0,0);
		}

		public void onTitleClicked(View view) {
			setListSelect(0);
		}
		
		private void setListSelect(int i) {
			// smoothScrollToPosition exists only from API level 8 (FROYO); older devices jump
			// straight to the row.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
				listView.smoothScrollToPosition(i);
			} else {
				listView.setSelection(i);
			}
		}


		/**
		 * Reloads the first page when a detail or the account changes elsewhere, keeping the
		 * current tag and sort.
		 */
		public void onEventMainThread(Event.DetailQuguoChangedEvent event) {
			onRefresh();
		}
		
		public void onEventMainThread(Event.AccountChangedEvent event) {
			onRefresh();
		}
	}
}

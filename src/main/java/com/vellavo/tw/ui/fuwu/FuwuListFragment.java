/*
 * Shows a paged, pull-to-refresh list of Fuwu items, filtered by the gtag and gv intent extras,
 * under a header that shows the address passed in. Every load goes through startGet. It takes a
 * page index from the request mode and pager, a position from the intent center or the latest
 * location event, and the current sort key, then fills the shared fuwus list that the adapter
 * reads. A pull-down, a sort choice, a filter event or a location event reloads from page one,
 * while reaching the footer asks for the next page.
 */
package com.vellavo.tw.ui.fuwu;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.Fuwu;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.adapter.FuwuAdapter;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.baidu.BaiduLoc;
import renneren.com.o2o.base.Rpc;

public class FuwuListFragment extends FragmentBase implements 
PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener{

	
	 /**
	  * The adapter reads its rows straight from fuwus through the overridden getFuwus, so every
	  * change to that list must be followed by notifyDataSetChanged.
	  */
	 FuwuAdapter adapter;
   	/**
   	 * Holds the paging state from the last non-empty response; it is null before the first load
   	 * and after an empty refresh, which makes LoadMore stop at once.
   	 */
   	Rpc.Pager pager ;
   	ArrayList<Fuwu> fuwus  = new ArrayList<>();
   	
   	@ViewInject(id = R.id.listView)  ListView listView;
   	TextView textViewAddress;
   	@ViewInject(id = R.id.swipe_container)
	 private RefreshLayout_ListView swipe_container;

	String gtag = null , gv = null;
	
	/**
	 * The map center comes from the intent; 0 is the default when the extra is missing, and
	 * startGet treats 0 as unset.
	 */
	double center_lat , center_lng;
	 @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fuwu_list_fragment);
            gtag = getActivity().getIntent().getStringExtra("gtag");
            gv = getActivity().getIntent().getStringExtra("gv");
            center_lat = getActivity().getIntent().getDoubleExtra("lat", 0);
            center_lng = getActivity().getIntent().getDoubleExtra("lng", 0);
            address = getActivity().getIntent().getStringExtra("address");
            // Binds the @ViewInject fields against rootView, so it must follow setRootView and
            // come before any use of listView or swipe_container below.
            FinalActivity.initInjectedView(FuwuListFragment.this, rootView);
            
          View headerView = View.inflate(getActivity(), R.layout.fuwu_list_header, null);
          textViewAddress = (TextView) headerView.findViewById(R.id.textViewAddress);
          textViewAddress.setText(address);

          // The header is added before init sets the adapter, since older ListView versions reject
          // headers added after setAdapter; passing false keeps the header from being clickable.
          listView.addHeaderView(headerView, null, false);
          swipe_container.setListView(listView);
          initPopup();
          init();
          MyApplication.startLoc(getActivity(), rpc);
            startGet(Rpc.RequestMode.Refresh);
            
            return rootView;
    }
	    
    @Override
    public void onDestroyView() {
    		// Stops the location client before the view goes and nulls it, so startGet no longer
    		// takes the event-location path.
    		if (loc != null) {
    			loc.stop();
    			loc = null;
    		}
    		super.onDestroyView();
    }
    
    
    private PopupWindow popTipWindow;
	private View popTipView;
	private void initPopup() {
		popTipView = View.inflate(getActivity(), R.layout.filter_popup, null);
      popTipWindow = new PopupWindow(popTipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
      TextView fitler_tuijian_tv = (TextView) popTipView.findViewById(R.id.fitler_tuijian_tv);
      fitler_tuijian_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each sort option sets mSortby, shows the refresh spinner and reloads page one;
				// mSortby stays null until an option is picked.
				mSortby = "priority";
				popTipWindow.dismiss();
				swipe_container.setRefreshing(true);
				startGet(Rpc.RequestMode.Refresh);
			}
		});
      TextView fitler_juli_tv = (TextView) popTipView.findViewById(R.id.fitler_juli_tv);
      fitler_juli_tv.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				mSortby = "distance";
 				swipe_container.setRefreshing(true);
 				popTipWindow.dismiss();
 				startGet(Rpc.RequestMode.Refresh);
 			}
 		});
      
      TextView fitler_chengzhang_tv = (TextView) popTipView.findViewById(R.id.fitler_chengzhang_tv);
      fitler_chengzhang_tv.setOnClickListener(new View.OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {
  				mSortby = "gv_sum";
  				swipe_container.setRefreshing(true);
  				popTipWindow.dismiss();
  				startGet(Rpc.RequestMode.Refresh);
  			
  			}
  		});
      
      TextView fitler_default_tv = (TextView) popTipView.findViewById(R.id.fitler_default_tv);
      fitler_default_tv.setOnClickListener(new View.OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {
  				mSortby = "";
  				swipe_container.setRefreshing(true);
  				popTipWindow.dismiss();
  				startGet(Rpc.RequestMode.Refresh);
  				
  			}
  		});
	}

	
    @SuppressWarnings("unused")
	void init(){
    		adapter = new FuwuAdapter (){
				@Override
				public ArrayList<Fuwu> getFuwus() {
					return fuwus;
				}};
			adapter.mlat = center_lat;
			adapter.mlng=  center_lng;
			adapter.context = getActivity();
			adapter.rpc = rpc;
    	   swipe_container.setOnRefreshListener(this);
    	 	swipe_container.setOnLoadListener(this);
    	 	swipe_container.addFooter();
          listView.setAdapter(adapter);
          listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions count the header row, so with one header, position 1 is fuwus
					// index 0.
					Fuwu fuwu = fuwus.get(position - listView.getHeaderViewsCount());
					FuwuDetailActivity.show(getActivity(), fuwu.id);
				}
			});
    }
    
    String mSortby;
    BDLocation location;
   void startGet(Rpc.RequestMode refreshmode){
    		if (refreshmode == Rpc.RequestMode.LoadMore) {
    			// A LoadMore with no pager, or with a pager that has no more pages, marks the
    			// footer as fully loaded and sends no request.
    			if (pager == null || pager.hasMore() == false) {
    				swipe_container.completeLoadAll();
    				return;
    			}
    		}
    		int pi= this.computeRequestPageIndex(refreshmode, pager);
    		 // Without a logged-in account, the kid id sent is 0.
    		 long kid = accountuser() == null ? 0 : accountuser().getAnyKidId();
    		double lat =0;
    		double lng=0;
    		// A non-zero intent latitude wins. Otherwise the last location event is used while loc
    		// exists, and with neither, 0,0 is sent. For example, an intent without a lat extra
    		// plus a location event at 31.2,121.5 sends 31.2,121.5.
    		if (this.center_lat != 0) {
        		 lat =center_lat;
        		 lng= center_lng;
    		}else if (loc != null&& location != null) {
    		  	 lat = location.getLatitude();
    			 lng= location.getLongitude();
    		}
    		 showWaiting();
          MyProtocol.startGetFuwulist(getActivity(), rpc, kid, gtag, gv, this.mSortby, lat, lng,
        		  pi, null,  new MyProtocol.GetFuwuListRpcResultListener() {
					@Override
					public void onRpcResult(Rpc.RpcResult result, ArrayList<Fuwu> fuwus, Rpc.Pager pager) {
						// The spinner and waiting indicator are cleared before the result check,
						// so a failed request does not leave them showing.
						swipe_container.stopRefreshingLoading();
						hideWaiting();
						if (result.isSucceed() == false) {
							FuwuListFragment.this.showError(result);
							return;
						}
						// An empty page leaves both the list and pager as they were on LoadMore;
						// on Refresh it empties the list and clears the pager.
						if (fuwus == null || fuwus.size() == 0) {
							if (refreshmode == Rpc.RequestMode.Refresh) {
								FuwuListFragment.this.pager = null;
								FuwuListFragment.this.fuwus.clear();
								FuwuListFragment.this.adapter.notifyDataSetChanged();
							}
							swipe_container.completeLoadAll();
							return;
						}
						// The response list shadows the field, hence the explicit
						// FuwuListFragment.this.fuwus; Refresh replaces the rows, while LoadMore
						// appends to them.
						FuwuListFragment.this.pager = pager;
						if (refreshmode == Rpc.RequestMode.Refresh) {
							FuwuListFragment.this.fuwus.clear();
							FuwuListFragment.this.adapter.notifyDataSetChanged();
						}
						FuwuListFragment.this.fuwus.addAll(fuwus);
						FuwuListFragment.this.adapter.notifyDataSetChanged();
					} });
    }

	@Override
	public void onRefresh() {
		startGet(Rpc.RequestMode.Refresh);
	}

	@Override
	public void onLoad() {
		this.startGet(Rpc.RequestMode.LoadMore);
	}
	
	String address;
	BaiduLoc loc = new BaiduLoc();
	@Override
	public void onBackClicked(View view) {
		super.onBackClicked(view);
	}
	
	public void onFilterClicked(View view) {
		// The background drawable is what lets an outside touch dismiss the popup on older
		// platform versions.
		popTipWindow.setBackgroundDrawable(new BitmapDrawable());
		popTipWindow.setOutsideTouchable(true);
		// 设置好参数之后再show
		popTipWindow.showAsDropDown(this.navbarRightImageView, 0, 0);
	}
	  public void onTitleClicked(View v){
        setListViewPos(0);
	  }
	@SuppressLint("NewApi") private void setListViewPos(int position){
		// smoothScrollToPosition exists from API 8; older versions jump straight there with
		// setSelection.
		if (Build.VERSION.SDK_INT >= 8) {
			listView.smoothScrollToPosition(position);
		}else {
			listView.setSelection(position);
		}
	}

	/**
	 * A filter change reloads the list from page one.
	 */
	public void onEventMainThread(Event.FilterChangedEvent event){
		FuwuListFragment.this.onRefresh();
	}


	@ViewInject(click="onTitleClicked", id=R.id.fuwulisttitle_tv)  TextView fuwulisttitle_tv;
	@ViewInject(click="onFilterClicked", id=R.id.navbarRightImageView)  ImageView navbarRightImageView;
	@ViewInject(click="onBackClicked", id=R.id.navbarLeftImageView) ImageView navbarLeftImageView;

	public void onEventMainThread(Event.LocationChangedEvent event) {
		// Keeps the fix for later startGet calls and hands it to the adapter, then reloads page
		// one.
		location = event.location;
		adapter.center = event.location;
		FuwuListFragment.this.onRefresh();
	}

	

    
}

/*
 * Shows the grow home screen, a pull-to-refresh list whose visible content is the header built by
 * GrowHomeHeaderHolder. init wires the list and header and issues the first request. startGet
 * calls MyProtocol.startGetGrowHome only for registered users and saves any returned kid into the
 * account. On a refresh it pushes the result into the header. Account, city, grow-value and
 * setting events all call refresh, which requests again in Refresh mode.
 */
package com.vellavo.tw.ui.grow;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.GrowHomeBean;
import com.vellavo.tw.model.GrowHomeHuodong;
import com.vellavo.tw.protocol.MyProtocol;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

public class GrowHomeFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {
	/**
	 * Built once per fragment; init attaches its root view as the list header, and refresh results
	 * are drawn into it.
	 */
	GrowHomeHeaderHolder headerHolder = new GrowHomeHeaderHolder();
	BaseAdapter adapter;
	/**
	 * Rows for the adapter's getView; nothing in this class adds to the list.
	 */
	ArrayList<GrowHomeHuodong> huodongs = new ArrayList<GrowHomeHuodong>();

	@ViewInject(id = R.id.swipe_container) private RefreshLayout_ListView swipe_container;
	@ViewInject(id = R.id.listView) ListView listView;
	@ViewInject(click = "onNavbarLeftButtonClicked", id = R.id.navbarLeftImageView) ImageView navbarLeftImageView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setRootView(R.layout.growhome_fragment);
		FinalActivity.initInjectedView(this, rootView);
		
		swipe_container.setListView(listView);
		init();
		if (!app().isRegistered())
			return rootView;
		
		return rootView;
	}

	void updateUI() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				headerHolder.updateUI(account(), null);
			}
		}, 100);
	}
	
	
	void init()
	{
		// getCount returns 0, so the list asks for no rows and only the header is shown.
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(getActivity(), R.layout.growhome_huodong_cell, null);
					Object r =  new GrowHomeHongdongCellHolder(convertView);
					convertView.setTag(r);
				}
				// Rows are indexed without the header offset because getView receives adapter
				// positions, not list positions.
				GrowHomeHuodong huodong = GrowHomeFragment.this.huodongs.get(position);
				GrowHomeHongdongCellHolder holder = (GrowHomeHongdongCellHolder) convertView.getTag();
				
				holder.setHuodongs(huodong);
				// The last row drops its divider line, since setDivider(null) below removes the
				// list's own dividers.
				if(position == getCount()-1){
					holder.setNoLine();
				}
				return convertView;
			}
		};
		swipe_container.setOnRefreshListener(this);
		swipe_container.setOnLoadListener(this);
		
		// The header must be loaded before addHeaderView, which needs its root view, and it is
		// added before setAdapter.
		headerHolder.load(getActivity());
		listView.addHeaderView(headerHolder.getRootView(), null, false);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		startGet(Rpc.RequestMode.Refresh);
	}

	
	void startGet( Rpc.RequestMode refreshmode) {
		// Unregistered users get no request, so the header keeps whatever load produced.
		if (!app().isRegistered())
			return;
		
		// Expects a logged-in account with a user, since the kid id is read from it without a null
		// check.
		MyProtocol.startGetGrowHome(getActivity(), rpc, account().user.getAnyKidId(), null,
				new MyProtocol.GetGrowHomeRpcResultListener() {
			@Override
			public void onRpcResult(Rpc.RpcResult result, GrowHomeBean growHome) {
				swipe_container.stopRefreshingLoading();
				if (result.isSucceed() == false) {
					showError(result);
					return;
				}
				// A returned kid replaces the account's kid and is saved at once, so later
				// requests use its id.
				if(growHome.kid!=null){
					accountuser().SetAnyKid(growHome.kid);
					account().save(getActivity());
				}
				
				// Only a refresh updates the header; a load-more result is ignored after the kid
				// is saved.
				if (Rpc.RequestMode.Refresh.equals(refreshmode))
					headerHolder.updateUI(account(), growHome);			
			}
		});
	}
	
	@Override
	public void onRefresh() {
		startGet(Rpc.RequestMode.Refresh);
	}
	
	@Override
	public void onLoad() {
		// Load-more asks the server again but does not change the header.
		startGet(Rpc.RequestMode.LoadMore);
	}

	
	public void onNavbarLeftButtonClicked(View view){
		super.onBackClicked(view);
	}
	
    //==============================begin receiving events========================================================	
	public void onEventMainThread(Event.AccountChangedEvent event) { refresh(); }
	public void onEventMainThread(Event.CityChangedEvent event) { refresh(); }
	public void onEventMainThread(Event.GrowValueChangedEvent event) { refresh(); }
	public void onEventMainThread(Event.AccountSettingChangedEvent event) { refresh(); }
	/**
	 * Every listened-for event uses this same refresh path.
	 */
	public void refresh() { this.startGet(Rpc.RequestMode.Refresh); }
    //==============================end receiving events========================================================
}

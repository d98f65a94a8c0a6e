/*
 * A fragment showing a growth-score header above a pull-to-refresh list of activity cells, with a
 * footer that switches the main screen. onCreateView inflates and injects the views, then init
 * wires the adapter, header, footer and listeners and starts the first fetch. startGet asks the
 * server only for registered accounts. On success it replaces huodongs, saves any returned kid
 * into the account, and on Refresh redraws the header. Account, city, grow-value and setting
 * events all funnel into refresh.
 */
package com.vellavo.tw.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.GrowHomeBean;
import com.vellavo.tw.model.GrowHomeHuodong;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.huodong.HuodongDetailActivity;
import com.vellavo.tw.ui.message.MessageListActivity;
import com.vellavo.tw.ui.setting.UserSettingActivity;
import com.vellavo.tw.ui.user.RankingActivity;
import com.vellavo.tw.umeng.UMengUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

public class GrowHomeFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener,
		RefreshLayoutT.OnLoadListener {

	/**
	 * These fields stay null until initInjectedView runs in onCreateView; a click attribute binds
	 * the named public method of this fragment.
	 */
	@ViewInject(id = R.id.swipe_container)
	private RefreshLayout_ListView swipe_container;
	@ViewInject(click = "onNavbarLeftButtonClicked", id = R.id.navbarLeftImageView)
	ImageView navbarLeftImageView;
	@ViewInject(click = "onNavbarRightButtonClicked", id = R.id.navbarRightImageView)
	ImageView navbarRightImageView;
	@ViewInject(id = R.id.listView)
	ListView listView;

	@ViewInject(id=R.id.rlMessage)
	public View rlMessage;
	@ViewInject(id=R.id.tvMessage)
	public TextView tvMessage;
	
	/**
	 * The list behind the adapter, read by getView, getCount and the item click listener; each
	 * successful fetch clears and refills it.
	 */
	ArrayList<GrowHomeHuodong> huodongs = new ArrayList<GrowHomeHuodong>();
	BaseAdapter adapter;
	/**
	 * Created eagerly, but its views exist only after load() runs in init.
	 */
	GrowHomeHeaderHolder headerHolder = new GrowHomeHeaderHolder();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setRootView(R.layout.growhome_fragment);

		// Must follow setRootView, since the ids are looked up inside rootView, and must precede
		// setListView and init, which use the injected fields.
		FinalActivity.initInjectedView(this, rootView);

		swipe_container.setListView(listView);

		init();

		return rootView;
	}

	/**
	 * Redraws only the account-based scores after 100 ms; the null bean leaves the counters and
	 * mBean as they were.
	 */
	void updateUI() {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				headerHolder.updateUI(account(), null);
			}
		}, 100);
	}

	void init() {
		adapter = new BaseAdapter() {

			public View getView(int position, View convertView, ViewGroup parent) {
				// Each cell is inflated once and keeps its holder in the view tag, so recycled
				// views skip the id lookups.
				if (convertView == null) {
					convertView = View.inflate(getActivity(),
							R.layout.growhome_huodong_cell, null);
					GrowHomeHongdongCellHolder holder = new GrowHomeHongdongCellHolder(
							convertView);
					convertView.setTag(holder);
				}
				GrowHomeHuodong u = huodongs.get(position);
				GrowHomeHongdongCellHolder holder = (GrowHomeHongdongCellHolder) convertView
						.getTag();
				holder.setHuodongs(u);
				// The last data row hides its separator line.
				if (position == this.getCount() - 1) {
					holder.setNoLine();
				}
				return convertView;
			}

			// The click listener reads huodongs directly, so these return placeholders.
			public long getItemId(int position) {
				return 0;
			}

			public Object getItem(int position) {
				return null;
			}

			public int getCount() {
				return GrowHomeFragment.this.huodongs.size();
			}
		};

		swipe_container.setOnRefreshListener(this);
		swipe_container.setOnLoadListener(this);

		headerHolder.load(getActivity());
		// Header and footer are added before setAdapter, which older Android versions require. The
		// header is not selectable, so it raises no item clicks.
		listView.addHeaderView(headerHolder.getRootView(), null, false);
		{
			View tmp_footer = View.inflate(getActivity(), R.layout.grow_footer, null);
			tmp_footer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// MainActivity shows its page 1 on CheckChangedEvent.fun, whichever screen hosts
					// this fragment.
					EventBus.getDefault().post(new Event.FunChangedEvent(0));
					EventBus.getDefault().post(Event.CheckChangedEvent.fun);
					MainActivity.show(getActivity());
				}
			});
			listView.addFooterView(tmp_footer);
		}
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count the header rows, so they are offset. With one header, position 1
				// maps to huodongs.get(0).
				GrowHomeHuodong q = huodongs.get(position - listView.getHeaderViewsCount());
				UMengUtil.onEvent(getActivity(), "view_huodong_detail", "from", "grow_home");
				HuodongDetailActivity.show(getActivity(), q.id);
			}
		});

		// The first load uses Refresh so the header is filled as well as the list.
		startGet(Rpc.RequestMode.Refresh);

	}

	/**
	 * Both modes request the same data and replace the list; the mode only decides whether the
	 * header is redrawn. An unregistered account just stops the spinner so it doesn't hang.
	 */
	void startGet(final Rpc.RequestMode refreshmode) {
		if (app().isRegistered()) {
			MyProtocol.startGetGrowHome(getActivity(), rpc, account().user
					.getAnyKidId(), null,
					new MyProtocol.GetGrowHomeRpcResultListener() {
						@Override
						public void onRpcResult(Rpc.RpcResult rr,
								GrowHomeBean bean) {
							// Runs on every result, success or failure, so the refresh and load
							// indicators always end.
							swipe_container.stopRefreshingLoading();
							if (rr.isSucceed()) {
								// Clear before addAll means LoadMore replaces rather than appends.
								// A null bean.huodongs leaves an empty list.
								huodongs.clear();
								if (bean.huodongs != null) {
									huodongs.addAll(bean.huodongs);
								}
								adapter.notifyDataSetChanged();

								if (bean.kid != null && this != null) {
									// The returned kid becomes the account's kid and is persisted
									// at once.
									accountuser().SetAnyKid(bean.kid);
									account().save(getActivity());
								}
								// LoadMore results leave the header untouched.
								if (Rpc.RequestMode.Refresh.equals(refreshmode)) {
									headerHolder.updateUI(account(), bean);
								}
							} else {
								showError(rr);
							}

						}

					});
		} else {
			swipe_container.stopRefreshingLoading();
		}

	}

	public void onRefresh() {
		startGet(Rpc.RequestMode.Refresh);
	}

	public void onLoad() {
		startGet(Rpc.RequestMode.LoadMore);
	}

	public void onNavbarLeftButtonClicked(View v) {
		MessageListActivity.show(getActivity());
	}

	public void onNavbarRightButtonClicked(View v) {
		if (checkRegistered()) {
			UserSettingActivity.show(getActivity());
		}
	}

	/**
	 * EventBus calls these on the main thread for each matching posted event once this object is
	 * registered; every one triggers a full refresh.
	 */
	public void onEventMainThread(Event.AccountChangedEvent ev) {
		this.refresh();
	}

	public void onEventMainThread(Event.CityChangedEvent ev) {
		this.refresh();
	}

	public void onEventMainThread(Event.GrowValueChangedEvent ev) {
		this.refresh();
	}

	public void onEventMainThread(Event.AccountSettingChangedEvent ev) {
		this.refresh();
	}
	
	public void refresh() {
		this.startGet(Rpc.RequestMode.Refresh);
	}
	
	/**
	 * Does nothing until the header holds a bean; then it opens the ranking with "friend" and the
	 * bean's chaoyue value.
	 */
	public void onProtraitClick(View v) {
		if(headerHolder.mBean != null) {
			MyApplication app = MyApplication.app(rootView.getContext());
			RankingActivity.show(rootView.getContext(), app.getAccountKid(),
					"friend", headerHolder.mBean.chaoyue);
		}
	}
	
}

/*
 * Shows the user's coin balance and a paged list of coin records, with a sign-in action. The
 * activity only hosts CoinListFragment, which does the work. updateCoinInfo fills the header
 * (balance, sign-in amounts, which sign-in row is visible), while startGet loads record pages into
 * the shared coins list, replacing it on refresh and appending on load-more. The pager from the
 * last successful response decides whether load-more stays enabled. A successful sign-in prepends
 * the new record, and balance changes are announced with a CoinChangedEvent on the EventBus.
 */
package com.vellavo.tw.ui.coin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Coin;
import com.vellavo.tw.protocol.MyProtocol;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

public class CoinListActivity extends ActivityBase {

	public static void show(Context context) {
		Intent intent = new Intent(context, CoinListActivity.class);
		context.startActivity(intent);
	}

	/**
	 * The flag extra is read by the fragment and changes what onZhuanbiClick does.
	 */
	public static void show(Context context, boolean isFromMain) {
		Intent intent = new Intent(context, CoinListActivity.class);
		intent.putExtra("flag", isFromMain);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		// On recreation the fragment manager restores the existing fragment, so a new one is added
		// only on first creation.
		if (savedInstanceState == null) {
			CoinListFragment fragment = new CoinListFragment();
			setSingleFragment(fragment);
		}

	}

	public static class CoinListFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {
		@ViewInject(click = "onBackClicked", id = R.id.btnBack)
		ImageButton btnBack;
		@ViewInject(id = R.id.swipe_coin_container)
		RefreshLayout_ListView lv_coin_container;
		@ViewInject(id = R.id.lvCoinMingxi)
		ListView listView;
		@ViewInject(click = "onQiandaoClick", id = R.id.tvQiandaoToday)
		RelativeLayout rlQiandaoToday;
		@ViewInject(id = R.id.tvQiandaoTom)
		RelativeLayout rlQiandaoTom;
		@ViewInject(click = "onZhuanbiClick", id = R.id.tvZhuanbi)
		TextView tvZhuanbi;
		@ViewInject(id = R.id.tvLeftBi)
		TextView tvLeftBi;
		@ViewInject(id = R.id.tvQiandaoToday_n)
		TextView tvQiandaoToday;
		@ViewInject(id = R.id.tvQiandaoTom_n)
		TextView tvQiandaoTom;
		BaseAdapter adapter;
		/**
		 * Header state from the last successful info response. count starts at 0, so the first
		 * non-zero balance received also posts a CoinChangedEvent.
		 */
		int count;
		int count_tod;
		int count_tom;
		int can_qd;
		/**
		 * Copied from the "flag" Intent extra. When true, onZhuanbiClick goes back instead of
		 * opening ZhuanbiActivity.
		 */
		boolean flag=false;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setRootView(R.layout.coin_mingxi_fragment);
			flag = getActivity().getIntent().getBooleanExtra("flag", false);
			// Views are injected twice, once from the root layout and once from the header,
			// because the header's views live in a separately inflated layout.
			FinalActivity.initInjectedView(this, rootView);
			lv_coin_container.setListView(listView);
			View headV = getHeaderView(getActivity());
			FinalActivity.initInjectedView(this, headV);
			listView.addHeaderView(headV);
			init();
			// The record list and the header info are requested together, and each call shows the
			// waiting indicator on its own.
			startGet(Rpc.RequestMode.Refresh);

			// 重新获取用户的币数
			updateCoinInfo(getActivity());
			return rootView;
		}

		private void requestRefreshInfo() {
			updateCoinInfo(getActivity());
		}

		private void updateView2() {
			tvLeftBi.setText(count + "");
			tvQiandaoToday.setText(count_tod + "");
			tvQiandaoTom.setText(count_tom + "");
			// can_qd 0 shows the tomorrow row and hides the clickable today row. Any other value
			// shows today and hides tomorrow.
			if (can_qd == 0) {
				rlQiandaoToday.setVisibility(View.GONE);
				rlQiandaoTom.setVisibility(View.VISIBLE);
			} else {
				rlQiandaoToday.setVisibility(View.VISIBLE);
				rlQiandaoTom.setVisibility(View.GONE);
			}
		}

		private View getHeaderView(Context context) {
			View v = View.inflate(context, R.layout.coin_mingxi_listheader, null);

			return v;
		}

		private void updateCoinInfo(final Context context) {
			showWaiting();
			MyProtocol.startGetCoinInfo(context, rpc, null, new MyProtocol.GetCoinInfoRpcResultListener() {

				@Override
				public void onRpcResult(Rpc.RpcResult r, int coin_count, int can_qd, int count_tod, int count_tom) {
					hideWaiting();
					if (r.isSucceed()) {
						// Compares against the previous balance before it is overwritten below, so
						// the event fires only on a change.
						if (count != coin_count) {
							EventBus.getDefault().post(new Event.CoinChangedEvent());
						}
						CoinListFragment.this.count = coin_count;
						// The account's cached balance is updated too, so other code reading it
						// sees the new value.
						account().coin_count = coin_count;
						CoinListFragment.this.can_qd = can_qd;
						CoinListFragment.this.count_tod = count_tod;
						CoinListFragment.this.count_tom = count_tom;
						updateView2();
					} else {
						showError(r);
					}
				}
			});
		}

		ArrayList<Coin> coins = new ArrayList<Coin>();

		void init() {
			adapter = new BaseAdapter() {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Rows are recycled: the holder is created once per inflated row and kept in
					// its tag.
					if (convertView == null) {
						convertView = View.inflate(getActivity(), R.layout.coin_mingxi_listcell, null);
						CoinCellHolder h = new CoinCellHolder(convertView);
						convertView.setTag(h);
					}
					convertView.requestLayout();
					CoinCellHolder h = (CoinCellHolder) convertView.getTag();
					// Positions here start at the first record, because ListView offsets them past
					// the added header view.
					h.setData(coins.get(position));
					// The connector above the first row and the one below the last are hidden.
					// With three records, row 0 hides its top segment, row 2 hides its bottom, and
					// row 1 shows both. A single record hides both.
					if (position == coins.size() - 1) {
						h.setNoLine(h.v_coin_mid_bottom);
					} else {
						h.setLine(h.v_coin_mid_bottom);
					}
					if (position == 0) {
						h.setNoLine(h.v_coin_mid_top);
					} else {
						h.setLine(h.v_coin_mid_top);
					}
					return convertView;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public int getCount() {
					return coins.size();
				}
			};
			lv_coin_container.setOnRefreshListener(this);
			listView.setAdapter(adapter);
		}

		void startGet(final Rpc.RequestMode refreshmode) {
			// Load-more with no pager, or with a pager reporting nothing more, marks the list
			// fully loaded and sends no request.
			if (refreshmode == Rpc.RequestMode.LoadMore) {
				if (pager == null || !pager.hasMore()) {
					lv_coin_container.completeLoadAll();
					return;
				}
			}
			// The page index is derived from the mode and the last pager.
			int index = computeRequestPageIndex(refreshmode, pager);

			showWaiting();
			MyProtocol.startGetCoinList(getActivity(), rpc, index, null, new MyProtocol.GetCoinlistRpcResultListener() {

				@Override
				public void onRpcResult(Rpc.RpcResult result, ArrayList<Coin> coins, Rpc.Pager pager) {
					hideWaiting();
					// Refresh and load indicators stop on failure too, so the list is not left
					// spinning.
					lv_coin_container.stopRefreshingLoading();
					if (result.isSucceed()) {
						if (refreshmode == Rpc.RequestMode.Refresh) {
							// A refresh replaces the list, while load-more keeps existing records
							// and appends.
							CoinListFragment.this.coins.clear();
						}
						CoinListFragment.this.coins.addAll(coins);
						adapter.notifyDataSetChanged();
						CoinListFragment.this.pager = pager;
						updateHasMore();

					} else {
						showError(result);
					}

				}
			});
		}

		void updateHasMore() {
			updateHasMore(false);
		}

		void updateHasMore(boolean reset) {
			if (reset) {
				pager = null;
			}
			// Load-more stays attached only while the server's total exceeds the records held.
			// With a total of 25 and 20 loaded it stays on, and once the next page brings the
			// count to 25 it is detached.
			if (pager == null || pager.totalCount <= coins.size()) {
				lv_coin_container.setHasMore(false);
				lv_coin_container.setOnLoadListener(null);
			} else {
				lv_coin_container.setHasMore(true);
				lv_coin_container.setOnLoadListener(this);
			}
		}

		@Override
		public void onRefresh() {
			startGet(Rpc.RequestMode.Refresh);
		}

		@Override
		public void onLoad() {
			startGet(Rpc.RequestMode.LoadMore);
		}

		@Override
		public void onBackClicked(View v) {
			super.onBackClicked(v);
		}

		Rpc.Pager pager;

		public void onQiandaoClick(View v) {
			// Clicks are disabled while the request runs so the row can't be tapped twice, and
			// only a failed response re-enables it.
			rlQiandaoToday.setClickable(false);
			showWaiting();
			MyProtocol.startQianDao(getActivity(), rpc, null, new MyProtocol.QianDaoRpcResultListener() {

				@Override
				public void onRpcResult(Rpc.RpcResult result, Coin coin) {
					if (result.isSucceed()) {
						hideWaiting();
						if (coin != null) {
							// The new record goes to the top of the list.
							coins.add(0, coin);
						}
						adapter.notifyDataSetChanged();
						EventBus.getDefault().post(new Event.CoinChangedEvent());
					} else {
						rlQiandaoToday.setClickable(true);
						showError(result);
					}
					// Runs on both success and failure, refreshing the balance and can_qd so that
					// updateView2 switches the visible sign-in row.
					requestRefreshInfo();
				}
			});
			
		}

		public void onZhuanbiClick(View v) {
			if (flag) {
				onBackClicked(v);
			} else {
				ZhuanbiActivity.show(getActivity(), true);
			}
		}

	}

}

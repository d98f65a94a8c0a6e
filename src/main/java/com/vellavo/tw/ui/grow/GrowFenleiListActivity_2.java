/*
 * Shows a pullable, pageable list of Fuwu entries for one category tag, with the map position and
 * sort order taken from the launching Intent. The static show methods pack the extras. The
 * fragment reads them in onCreateView and then works in one of two modes. With no "gv" extra it
 * loads a category tree and shows a horizontal category strip with a drop-down sub-category panel.
 * With a "gv" extra it shows a text hint instead. Every reload goes through startGet, which
 * remembers the last tag in mtag so that refresh, load-more, sort changes and events all reuse it.
 */
package com.vellavo.tw.ui.grow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.vellavo.tw.model.Gtag;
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
import renneren.com.o2o.util.StringUtil;

public class GrowFenleiListActivity_2 extends ActivityBase {

	public static void show(Context context, String gtag, String gv,
			double lat, double lng, String mtag) {
		Intent intent = new Intent(context, GrowFenleiListActivity_2.class);
		intent.putExtra("gtag", gtag);
		intent.putExtra("gv", gv);
		intent.putExtra("lat", lat);
		intent.putExtra("lng", lng);
		intent.putExtra("mtag", mtag);
		context.startActivity(intent);
	}

	/**
	 * Unlike the other overload, this puts "address" instead of "mtag", so the fragment reads a
	 * null mtag and starts with distance sorting.
	 */
	public static void show(Context context, String gtag, String gv,
			double lat, double lng, String mtag, String address) {
		Intent intent = new Intent(context, GrowFenleiListActivity_2.class);
		intent.putExtra("gtag", gtag);
		intent.putExtra("gv", gv);
		intent.putExtra("lat", lat);
		intent.putExtra("lng", lng);
		intent.putExtra("address", address);
		context.startActivity(intent);
	}

	/**
	 * gtag must be non-null because equals is called on it; any unknown key falls through to the
	 * default label.
	 */
	public static String getGtagTitle(String gtag) {
		if (gtag.equals("gtag_youle")) {

			return "游乐早教";
		} else if (gtag.equals("gtag_canyin")) {
			return "童趣食宿";
		} else if (gtag.equals("gtag_xingqu")) {

			return "兴趣爱好";
		} else if (gtag.equals("gtag_yanchu")) {
			return "演出展览";
		} else if (gtag.equals("gtag_zhishi")) {
			return "知识阅读";
		} else if (gtag.equals("gtag_ziran")) {
			return "景点郊游";
		}
		return "出发";
	}

	public static String getGvTitle(String gv) {
		// A null check is needed here because the fragment calls this with its gv field, which may
		// be absent from the Intent.
		if (gv == null) {
			return "出发";
		} else if (gv.equals("gv_tineng")) {
			return "体能";
		} else if (gv.equals("gv_aihao")) {
			return "爱好";
		} else if (gv.equals("gv_renzhi")) {
			return "认知";
		} else if (gv.equals("gv_yanjie")) {
			return "眼界";
		} else if (gv.equals("gv_shejiao")) {
			return "社交";
		}
		return "出发";

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentViewDefault(); // 快速创建一个内容为空的Activity

		// The fragment is created only on first creation, so no second fragment is added here when
		// the activity is recreated from saved state.
		if (savedInstanceState == null) {

			// 创建Fragment
			GrowFenleiListFragment fragment = null;
			fragment = new GrowFenleiListFragment();

			setSingleFragment(fragment); // 将Fragment设置到Activity中
		}
	}

	public static class GrowFenleiListFragment extends FragmentBase implements
			PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

		/**
		 * Holds the tag used by the most recent startGet call, which onRefresh, onLoad and the
		 * sort options all reload with.
		 */
		String mtag;
		@ViewInject(id = R.id.listView)
		ListView listView;
		BDLocation location;
		FuwuAdapter adapter;
		@ViewInject(id = R.id.swipe_container)
		private RefreshLayout_ListView swipe_container;
		ArrayList<Fuwu> fuwus = new ArrayList<Fuwu>();
		/**
		 * Sort key sent to the server; it stays null unless an address was passed or a sort option
		 * is picked.
		 */
		String mSortby;

		TextView textViewAddress;

		/**
		 * Paging state from the last successful non-empty response, used by
		 * computeRequestPageIndex for load-more.
		 */
		Rpc.Pager pager;// 分页
		@ViewInject(click = "onBackClicked", id = R.id.btnBack)
		ImageView btnBack;
		@ViewInject(click = "onTitleClicked", id = R.id.tvShowAge)
		TextView tvShowAge;
		private View popTipView;
		private PopupWindow popTipWindow;

		@ViewInject(click = "onFilterClicked", id = R.id.vRight)
		ImageView vRight;
		String gtag = null;
		String gv = null;

		/**
		 * Zero means the Intent gave no centre, and startGet then falls back to the located
		 * position.
		 */
		double center_lat;
		double center_lng;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			super.onCreateView(inflater, container, savedInstanceState);

			setRootView(R.layout.grow_fenlei_3_fragment);

			// Extras must be read before the header text, the title and the first request are set
			// up, because all of them branch on gv and gtag.
			gtag = getActivity().getIntent().getStringExtra("gtag");
			gv = getActivity().getIntent().getStringExtra("gv");

			center_lat = getActivity().getIntent().getDoubleExtra("lat", 0);
			center_lng = getActivity().getIntent().getDoubleExtra("lng", 0);
			mtag = getActivity().getIntent().getStringExtra("mtag");

			// 传入地址时按距离排序
			address = getActivity().getIntent().getStringExtra("address");
			if (address != null)
				mSortby = "distance";

			// Fields marked with ViewInject, including their click handlers, are bound only from
			// this point, so listView and swipe_container are usable only after it.
			FinalActivity.initInjectedView(this, rootView);

			// 列表头部
			View headView = View.inflate(getActivity(),
					R.layout.grow_fenlei_3_list_header, null);
			textViewAddress = (TextView) headView
					.findViewById(R.id.textViewAddress);
			textViewAddress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.requestFocus();
				}
			});
			// 列表头部的文字提示
			tvText = (TextView) headView.findViewById(R.id.tvText);
			if (gv != null)
				tvText.setText(getText());

			// Added as a non-selectable header, so list positions are offset by one when items are
			// looked up in init.
			listView.addHeaderView(headView, null, false);

			if (gv == null)
				tvShowAge.setText(GrowFenleiListActivity_2.getGtagTitle(gtag));
			else
				tvShowAge.setText("出发");

			swipe_container.setListView(listView);

			initPopup();

			// In category mode the tree request and the list request run independently; the strip
			// fills in whenever the tree arrives.
			if (gv == null) {
				// 获取子分类
				startGetFenlei(gtag);
				startGet(Rpc.RequestMode.Refresh);
				mtag = gtag;
			} else {
				startGet(Rpc.RequestMode.Refresh, mtag);
			}

			init();

			// Stores the first fix for distance display in the adapter and for later requests,
			// then stops updates so only one fix is used.
			loc.start(getActivity(), new BaiduLoc.BaiduLocListener() {

				@Override
				public void onBaiduLocation(BDLocation location) {
					GrowFenleiListFragment.this.location = location;
					adapter.center = GrowFenleiListFragment.this.location;

					if (address != null) {
						textViewAddress.setText(address);
					} else
						textViewAddress.setText(GrowFenleiListFragment.this.location
								.getAddrStr());

					loc.stop();
				}
			});

			// Category mode shows the strip and hides the hint; growth-value mode does the
			// opposite.
			if (gv == null) {
				tvText.setVisibility(View.GONE);
				flHeader.setVisibility(View.VISIBLE);
			} else {
				tvText.setVisibility(View.VISIBLE);
				flHeader.setVisibility(View.GONE);
			}

			return rootView;
		}

		// 获取子分类
		private void startGetFenlei(String gtag2) {
			// With no category key there is no tree to load, and the strip stays empty because no
			// header adapter is ever set.
			if (gtag2 == null)
				return;
			showWaiting();
			MyProtocol.startGetGtag(getActivity(), rpc, gtag2, null,
					new MyProtocol.GetGtagsRpcResultListener() {

						@Override
						public void onRpcResult(Rpc.RpcResult result, Gtag gtag) {
							hideWaiting();
							if (result.isSucceed()) {
								// The tree is kept in mData, which both strip adapters and their
								// click handlers read lazily, so it must be set before initHeader.
								mData = gtag;
								initHeader();
							} else {
								showError(result);
							}
						}
					});
		}

		@ViewInject(id = R.id.flHeader)
		FrameLayout flHeader;

		@ViewInject(id = R.id.hlvHeader_2)
		HorizontalListView hlvHeader_2;

		BaseAdapter headerAdapter;
		@ViewInject(id = R.id.rlFenlei_3)
		RelativeLayout rlFenlei_3;
		@ViewInject(id = R.id.lvFenlei_3)
		ListView lvFenlei_3;
		@ViewInject(id = R.id.vBlank)
		View vBlank;

		TextView tvText;

		private CharSequence getText() {

			// The nickname of the account's kid is used when it is non-empty, otherwise a fixed
			// fallback name; the quoted gv label is appended, so gv "gv_tineng" inserts its label
			// in quotes.
			String aText = "下边这些地方可以提升 ";

			String nickName = accountuser() == null ? null : accountuser().getAnyKid().nick_name;
			String aName = "宝宝";
			if (!StringUtil.isEmpty(nickName))
				aName = nickName;
			else
				aName = "宝宝";
			aText += aName;

			aText += " 的";
			// 显示体能认知等等
			aText += ("\"" + getGvTitle(gv) + "\"");
			aText += "哦";
			return aText;
		}

		/**
		 * Each of the four options sets mSortby, closes the popup, shows the refresh spinner,
		 * reloads page one for the current mtag and scrolls to the top; the default option sends
		 * an empty sort key rather than null.
		 */
		private void initPopup() {
			popTipView = View.inflate(getActivity(), R.layout.filter_popup,
					null);
			popTipWindow = new PopupWindow(popTipView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			TextView fitler_tuijian_tv = (TextView) popTipView
					.findViewById(R.id.fitler_tuijian_tv);
			fitler_tuijian_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mSortby = "priority";
					popTipWindow.dismiss();
					swipe_container.setRefreshing(true);
					startGet(Rpc.RequestMode.Refresh, mtag);
					listView.setSelection(0);
				}
			});

			TextView fitler_juli_tv = (TextView) popTipView
					.findViewById(R.id.fitler_juli_tv);
			fitler_juli_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mSortby = "distance";
					swipe_container.setRefreshing(true);
					popTipWindow.dismiss();
					startGet(Rpc.RequestMode.Refresh, mtag);
					listView.setSelection(0);
				}
			});

			TextView fitler_chengzhang_tv = (TextView) popTipView
					.findViewById(R.id.fitler_chengzhang_tv);
			fitler_chengzhang_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mSortby = "gv_sum";
					swipe_container.setRefreshing(true);
					popTipWindow.dismiss();
					startGet(Rpc.RequestMode.Refresh, mtag);
					listView.setSelection(0);
				}
			});

			TextView fitler_default_tv = (TextView) popTipView
					.findViewById(R.id.fitler_default_tv);
			fitler_default_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mSortby = "";
					swipe_container.setRefreshing(true);
					popTipWindow.dismiss();
					startGet(Rpc.RequestMode.Refresh, mtag);
					listView.setSelection(0);
				}
			});
		};

		Gtag mData;

		/**
		 * The strip has one extra leading cell for "all", so getCount is sons.size()+1 and cell n
		 * shows sons[n-1]; with no tree it shows nothing.
		 */
		void initHeader() {
			headerAdapter = new BaseAdapter() {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View cell = View.inflate(getActivity(),
							R.layout.grow_fenlei_3_list_cell, null);

					TextView tvFenleiName = (TextView) cell
							.findViewById(R.id.tvFenleiName_2);
					if (position == 0)
						tvFenleiName.setText(HEADERNAME);
					else
						tvFenleiName.setText(mData.sons.get(position - 1).gname);

					// 高亮当前选中的分类
					if (old_tag == null || old_posi == position) {
						old_tag = cell;
						old_posi = position;
						TextView tvFenleiName1 = (TextView) cell
								.findViewById(R.id.tvFenleiName_2);
						tvFenleiName1.setTextColor(getResources().getColor(
								R.color.new_pink_2));
						View vFenleiName1 = cell
								.findViewById(R.id.vFenleiName_2);
						vFenleiName1.setBackgroundColor(getResources()
								.getColor(R.color.new_pink_2));
					}

					return cell;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public int getCount() {
					if (mData != null && mData.sons != null)
						return mData.sons.size() + 1;

					return 0;
				}
			};
			hlvHeader_2.setAdapter(headerAdapter);

			hlvHeader_2.setOnItemClickListener(headerOnItemClick());

		}

		/**
		 * Shared label for the leading "all" cell in both the strip and the drop-down panel.
		 */
		static String HEADERNAME = "全部";
		View old_tag = null;
		int old_posi;

		private AdapterView.OnItemClickListener headerOnItemClick() {
			return new AdapterView.OnItemClickListener() {
				public void onItemClick(final AdapterView<?> parent, View view,
						final int position, long id) {
					// On the first click nothing is highlighted yet, so the clicked view stands in
					// as the old one and is then immediately re-highlighted.
					if (old_tag == null) {
						old_tag = view;
					}

					TextView tvFenleiName1 = (TextView) old_tag
							.findViewById(R.id.tvFenleiName_2);
					tvFenleiName1.setTextColor(getResources().getColor(
							R.color.new_gray_3));
					View vFenleiName1 = old_tag
							.findViewById(R.id.vFenleiName_2);
					vFenleiName1.setBackgroundColor(getResources().getColor(
							R.color.gray_6));
					{
						TextView tvFenleiName2 = (TextView) view
								.findViewById(R.id.tvFenleiName_2);
						tvFenleiName2.setTextColor(getResources().getColor(
								R.color.new_pink_2));
						View vFenleiName3 = view
								.findViewById(R.id.vFenleiName_2);
						vFenleiName3.setBackgroundColor(getResources()
								.getColor(R.color.new_pink_2));
					}
					old_tag = view;
					old_posi = position;
					// Tapping the blank area outside the panel closes it and reloads the whole
					// top-level category, not the branch that was opened.
					vBlank.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startGet(Rpc.RequestMode.Refresh, mData.gtag);
							rlFenlei_3.setVisibility(View.INVISIBLE);
							listView.setSelection(0);
						}
					});

					// "All" in the strip reloads the top-level tag without opening a panel.
					if (position == 0) {
						rlFenlei_3.setVisibility(View.INVISIBLE);
						startGet(Rpc.RequestMode.Refresh, mData.gtag);
						return;
					}

					// Strip positions are shifted by the "all" cell: clicking strip position 2
					// opens the panel for sons[1].
					final int this_position = position - 1;

					{
						// The panel adapter also puts "all" first, so with this_position 1, panel
						// row 0 means sons[1] itself and row 3 means sons[1].sons[2].
						lvFenlei_3.setAdapter(new BaseAdapter() {
							@Override
							public View getView(int position, View convertView,
									ViewGroup parent) {
								View cell = View
										.inflate(
												getActivity(),
												R.layout.grow_fenlei_3_list_cell_blank,
												null);

								TextView tvFenleiName = (TextView) cell
										.findViewById(R.id.tvCellBlank);
								if (position == 0)
									tvFenleiName.setText(HEADERNAME);
								else {
									tvFenleiName.setText(mData.sons
											.get(this_position).sons
											.get(position - 1).gname);
								}
								return cell;
							}

							@Override
							public long getItemId(int position) {
								return position;
							}

							@Override
							public Object getItem(int position) {
								return null;
							}

							@Override
							public int getCount() {
								// The list count is 0 when the chosen branch has no children; the
								// "all" row is then not shown either.
								if (mData.sons.get(this_position) != null
										&& mData.sons.get(this_position).sons != null)
									return mData.sons.get(this_position).sons
											.size() + 1;
								return 0;
							}

						});
					}
					rlFenlei_3.setVisibility(View.VISIBLE);
					lvFenlei_3.setDivider(new ColorDrawable(0xffcac8c8));
					lvFenlei_3.setDividerHeight(2);
					lvFenlei_3
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// Row 0 loads the second-level tag; any other row loads the
									// matching third-level tag. The panel is hidden and the list
									// scrolls back to the top afterwards.
									if (position == 0)
										startGet(Rpc.RequestMode.Refresh,
												mData.sons.get(this_position).gtag);
									else
										startGet(
												Rpc.RequestMode.Refresh,
												mData.sons.get(this_position).sons
														.get(position - 1).gtag);

									rlFenlei_3.setVisibility(View.INVISIBLE);
									listView.setSelection(0);
								}
							});
				}
			};
		}

		void init() {
			// The adapter reads the fragment's own list, so startGet only needs to clear or append
			// and then notify.
			adapter = new FuwuAdapter() {
				@Override
				public ArrayList<Fuwu> getFuwus() {
					return fuwus;
				}
			};
			adapter.context = getActivity();
			adapter.rpc = rpc;
			adapter.mlat = center_lat;
			adapter.mlng = center_lng;

			swipe_container.setOnRefreshListener(this);
			swipe_container.setOnLoadListener(this);

			// The footer is added before setAdapter, with the header already in place from
			// onCreateView.
			swipe_container.addFooter();

			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The header count is subtracted, so with one header, row 1 opens fuwus[0].
					Fuwu fuwu = fuwus.get(position - listView.getHeaderViewsCount());
					FuwuDetailActivity.show(getActivity(), fuwu.id);
				}
			});
		}

		/**
		 * Used only for the initial category-mode load, with the launch tag.
		 */
		void startGet(Rpc.RequestMode refreshmode) {
			startGet(refreshmode, gtag);
		}

		void startGet(Rpc.RequestMode refreshmode, String mtag) {
			final Rpc.RequestMode mode = refreshmode;
			int page = computeRequestPageIndex(mode, pager);
			// 0 is sent as the kid id when no account is signed in.
			long kidId = accountuser() == null ? 0 : accountuser().getAnyKidId();

			double lat = 0;
			double lng = 0;
			// Intent coordinates take priority; otherwise the located position is used; with
			// neither, the request goes out with 0,0, for example when no fix has arrived yet.
			if (center_lat != 0) {
				lat = center_lat;
				lng = center_lng;
			} else if (loc != null && location != null) {
				lat = location.getLatitude();
				lng = location.getLongitude();
			}
			// Recording the tag here makes later pull-to-refresh and load-more stay on whatever
			// category the user last chose.
			this.mtag = mtag;
			showWaiting();
			MyProtocol.startGetFuwulist(getActivity(), rpc, kidId, mtag, gv,
					mSortby, lat, lng, page, null,
					new MyProtocol.GetFuwuListRpcResultListener() {
						@Override
						public void onRpcResult(Rpc.RpcResult result,
								ArrayList<Fuwu> fuwus,
								Rpc.Pager pager) {
							swipe_container.stopRefreshingLoading();

							hideWaiting();

							if (result.isSucceed()) {
								// A refresh empties the list even if the response has no items, so
								// a refresh that returns an empty batch leaves the list empty and
								// marks loading complete.
								if (mode == Rpc.RequestMode.Refresh) {
									GrowFenleiListFragment.this.fuwus.clear();

									adapter.notifyDataSetChanged();
								}

								if (fuwus != null) {
									if (fuwus.size() == 0)
										swipe_container.completeLoadAll();
									else {
										// The pager advances only when items arrive, so an empty
										// page does not move the page index.
										GrowFenleiListFragment.this.pager = pager;
										GrowFenleiListFragment.this.fuwus.addAll(fuwus);
										adapter.notifyDataSetChanged();
									}
								}
							} else {
								showError(result);
							}
						}
					});
		}

		BaiduLoc loc = new BaiduLoc();

		@Override
		public void onDestroyView() {
			// Setting loc to null also stops startGet from reading the stored location after the
			// view is gone.
			if (loc != null) {
				loc.stop();
				loc = null;
			}
			super.onDestroyView();
		}

		@Override
		public void onRefresh() {
			startGet(Rpc.RequestMode.Refresh, mtag);
		}

		@Override
		public void onLoad() {
			startGet(Rpc.RequestMode.LoadMore, mtag);
		}

		String address = null;

		@Override
		public void onBackClicked(View view) {
			super.onBackClicked(view);
		}

		public void onFilterClicked(View view) {
			// A background drawable is set together with outside-touchable so that touches outside
			// the popup dismiss it.
			popTipWindow.setBackgroundDrawable(new BitmapDrawable());
			popTipWindow.setOutsideTouchable(true);
			popTipWindow.showAsDropDown(vRight, 0, 0);
		}

		public void onTitleClicked(View view) {
			setListSelect(0);
		}

		private void setListSelect(int selection) {
			// Smooth scrolling is available from API level 8; older devices jump to the position
			// instead.
			if (Build.VERSION.SDK_INT >= 8)
				listView.smoothScrollToPosition(selection);
			else
				listView.setSelection(selection);
		}

		/**
		 * When the event arrives, the current tag is reloaded from the first page.
		 */
		public void onEventMainThread(Event.DetailQuguoChangedEvent e) {
			onRefresh();
		}
	}
}

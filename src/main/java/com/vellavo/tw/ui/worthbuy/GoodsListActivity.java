/*
 * Hosts a single GoodsHomeFragment that lists goods under five tabs, with pull-to-refresh and
 * paged loading. Four static lists share one tab index from 0 to 4: labels in strs, tab text and
 * underline view ids in arr_tv and arr_v, and source keys in froms. Each tab's rows and pager are
 * cached in map_goods and map_pager under its label, and loaded flags which tabs were fetched
 * since the last refresh. setChecked switches the goodses reference that the adapter reads, and
 * startGet fills the cache of the tab that sent the request, updating the screen only while that
 * tab is still selected. Content-change events and pull-to-refresh call refresh, which reloads the
 * current tab and marks every other tab for reload.
 */
package com.vellavo.tw.ui.worthbuy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Goods;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.search.SearchWorthbuyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import renneren.com.o2o.base.Rpc;

public class GoodsListActivity extends ActivityBase {

    public static void show(Context context) {
        Intent intent = new Intent(context, GoodsListActivity.class);
        context.startActivity(intent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		// The fragment is created only on a fresh start, not when the activity is rebuilt from
		// saved state.
		if (savedInstanceState == null) {
			setSingleFragment(new GoodsHomeFragment());
        }
	}

	public static class GoodsHomeFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

        /**
         * The order of these ids must match strs and froms, since all of them are indexed by the
         * same tab number.
         */
        static ArrayList<Integer> arr_tv = new ArrayList<Integer>() {{
            add(R.id.tv_tag_all);
            add(R.id.tv_tag_nine);
            add(R.id.tv_tag_new);
            add(R.id.tv_tag_big);
            add(R.id.tv_tag_sea);
        }};

        static ArrayList<Integer> arr_v = new ArrayList<Integer>() {{
            add(R.id.v_tag_all);
            add(R.id.v_tag_nine);
            add(R.id.v_tag_new);
            add(R.id.v_tag_big);
            add(R.id.v_tag_sea);
        }};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setRootView(R.layout.goods_activity);
			ViewUtils.inject(this, rootView);

            header_height = header.getHeight();
			rllv_mine_good_list.setListView(listView);
			rllv_mine_good_list.setOnRefreshListener(this);
			rllv_mine_good_list.setOnLoadListener(this);
            init();
			return rootView;
		}

        /**
         * Resets the previously selected tab's text to gray and its underline to transparent, then
         * colors the new tab pink; old_index then records the new selection, which the item-click
         * handler also uses to pick the source key.
         */
        private void changeSelect(int index) {
            ((TextView)rootView.findViewById(arr_tv.get(old_index))).setTextColor(getResources().getColor(R.color.new_gray_6));
            rootView.findViewById(arr_v.get(old_index)).setBackgroundColor(Color.TRANSPARENT);

            ((TextView)rootView.findViewById(arr_tv.get(index))).setTextColor(getResources().getColor(R.color.new_pink_1));
            rootView.findViewById(arr_v.get(index)).setBackgroundColor(getResources().getColor(R.color.new_pink_1));
            old_index = index;
        }

		BaseAdapter adapter;
        @ViewInject(R.id.header)
        View header;
        int header_height;
		@ViewInject(R.id.listView)
		ListView listView;
		@ViewInject(R.id.rllv_mine_good_list)
		RefreshLayout_ListView rllv_mine_good_list;
        /**
         * The adapter reads goodses through getGoodses on each call, so reassigning this field to
         * another tab's cached list changes what is shown without replacing the adapter.
         */
        ArrayList<Goods> goodses = new ArrayList<Goods>(5);

        /**
         * These instance initializers iterate the static strs, which is already filled when an
         * instance is built, so every label starts with an empty list and a null pager.
         */
        Map<String, ArrayList<Goods>> map_goods = new HashMap<String, ArrayList<Goods>>(){{
            for (String s: strs)
                put(s, new ArrayList<Goods>());
        }};

        Map<String, Rpc.Pager> map_pager = new HashMap<String, Rpc.Pager>(){{
            for (String s: strs)
                put(s, null);
        }};

        Rpc.Pager pager;
        @ViewInject(R.id.ll_list)
        LinearLayout ll_list;
        /**
         * One flag per tab: 1 means a request was started since the last refresh, 0 means the tab
         * fetches again when next selected.
         */
        ArrayList<Integer> loaded = new ArrayList<Integer>(5){{
            for (int i= 0; i < 5; i ++)
                add(0);
        }};

        String tag_select = strs.get(0);
        int old_index = 0, index = 0;

		private void init() {
			ll_none_data = View.inflate(getActivity(), R.layout.footer_none_data, null);
			setAdapter();
            setChecked(0);
		}

        private void setChecked(int index) {
            this.index = index;
            tag_select = strs.get(index);
            changeSelect(index);

            // Cached rows are reused only if the tab was fetched and returned at least one item; a
            // tab whose cache is empty fetches again on every selection.
            if (loaded.get(index) == 1
                    && map_goods.get(tag_select) != null && map_goods.get(tag_select).size() > 0){
                goodses = map_goods.get(tag_select);
                pager = map_pager.get(tag_select);
                updateNoContent(Rpc.RequestMode.Refresh, pager, rllv_mine_good_list,ll_none_data);
                adapter.notifyDataSetChanged();
            } else {
                startGet(Rpc.RequestMode.Refresh);
            }
        }

        private void startGet(Rpc.RequestMode refresh) {
            startGet(refresh, tag_select);
        }

		//获取数据
		private void startGet(final Rpc.RequestMode refresh, final String tag_select) {
			// A LoadMore with no pager, or with a pager reporting no further pages, returns before
			// the loaded flag or the waiting indicator is touched.
			if (refresh == Rpc.RequestMode.LoadMore && (pager == null || !pager.hasMore()))
				return;
            loaded.set(index, 1);
			// The page number comes from the field pager, which holds the pager of the tab
			// currently shown.
			int requestPage = computeRequestPageIndex(refresh, pager);
			showWaiting();
            // The first tab "全部" (all) is sent as an empty tag; every other tab sends its own
            // label.
            String tag_ = strs.get(0).equals(tag_select) ? "" : tag_select;
			MyProtocol.startGetGoodsList(getActivity(), rpc, 0, "" , tag_, requestPage, null, new MyProtocol.GetGoodsListRpcResultListener() {
				@Override
				public void onRpcResult(Rpc.RpcResult result, ArrayList<Goods> arr, Rpc.Pager pager) {
					hideWaiting();
					rllv_mine_good_list.stopRefreshingLoading();
					if (result.isSucceed()) {
                        // tag_select is the tab that sent the request, so the reply fills that
                        // tab's list and pager; the screen changes only if that tab is selected.
                        if (!tag_select.equals(GoodsHomeFragment.this.tag_select)) {
                            ArrayList<Goods> list = map_goods.get(tag_select);
                            if (refresh == Rpc.RequestMode.Refresh)
                                list.clear();
                            list.addAll(arr);
                            map_pager.put(tag_select, pager);
                            return;
                        }
                        // For the selected tab, goodses is pointed at that tab's cached list
                        // before clearing and appending, so the cache and the screen share one
                        // list.
                        goodses = map_goods.get(tag_select);
						updateNoContent(refresh, pager, rllv_mine_good_list, ll_none_data);
						if (refresh == Rpc.RequestMode.Refresh) {
                            goodses.clear();
                            adapter.notifyDataSetChanged();
                        }
                        GoodsHomeFragment.this.pager = pager;
                        map_pager.put(tag_select, pager);
                        goodses.addAll(arr);
						adapter.notifyDataSetChanged();
						// If the pager reports more pages, loading stays open; otherwise,
						// including when pager is null, completeLoadAll marks the end of the list.
						if (pager != null && pager.hasMore())
							return;
						rllv_mine_good_list.completeLoadAll();
					} else {
						showError(result);
					}
				}
			});
		}

        // 无内容处理
        private void updateNoContent(Rpc.RequestMode refresh, Rpc.Pager pager, View content, View none) {
            // && binds tighter than ||, so the no-data footer shows when a Refresh got no pager,
            // when the pager reports totalCount 0, or when there is no pager and goodses is empty;
            // a pager with totalCount 12 hides it.
            if (refresh == Rpc.RequestMode.Refresh && pager == null ||
                    pager != null && pager.totalCount == 0 ||
                    pager == null && goodses.size() == 0) {
                showNonePage(content, none);
            } else {
                hideNonePage(content, none);
            }
        }

        /**
         * Any existing footer is removed first so the no-data view is not added twice, then its
         * tv_filter text is set from getFilterText.
         */
        private void showNonePage(View content, View none) {
            if (listView.getFooterViewsCount() > 0)
                listView.removeFooterView(none);
            listView.addFooterView(none);
            ((TextView)none.findViewById(R.id.tv_filter)).setText(getFilterText());
        }

        private void hideNonePage(View content, View none) {
            listView.removeFooterView(none);
        }

		/**
		 * startGet marks the current tab loaded and the loop then clears every flag, so the
		 * current tab is set back to 1 afterwards; the other tabs fetch again on their next
		 * selection, keeping their old rows in map_goods until then.
		 */
		private void refresh() {
            startGet(Rpc.RequestMode.Refresh);
            for (int i = 0; i < 5; i ++)
                loaded.set(i, 0);
            loaded.set(index, 1);
        }

        static ArrayList<String> strs= new ArrayList<String>(){{
            add("全部");
            add("9块9");
            add("新奇");
            add("大牌");
            add("海淘");
        }};

        /**
         * Source keys passed to GoodsDetailActivity, one per tab in the same order as strs.
         */
        static ArrayList<String> froms= new ArrayList<String>(){{
            add("zhidemai_list");
            add("nine_list");
            add("xinqi_list");
            add("dapai_list");
            add("haitao_list");
        }};

        @ViewInject(R.id.ll_none_data)
        View ll_none_data;
        String goods_from;

		private void setAdapter() {
			adapter = new GoodsAdapter(getActivity()) {
				@Override
				public ArrayList<Goods> getGoodses() {
					return goodses;
				}
			};
			listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // the "no data" footer is not a goods item
                    if (position < 0 || position >= goodses.size())
                        return;
                    // old_index equals the selected tab after changeSelect, so the key passed on
                    // matches the tab whose rows are shown.
                    goods_from = froms.get(old_index);
                    GoodsDetailActivity.show(getActivity(), goodses.get(position).id, goods_from, false);
                }
            });
		}

		@Override
		public void onLoad() {
			startGet(Rpc.RequestMode.LoadMore);
		}

		@Override
		public void onRefresh() {
			refresh();
		}

        public void onEventMainThread(Event.NewCommentChangedEvent comment_event) {
            refresh();
        }

        public void onEventMainThread(Event.GoodsLikeChangedEvent like_event) {
            refresh();
        }

        public void onEventMainThread(Event.AccountSettingChangedEvent account_event){
            refresh();
        }

        public void onEventMainThread(Event.FilterChangedEvent filter_event) {
            refresh();
        }

        /**
         * Only the worthbuy value of CheckChangedEvent reloads the list; other values are ignored.
         */
        public void onEventMainThread(Event.CheckChangedEvent checkChangedEvent) {
            if (checkChangedEvent == Event.CheckChangedEvent.worthbuy)
                refresh();
        }

        /**
         * Each tab handler passes that tab's position in arr_tv to setChecked.
         */
        @OnClick(R.id.tv_tag_all)
        public void onAllClicked(View v) {
            setChecked(0);
        }

        @OnClick(R.id.tv_tag_nine)
        public void onNineClicked(View v) {
            setChecked(1);
        }

        @OnClick(R.id.tv_tag_new)
        public void onNewClicked(View v) {
            setChecked(2);
        }

        @OnClick(R.id.tv_tag_big)
        public void onBigClicked(View v) {
            setChecked(3);
        }

        @OnClick(R.id.tv_tag_sea)
        public void onSeaClicked(View v) {
            setChecked(4);
        }

        @OnClick(R.id.tv_search)
        public void onSearchClicked(View v) {
            SearchWorthbuyActivity.show(getActivity());
        }

        @OnClick(R.id.layout_recommend)
        public void onRecommendClicked(View v) {
            RecommendGuide.show(getActivity());
        }
	}
}

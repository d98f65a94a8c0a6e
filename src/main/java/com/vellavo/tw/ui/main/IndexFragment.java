/*
 * Shows the home feed: a banner header above a paged list of Feed items, with pull-to-refresh and
 * load-more. onCreateView wires the refresh container and the adapter, then requests the banners,
 * the first feed page, the saved filter and the location. Feed results fill the feeds list that
 * the adapter reads, and pager keeps the last page info that decides whether load-more sends a
 * request. A refresh, a FilterChangedEvent or the index CheckChangedEvent reloads banners, feed
 * and filter together.
 */
package com.vellavo.tw.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.Feed;
import com.vellavo.tw.model.Filter;
import com.vellavo.tw.model.HeaderBanner;
import com.vellavo.tw.model.HeaderBanners;
import com.vellavo.tw.protocol.MyProtocol;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import renneren.com.o2o.base.Rpc;

public class IndexFragment extends FragmentBase implements
        PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

    @ViewInject(R.id.swipe_container)
    RefreshLayout_ListView swipe_container;
    @ViewInject(R.id.listView)
    ListView listView;
    @ViewInject(R.id.tv_filter)
    TextView tv_filter;

    BaseAdapter adapter = null;
    View headerView = null;
    IndexHeaderHolder holder = null;
    ArrayList<Feed> feeds = new ArrayList<>();
    Rpc.Pager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setRootView(R.layout.index_fragment);

        ViewUtils.inject(this, rootView);

        // The refresh container drives this list and reports refresh and load-more to this
        // fragment.
        swipe_container.setListView(listView);

        swipe_container.setOnRefreshListener(this);
        swipe_container.setOnLoadListener(this);

        // init creates the adapter and the header holder before any request goes out, so the
        // callbacks find them in place.
        init();

        startGetHeader();

        startGetFeed(Rpc.RequestMode.Refresh);

        startGetFilter();

        startSetLoc();

        return rootView;
    }

    private void startSetLoc() {
        MyApplication.startLoc(getActivity(), rpc);
    }

    private void startGetFilter() {
        MyProtocol.startGetFilter(getActivity(), rpc, null, new MyProtocol.GetFilterRpcListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult result, Filter filter) {
                if (result.isSucceed()) {
                    // Copies the server filter into the base fields that FilterFragment reads, and
                    // shows its summary in tv_filter.
                    filter_age = filter.month_age;
                    filter_gender = filter.gender;
                    filter_city = filter.city_id;
                    tv_filter.setText(getFilterText());
                }
            }
        });
    }

    private void init() {
        // Reads feeds directly. Rows are recycled with an IndexCellHolder kept in the view tag, so
        // each row's views are looked up only once.
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return feeds.size();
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
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(getActivity(), R.layout.index_cell, null);
                    convertView.setTag(new IndexCellHolder(convertView));
                }

                IndexCellHolder holder = (IndexCellHolder) convertView.getTag();
                final Feed feed = feeds.get(position);
                holder.setData(getActivity(), feed);

                return convertView;
            }
        };

        headerView = View.inflate(getActivity(), R.layout.index_header, null);
        holder = new IndexHeaderHolder(headerView, new IndexHeaderHolder.HeaderHolderListener() {
            @Override
            public void onBannerClicked(HeaderBanner banner) {

                MyApplication.goToActivity(rpc, getActivity(),
                        banner.target_type, String.valueOf(banner.target_id), banner.url,
                        MyApplication.From.main_banner);


            }
        });

        // The header is added before setAdapter, so list positions start with the header at 0.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the banner header, so feed i sits at list position i + 1.
                if (position < 1) return;
                Feed feed = feeds.get(position - 1);

                MyApplication.goToActivity(rpc, getActivity(),
                        feed.target_type, String.valueOf(feed.target_id), feed.url,
                        MyApplication.From.main_feed);


            }
        });
    }

    /**
     * Maps a feed target_type to a category name. Any other type gives an empty string, and a null
     * type throws in the switch.
     */
    private String getCategory(Feed feed) {
        String category = "";
        switch (feed.target_type) {
            case "goods":
                category = "zhidemai";
                break;
            case "huodong":
                category = "own_huodong";
                break;
            case "fuwu":
                category = "fuwu";
                break;
            case "zhuanti":
                category = "zhideikan";
                break;
            case "yanchu":
                category = "yanchu";
                break;
        }
        return category;
    }

    private void startGetFeed(final Rpc.RequestMode mode) {

        // A load-more with no pager yet, or on the last page, marks the list fully loaded and
        // sends nothing.
        if (mode == Rpc.RequestMode.LoadMore) {
            if (pager == null || !pager.hasMore()) {
                swipe_container.completeLoadAll();
                return;
            }
        }

        // The page index comes from the mode and the current pager; the pager is replaced only
        // when a response succeeds.
        int requestPageIndex = computeRequestPageIndex(mode, pager);

        showWaiting();
        MyProtocol.startGetIndexFeedList(getActivity(), rpc, requestPageIndex, null, new MyProtocol.GetIndexFeedRpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult result, ArrayList<Feed> as, Rpc.Pager p) {
                // The spinners stop on both success and failure.
                hideWaiting();
                swipe_container.stopRefreshingLoading();

                if (result.isSucceed()) {

                    // A refresh clears the old rows first, so the new first page replaces them
                    // instead of being appended.
                    if (mode == Rpc.RequestMode.Refresh) {
                        feeds.clear();
                        adapter.notifyDataSetChanged();
                    }
                    pager = p;
                    feeds.addAll(as);
                    adapter.notifyDataSetChanged();
                } else {
                    showError(result);
                }
            }
        });
    }

    private void startGetHeader() {

        showWaiting();
        MyProtocol.startGetIndexHeaderBanners(getActivity(), rpc, null, new MyProtocol.GetHeaderBannerRpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult result, HeaderBanners headerBanners) {
                hideWaiting();
                if (result.isSucceed()) {

                    // Guarded in case the header holder has not been created; the banners are then
                    // dropped.
                    if (holder != null) {
                        holder.setData(getActivity(), headerBanners);
                    }
                } else {
                    showError(result);
                }
            }
        });

    }

    @OnClick(R.id.tv_filter)
    public void onFilterClicked(View v) {
        FilterActivity.show(getActivity());
    }

    @Override
    public void onLoad() {
        // Load-more asks for the next page; startGetFeed decides whether anything is sent.
        startGetFeed(Rpc.RequestMode.LoadMore);
    }

    @Override
    public void onRefresh() {

        // A full refresh reloads banners, the first feed page and the filter, but not the
        // location.
        startGetHeader();

        startGetFeed(Rpc.RequestMode.Refresh);

        startGetFilter();
    }

    /**
     * Posted by FilterFragment after a filter is saved; the onEventMainThread name makes EventBus
     * deliver it on the main thread.
     */
    public void onEventMainThread(Event.FilterChangedEvent event) {
        onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onEventMainThread(Event.CheckChangedEvent event) {
        // Only the index value of CheckChangedEvent triggers a refresh.
        if (event == Event.CheckChangedEvent.index) {
            onRefresh();
        }
    }
}

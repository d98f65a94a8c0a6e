/*
 * Shows a paged list of Worthlook items, with pull-to-refresh and load-more through
 * RefreshLayout_ListView. Every load goes through startGet: Refresh replaces the list, and
 * LoadMore appends the next page. The pager from the last successful response decides whether
 * another page exists. The adapter reads the fragment's own worthlooks list directly, so changes
 * to that list become visible only after notifyDataSetChanged. Filter, check and detail-collect
 * events all trigger a reload, and a footer view marks an empty result.
 */
package com.vellavo.tw.ui.worthlook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.vellavo.tw.model.Worthlook;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.search.SearchWorthlookActivity;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import renneren.com.o2o.base.Rpc;

/**
 * 值得看列表
 */
public class WorthlookListFragment extends FragmentBase implements
        PullRefreshLayout.OnRefreshListener,
        RefreshLayoutT.OnLoadListener
{

    /**
     * Subclasses only supply the backing list. getItem returns null and getItemId returns 0, so
     * callers index the list by position themselves.
     */
    public abstract static class WorthlookAdapter extends BaseAdapter {

        Context context;

        public abstract ArrayList<Worthlook> getWorthlooks();

        public WorthlookAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list counts as empty rather than failing.
            if (getWorthlooks() == null) {
                return 0;
            }
            return getWorthlooks().size();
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

            // A holder is created once per newly inflated cell and kept in its tag; recycled cells
            // reuse it and are only rebound.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.worthlook_cell, null);
                convertView.setTag(new WorthlookCellHolder(convertView));
            }
            WorthlookCellHolder holder = (WorthlookCellHolder) convertView.getTag();
            holder.setView(getWorthlooks().get(position));

            return convertView;
        }
    }

    @ViewInject(R.id.rllv_mine_worthlook_list)
    RefreshLayout_ListView rllv_mine_worthlook_list;

    @ViewInject(R.id.listView)
    ListView listView;

    BaseAdapter adapter;

    /**
     * The list instance is never replaced, only cleared and appended to, so the adapter always
     * sees the current contents.
     */
    ArrayList<Worthlook> worthlooks = new ArrayList<>();
    /** 无数据时的footerView */
    View ll_none_data;

    /**
     * Null until the first successful response, so a LoadMore before then is not blocked by the
     * hasMore check.
     */
    Rpc.Pager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRootView(R.layout.worthlook_fragment);
        ViewUtils.inject(this, rootView);

        rllv_mine_worthlook_list.setListView(listView);
        rllv_mine_worthlook_list.setOnRefreshListener(this);
        rllv_mine_worthlook_list.setOnLoadListener(this);

        init();

        return rootView;
    }

    private void init() {

        ll_none_data = View.inflate(getActivity(), R.layout.footer_none_data, null);

        setAdapter();
        listView.setAdapter(adapter);
        startGet(Rpc.RequestMode.Refresh);
    }

    public void startGet(final Rpc.RequestMode refreshmode) {

        // When the last pager reports no more pages, the layout is marked fully loaded, its footer
        // is removed and no request is sent.
        if(refreshmode == Rpc.RequestMode.LoadMore && pager != null && !pager.hasMore()) {
            rllv_mine_worthlook_list.completeLoadAll();
            rllv_mine_worthlook_list.removeFooter();
            return;
        }

        // The page index is derived from the mode and the last pager.
        int mPageIndex = computeRequestPageIndex(refreshmode, pager);
        showWaiting();
        MyProtocol.startGetZhuantiList(getActivity(), rpc, mPageIndex, null, new MyProtocol.GetZhuantiListRpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult result, ArrayList<Worthlook> newWorthlooks, Rpc.Pager newPager) {
                // Both indicators are stopped on every result, success or failure, so neither
                // stays spinning after an error.
                rllv_mine_worthlook_list.stopRefreshingLoading();
                hideWaiting();
                if(result.isSucceed()) {
                    // Runs before the list is cleared or extended, so its size check sees the
                    // items already shown. For example, a LoadMore that returns no pager while 20
                    // items are listed keeps the footer hidden.
                    updateNoContent(refreshmode, newPager, rllv_mine_worthlook_list, ll_none_data);
                    if(refreshmode == Rpc.RequestMode.Refresh) {
                        // Refresh clears and notifies first, then adds the new page and notifies
                        // again.
                        worthlooks.clear();
                        adapter.notifyDataSetChanged();
                    }
                    pager = newPager;
                    worthlooks.addAll(newWorthlooks);
                    adapter.notifyDataSetChanged();
                } else {
                    showError(result);
                }
            }
        });
    }

    private void updateNoContent(Rpc.RequestMode refreshmode, Rpc.Pager newPager, View rllv_mine_worthlook_list, View ll_none_data) {
        // The empty footer shows when a Refresh returns no pager, when the pager's totalCount is
        // 0, or when there is no pager and nothing is listed. A pager with totalCount 25 hides it.
        if((refreshmode == Rpc.RequestMode.Refresh && newPager == null) ||
                (newPager != null && newPager.totalCount == 0) ||
                (newPager == null && worthlooks.size() == 0)) {
            showNonePage(ll_none_data);
        } else {
            hideNonePage(ll_none_data);
        }
    }

    private void showNonePage(View ll_none_data) {
        // If any footer is attached, this footer is removed first, so the re-add cannot leave two
        // copies of it.
        if(listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(ll_none_data);
        }
        listView.addFooterView(ll_none_data);
        ((TextView)ll_none_data.findViewById(R.id.tv_filter)).setText(getFilterText());
    }

    private void hideNonePage(View ll_none_data) {
        listView.removeFooterView(ll_none_data);
    }

    private void setAdapter() {
        adapter = new WorthlookAdapter(getActivity()) {
            @Override
            public ArrayList<Worthlook> getWorthlooks() {
                return worthlooks;
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the list size belong to footer rows, which have no item to
                // open.
                if (position >= worthlooks.size()) {
                    return;
                }
                WorthlookDetailActivity.show(getActivity(), worthlooks.get(position), "zhidekan_list");
            }
        });
    }

    /**
     * A filter change reloads from the first page.
     */
    public void onEventMainThread(Event.FilterChangedEvent event) {
        startGet(Rpc.RequestMode.Refresh);
    }

    @OnClick(R.id.buttonSearch)
    public void onSearchClicked(View v) {
        SearchWorthlookActivity.show(getActivity());
    }

    @Override
    public void onLoad() {
        startGet(Rpc.RequestMode.LoadMore);
    }

    @Override
    public void onRefresh() {
        startGet(Rpc.RequestMode.Refresh);
    }

    public void onEventMainThread(Event.CheckChangedEvent event) {
        // Only the worthlook variant of the event triggers a refresh.
        if(event == Event.CheckChangedEvent.worthlook) {
            onRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onEventMainThread(Event.DetailQuguoChangedEvent event) {
        // The refresh is not run at once: it is posted 300 ms later on a Handler created on the
        // calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startGet(Rpc.RequestMode.Refresh);
            }
        }, 300);
    }
}

/*
 * Shows search results in a pull-to-refresh list that loads pages on demand. Each SearchEvent
 * stores the query text and reloads in Refresh mode, and pulling down does the same. Reaching the
 * bottom asks for the next page only while the stored pager reports more. Each successful response
 * replaces the pager and either replaces or extends yanchus, which the anonymous adapter reads
 * directly by position. Tapping a row opens the detail screen for that row's id.
 */
package com.vellavo.tw.ui.search;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.Yanchu;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.yanchu.YanchuCellHolder;
import com.vellavo.tw.ui.yanchu.YanchuDetailActivity;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

import org.json.JSONArray;

public class SearchYanchuListFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

    @ViewInject(id = R.id.swipe_container)
    private RefreshLayout_ListView swipe_container;
    @ViewInject(id = R.id.listView)
    ListView listView;

    /**
     * Backing list for the adapter; it is changed only in the success branch of the search
     * callback, on Refresh by clearing and then appending, on LoadMore by appending.
     */
    ArrayList<Yanchu> yanchus = new ArrayList<>();
    BaseAdapter adapter;
    BDLocation location;
    /**
     * Pager from the last successful response; it stays null until one succeeds, so LoadMore is
     * refused until then.
     */
    Rpc.Pager pager;
    private String searchStr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRootView(R.layout.search_yanchu_list_fragment);

        FinalActivity.initInjectedView(this, rootView);
        // Runs after injection because both swipe_container and listView are only assigned by
        // initInjectedView.
        swipe_container.setListView(listView);


        // init must run before startGet, because the response callback calls
        // adapter.notifyDataSetChanged.
        init();

        MyApplication.startLoc(getActivity(), rpc);
        // This first request runs before any SearchEvent has set searchStr, so it is sent with the
        // query unset.
        startGet(Rpc.RequestMode.Refresh);

        return rootView;
    }


    void init() {

        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return yanchus.size();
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
                // Inflates a row and builds its holder only when no recycled view is offered;
                // recycled rows reuse the holder stored in the tag.
                if (convertView == null) {
                    convertView = View.inflate(getActivity(), R.layout.yanchu_cell, null);
                    convertView.setTag(new YanchuCellHolder(convertView));
                }
                ((YanchuCellHolder) convertView.getTag()).setYanchu(yanchus.get(position), location, getActivity());
                return convertView;
            }

        };

        swipe_container.setOnRefreshListener(this);
        swipe_container.setOnLoadListener(this);
        swipe_container.addFooter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView click positions count header views, so the header count is subtracted
                // to get the list index, e.g. with one header, position 3 maps to yanchus index 2.
                Yanchu yanchu = yanchus.get(position - listView.getHeaderViewsCount());
                YanchuDetailActivity.show(getActivity(), yanchu.id);
            }
        });

    }


    /**
     * Scrolls back to the first row and redraws the rows; used when the title is tapped.
     */
    private void selectFirst() {
        setListViewPos(0);
        adapter.notifyDataSetChanged();
    }

    private void setListViewPos(int pos) {
        // API level 8 and above scroll smoothly; below that the list jumps straight to the row.
        if (android.os.Build.VERSION.SDK_INT >= 8) {
            listView.smoothScrollToPosition(pos);
        } else {
            listView.setSelection(pos);
        }
    }


    void startGet(final Rpc.RequestMode mode) {

        // A load-more with no pager yet, or with no pages left, marks the list fully loaded and
        // sends no request.
        if (mode == Rpc.RequestMode.LoadMore) {
            if (pager == null || !pager.hasMore()) {
                swipe_container.completeLoadAll();
                return;
            }
        }

        // The page index comes from the base class, based on the mode and the current pager.
        int request_page = computeRequestPageIndex(mode, pager);
        showWaiting();
        MyProtocol.startSearch(getActivity(), rpc, searchStr, request_page, "/Yanchu/search", null,
                new MyProtocol.GetSearchResultListener<Yanchu>() {
                    @Override
                    public ArrayList<Yanchu> getArray(JSONArray rows) {
                        return MyProtocol.rows2yanchus(rows);
                    }

                    @Override
                    public void onRpcResult(Rpc.RpcResult result, ArrayList<Yanchu> rows, Rpc.Pager pager) {
                        // The waiting indicator and both refresh and load indicators are cleared
                        // before the result is checked, so a failed request also stops them.
                        hideWaiting();
                        swipe_container.stopRefreshingLoading();
                        // On failure the rows and pager are left as they were.
                        if (!result.isSucceed()) {
                            showError(result);
                            return;
                        }
                        // Qualified with the outer class because the callback parameter named
                        // pager hides the field.
                        SearchYanchuListFragment.this.pager = pager;
                        if (mode == Rpc.RequestMode.Refresh)
                            yanchus.clear();
                        yanchus.addAll(rows);
                        adapter.notifyDataSetChanged();
                    }
                });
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
    public void onBackClicked(View button) {
        super.onBackClicked(button);
    }

    public void refresh() {
        startGet(Rpc.RequestMode.Refresh);
    }

    public void onTitleClicked(View v) {
        selectFirst();
    }

    public void onFilterClicked(View v) {

    }

    /**
     * Takes the new query from the event and restarts in Refresh mode, so the old rows are
     * replaced instead of extended.
     */
    public void onEventMainThread(Event.SearchEvent event) {
        searchStr = event.str;
        this.startGet(Rpc.RequestMode.Refresh);
    }
}

/*
 * Shows a paged ranking of kids in a pull-to-refresh list under a summary header. onCreateView
 * picks the kid from the intent extras, builds the header and adapter in init, then calls
 * startGet. startGet sends two requests: one whose result feeds the header through setData, and
 * one that fills the shared kids list page by page. A pull-down calls onRefresh and reaching the
 * list end calls onLoad; both route to startGet, where pager gates further loads.
 */
package com.vellavo.tw.ui.user;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Kid;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.mine_new.MineAddFriend;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

public class RankingListFragment extends FragmentBase implements
        PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

    /**
     * Backing data for the adapter; the list callback empties it on refresh and extends it on
     * load-more.
     */
    ArrayList<Kid> kids = new ArrayList<>();
    BaseAdapter adapter;
    @ViewInject(id = R.id.swipe_container)
    private RefreshLayout_ListView swipe_container;

    @ViewInject(id = R.id.listView)
    ListView listView;

    @ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
    ImageView navbarLeftImageView;

    Kid kid;
    RankingHeaderHolder headerHolder;
    public static final int PIE_COLORS[] = { Color.rgb(255, 100, 100),
            Color.rgb(255, 255, 255)};

    @ViewInject(id = R.id.ivAddFriend, click ="onAddFriendClicked")
    public ImageView ivAddFriend;
    int chaoyue;

    /**
     * Paging info from the last successful list response; while it is null, load-more stops
     * without sending a request.
     */
    Rpc.Pager pager;
    /**
     * Passed to both ranking requests; nothing in this file assigns it, so they are sent with
     * null.
     */
    String scope = null;
    /**
     * Raw "id" intent extra; when present it replaces kid.id as the kid for the ranking list and
     * must parse as a long.
     */
    String sid = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRootView(R.layout.ranking_list_fragment);

        // Falls back to any kid of the logged-in user when the intent carries none.
        kid = (Kid) (getActivity().getIntent().getSerializableExtra("kid"));
        if(kid == null){
            kid = accountuser().getAnyKid();
        }
        chaoyue = getActivity().getIntent().getIntExtra("chaoyue",0);
        sid = getActivity().getIntent().getStringExtra("id");
        // Injection must run before listView and swipe_container are used below, since they are
        // null until then.
        FinalActivity.initInjectedView(this, rootView);
        View headerView = View.inflate(getActivity(), R.layout.ranking_header, null);
        headerHolder = new RankingHeaderHolder(headerView);
        // The header is added as non-selectable and before init sets the adapter; list positions
        // still count it, which the click handler subtracts.
        listView.addHeaderView(headerView, null, false);
        swipe_container.setListView(listView);
        init();
        startGet(Rpc.RequestMode.Refresh);
        // Seeds the header with the intent's chaoyue and zeros until the summary response calls
        // setData.
        headerHolder.setKid(kid, chaoyue, 0, 0, 0);
        return rootView;
    }
    /**
     * Reorders its arguments for setKid: the summary callback passes (chaoyue, kidid, assessid,
     * total), so setKid receives kid, assessid, chaoyue, kidid, total. A call made before
     * onCreateView builds the header is ignored.
     */
    public void setData(int chaoyue, int count, int pritedId, int limitId){
        if(headerHolder != null){
            headerHolder.setKid(kid, pritedId, chaoyue, count, limitId);
        }
    }


    void init(){
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return kids.size();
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
                // Rows are recycled: a new view gets its holder in the tag once, and later calls
                // only rebind it.
                if(convertView == null){
                    convertView = View.inflate(getActivity(), R.layout.ranking_cell, null);
                    convertView.setTag(new RankingCellHolder(convertView));
                }
                ((RankingCellHolder)convertView.getTag()).setKid(kids.get(position), position);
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

                // Positions include the header; with one header, position 3 maps to kids index 2,
                // and KidActivity gets 3 as the 1-based rank.
                Kid item = kids.get(position-listView.getHeaderViewsCount());
                KidActivity.show(getActivity(), item, position - listView.getHeaderViewsCount() + 1);
            }
        });
    }

    void startGet(Rpc.RequestMode refreshmode) {
        if (refreshmode == Rpc.RequestMode.LoadMore) {
            // Load-more with no pager yet, or no further pages, ends the footer without sending a
            // request.
            if (pager == null || pager.hasMore() == false) {
                swipe_container.completeLoadAll();
                return;
            }
        }

        int requestPageIndex = computeRequestPageIndex(refreshmode, pager);
        // A non-numeric "id" extra throws NumberFormatException here.
        long kidId = sid != null ? Long.parseLong(sid) : kid.id;
        // The summary is requested for the account's kid, apart from the kidId used for the list.
        MyProtocol.startGetKidRanking(getActivity(), rpc, account().user.getAnyKidId(), scope, null, new MyProtocol.GetKidRankingRpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult result, int assessid, int chaoyue, int kidid, int total) {
                setData(chaoyue, kidid, assessid, total);
            }
        });
        MyProtocol.startGetKidRankingList(getActivity(), rpc, kidId, scope, requestPageIndex, null, new MyProtocol.GetKidRankingListRpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult result, final ArrayList<Kid> newkids, Rpc.Pager pg) {

                // The indicators stop before the result check, so a failed call does not leave
                // them running.
                swipe_container.setRefreshing(false);
                swipe_container.setLoading(false);

                if (result.isSucceed()) {
                    // pager changes only on success, so a failure keeps the previous page info.
                    pager = pg;
                    if (refreshmode == Rpc.RequestMode.Refresh) {
                        // Refresh replaces instead of appending: the list is emptied before the
                        // new page is added.
                        kids.clear();
                        adapter.notifyDataSetChanged();
                    }
                    kids.addAll(newkids);
                    adapter.notifyDataSetChanged();
                } else {
                    showError(result);
                }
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
    public void onBackClicked(View v) {
        super.onBackClicked(v);
    }

    /**
     * Bound by name through the ViewInject click attribute on ivAddFriend, so the method name must
     * match that string.
     */
    public void onAddFriendClicked(View v){
        MineAddFriend.show(getActivity());
    }
}

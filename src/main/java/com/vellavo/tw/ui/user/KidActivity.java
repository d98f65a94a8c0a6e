/*
 * Shows one kid's profile: a header with the kid's grow scores and rank, above a paged list of
 * places the kid has been, loaded from the server. KidActivity.show puts the kid and a rank index
 * in the intent, and the nested fragment reads them back. The fragment fills the header and
 * compares the signed-in user with the kid's parent to decide whether the add-friend button
 * appears. Pull-to-refresh and load-more both go through startGet, which shares the wantgos list
 * and pager field with the adapter.
 */
package com.vellavo.tw.ui.user;

import android.content.Context;
import android.content.Intent;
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
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Kid;
import com.vellavo.tw.model.User;
import com.vellavo.tw.model.Wantgo;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.fuwu.FuwuDetailActivity;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

public class KidActivity extends ActivityBase {

    /**
     * The kid travels as a Serializable extra, matching getSerializableExtra in the fragment;
     * index becomes the header rank, where zero or less hides it.
     */
    public static void show(Context context, Kid kid, int index) {
        Intent intent = new Intent(context, KidActivity.class);
        intent.putExtra("kid", kid);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();

        // Adds the fragment only on a fresh start; on recreation the fragment manager restores the
        // earlier one, so adding again would create a second copy.
        if (savedInstanceState == null) {
            setSingleFragment(new PlaceHolderFragment());
        }
    }

    public static class PlaceHolderFragment extends FragmentBase
            implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {
        /**
         * Both are read from the host activity's intent in onCreateView, so the fragment relies on
         * being started through show.
         */
        Kid kid;
        int index;
        //ViewHolders
        @ViewInject(id = R.id.tvKidName)
        TextView tvKidName;

        @ViewInject(id = R.id.swipe_container)
        private RefreshLayout_ListView swipe_container;

        @ViewInject(id = R.id.listView)
        ListView listView;

        @ViewInject(click = "onAddClicked",id = R.id.add_friend)
        ImageView add_friend;

        @ViewInject(click = "onBackClicked", id = R.id.btnBack)
        ImageView btnBack;

        BaseAdapter adapter;
        ArrayList<Wantgo> wantgos = new ArrayList<Wantgo>();

        KidHeaderHolder headerHolder;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_kid);
            kid = (Kid) getActivity().getIntent().getSerializableExtra("kid");
            index = getActivity().getIntent().getIntExtra("index", 0);
            // Must run after setRootView and before any injected view is touched, since the
            // annotated fields stay null until then.
            FinalActivity.initInjectedView(this, rootView);

            tvKidName.setText(kid.nick_name);
            View header = View.inflate(getActivity(), R.layout.header_kid, null);
            headerHolder = new KidHeaderHolder(header, getActivity());

            // Header values are filled 200 ms later through a handler on the current (main)
            // thread, which also delays the start of the header's bar animations.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (kid != null) {
                        headerHolder.setKid(kid, index);
                    }
                }
            }, 200);

            // Passing false makes the header non-selectable, so it gives no item clicks, but it
            // still counts in click positions.
            listView.addHeaderView(header, null, false);
            swipe_container.setListView(listView);
            init();
            startGet(Rpc.RequestMode.Refresh);
            return rootView;
        }

        void init() {
            // Recycles rows: a view is inflated only when convertView is null, and its
            // KidQuguoCellHolder is kept in the view tag so later binds skip the view lookups.
            adapter = new BaseAdapter() {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = View.inflate(getActivity(), R.layout.wantgo_kidquguo_cell, null);
                        convertView.setTag(new KidQuguoCellHolder(convertView));
                    }

                    KidQuguoCellHolder holder = (KidQuguoCellHolder) convertView.getTag();
                    holder.setWantgo(wantgos.get(position));
                    return convertView;
                }

                @Override
                public int getCount() {
                    return wantgos.size();
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }
            };

            swipe_container.setOnRefreshListener(this);
            swipe_container.setOnLoadListener(this);
            swipe_container.addFooter();
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions include the header: with one header, tapping the first place gives
                    // position 1, which maps to wantgos index 0.
                    int position1 = position - listView.getHeaderViewsCount();
                    FuwuDetailActivity.show(getActivity(), wantgos.get(position1).fuwu.id);
                }
            });

            // Needs kid from onCreateView and the signed-in account.
            setRight(accountuser().id, kid.parent_id);
        }

        /**
         * Equal ids mean the kid is the viewer's own, so the button hides without a request.
         * Otherwise it fetches the parent and shows the button only when isfriend is not 1. On a
         * failed fetch the button keeps its layout visibility and an error is shown.
         */
        private void setRight(long uid,long pid) {
            if (uid == pid) {//是自己
                add_friend.setVisibility(View.GONE);
            }else {
                showWaiting();
                MyProtocol.startGetUser(getActivity(), rpc, pid, null, new MyProtocol.UserRpcResultListener() {
                    @Override
                    public void onRpcResult(Rpc.RpcResult result, User u) {
                        hideWaiting();
                        if (result.isSucceed()) {
                            if (u.isfriend == 1) {//是好友
                                add_friend.setVisibility(View.GONE);
                            }else {
                                add_friend.setVisibility(View.VISIBLE);
                            }
                        }else {
                            showError(result);
                        }

                    }
                });
            }

        }

        /**
         * Holds the paging info of the last page that had rows; computeRequestPageIndex reads it
         * with the mode to pick the page to request.
         */
        Rpc.Pager pager;
        void startGet(final Rpc.RequestMode mode) {
            int pageIndex = computeRequestPageIndex(mode, pager);

            // The list is requested with kid.id, not the parent id used by setRight.
            long parentId = kid.id;
            showWaiting();
            MyProtocol.startGetQuguolist(getActivity(), rpc, parentId, pageIndex, null,new MyProtocol.GetWantgolistRpcResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult result, ArrayList<Wantgo> ws, Rpc.Pager pager2) {
                    // Both indicators stop regardless of mode or outcome, so a refresh also ends a
                    // pending load-more spinner.
                    swipe_container.setRefreshing(false);
                    swipe_container.setLoading(false);

                    hideWaiting();
                    if (result.isSucceed()) {
                        // Refresh empties the list first, so a refresh that returns no rows leaves
                        // an empty list rather than stale ones.
                        if (mode == Rpc.RequestMode.Refresh) {
                            wantgos.clear();
                            adapter.notifyDataSetChanged();
                        }

                        // An empty or null page marks everything loaded and returns before pager
                        // is replaced, so pager still describes the last page with rows.
                        if (ws == null || ws.size() == 0) {
                            swipe_container.completeLoadAll();
                            return;
                        }

                        pager = pager2;
                        wantgos.addAll(ws);
                        adapter.notifyDataSetChanged();
                    }else {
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
         * Sends a friend request to the kid's parent with an empty message. A "friend" status
         * toasts that they are already friends, any other non-null status toasts that the request
         * awaits confirmation, and a null status shows nothing.
         */
        public void onAddClicked(View v) {
            showWaiting();
            MyProtocol.startAddFriend(getActivity(), rpc, kid.parent_id, "", null,new MyProtocol.AddFriendRpcResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult result, String status, String message) {
                    hideWaiting();
                    if (result.isSucceed()) {
                        if (status != null){
                            if (status.equals("friend")) {
                                showToast("你们已经是好友了");
                            }else {
                                showToast("请求已发出，等待对方确认");
                            }
                        }

                    }else {
                        showError(result);
                    }

                }
            });

        }
    }
}

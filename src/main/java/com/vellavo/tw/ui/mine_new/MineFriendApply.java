/*
 * Shows the signed-in user's incoming friend applications and lets them accept or decline each
 * pending one. The activity only hosts MineFriendFragment, which fetches pages of Friendapply
 * records over Rpc into friendApplies. That one list is read by the adapter, the item click
 * handler and the empty-page check. A refresh runs on every resume and on pull-to-refresh, and
 * scrolling to the end asks for more; each reply either replaces or extends the list. Each row is
 * bound by ApplyCellHolder, whose accept and decline buttons send their own requests and redraw
 * that row from the status the server returns.
 */
package com.vellavo.tw.ui.mine_new;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Friendapply;
import com.vellavo.tw.model.User;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.user.KidActivity;
import com.vellavo.tw.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

public class MineFriendApply extends ActivityBase {
    /**
     * Starts this screen with a plain intent that carries no extras.
     */
    public static void show(Context ctx) {
        Intent intent = new Intent(ctx, MineFriendApply.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // Checking savedInstanceState keeps a restored activity from adding a second fragment on
        // top of the one the framework restores.
        if (savedInstanceState == null) {
            setSingleFragment(new MineFriendFragment());
        }
    }

    /**
     * Loads the application list in pages and binds it to the list view; it is both the
     * pull-to-refresh listener and the load-more listener of rllv_mine_friend.
     */
    public static class MineFriendFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {
        @ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
        View backImage;
        /**
         * Rows from every page loaded so far; getCount and the item click handler both read it, so
         * each change to it is followed by notifyDataSetChanged.
         */
        ArrayList<Friendapply> friendApplies = new ArrayList<>();
        @ViewInject(click = "onRightClicked", id = R.id.tv_right)
        View tv_right;
        @ViewInject(id = R.id.rllv_mine_friend_select_txl)
        RefreshLayout_ListView rllv_mine_friend;
        @ViewInject(id = R.id.listView)
        ListView listView;
        BaseAdapter adapter;
        @ViewInject(id = R.id.ll_none_data)
        View ll_none_data;
        /**
         * Paging info from the last non-empty reply, null until one arrives; startGet hands it to
         * computeRequestPageIndex to choose the page to ask for.
         */
        Rpc.Pager pager;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.mine_friend_add_com_fragment);
            // Injection must run after setRootView so the @ViewInject fields are filled before the
            // refresh layout and list are wired below.
            FinalActivity.initInjectedView(this, rootView);
            // The refresh layout is given the list it wraps, then this fragment as both its
            // refresh and load listener.
            rllv_mine_friend.setListView(listView);
            rllv_mine_friend.setOnRefreshListener(this);
            rllv_mine_friend.setOnLoadListener(this);
            // The adapter is built before setAdapter because the field is null until initAdapter
            // runs.
            initAdapter();
            listView.setAdapter(adapter);
            setOnClickListener();
            return rootView;
        }

        private void setOnClickListener() {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // ListView positions count header views first, so subtracting
                    // getHeaderViewsCount maps the tapped row to its index in friendApplies; with
                    // one header, position 3 reads element 2.
                    Friendapply friendapply = friendApplies.get(position - listView.getHeaderViewsCount());
                    // Opens KidActivity for a kid of the applicant user1, passing 0 as the third
                    // argument.
                    KidActivity.show(getActivity(),friendapply.user1.getAnyKid(),0);
                }
            });
        }

        /**
         * Sends one page request in the given mode and merges the reply into friendApplies;
         * Refresh and LoadMore differ only in the page index asked for and in whether the old rows
         * are cleared.
         */
        private void startGet(final Rpc.RequestMode refresh) {
            // The page number comes from the mode and from the pager stored by the previous
            // non-empty reply.
            int index = computeRequestPageIndex(refresh, pager);
            showWaiting();
            MyProtocol.startGetFriendApplyList(getActivity(), rpc, index, null, new MyProtocol.FriendApplyListRpcResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult result, ArrayList<Friendapply> list, Rpc.Pager pager) {
                    // The waiting indicator and the refresh or load spinner stop before the result
                    // is checked, so they also end when the request fails.
                    hideWaiting();
                    rllv_mine_friend.stopRefreshingLoading();
                    if (result.isSucceed()) {
                        // Every successful load posts an AccountSettingChangedEvent on the default
                        // EventBus, whether or not the page has rows.
                        Event.AccountSettingChangedEvent e = new Event.AccountSettingChangedEvent();
                        EventBus.getDefault().post(e);
                        // && binds before ||, so the empty page shows in three cases: a Refresh
                        // reply with no pager, a reply whose pager reports totalCount 0, or no
                        // pager while no rows were held before this reply. The pager here is the
                        // callback's parameter, not the field. Example: LoadMore with a null pager
                        // while 5 rows are held matches none of the three, so the list stays
                        // visible.
                        if (refresh == Rpc.RequestMode.Refresh && pager == null || pager != null && pager.totalCount == 0 || pager == null && friendApplies.size() == 0) {
                            showNonePage();
                        } else {
                            hideNonePage();
                        }
                        // An empty page marks loading as complete and leaves friendApplies and the
                        // stored pager as they were, even for a Refresh.
                        if (list.size() == 0) {
                            rllv_mine_friend.completeLoadAll();
                        } else {
                            // The qualified name is needed because the parameter pager hides the
                            // field; storing it lets the next LoadMore ask for the following page.
                            MineFriendFragment.this.pager = pager;
                            // Only a Refresh drops the old rows, and only after the new page has
                            // arrived, so a failed refresh keeps the current list on screen.
                            if (refresh == Rpc.RequestMode.Refresh) {
                                friendApplies.clear();
                            }
                            friendApplies.addAll(list);
                            adapter.notifyDataSetChanged();
                            if (list.size() == 0) {
                                rllv_mine_friend.completeLoadAll();
                            }
                        }
                    } else {
                        // On failure the list and the stored pager stay unchanged.
                        showError(result);
                    }
                }
            });
        }

        /**
         * INVISIBLE, unlike GONE, keeps the list's space in the layout while the empty-data view
         * is shown.
         */
        private void showNonePage() {
            rllv_mine_friend.setVisibility(View.INVISIBLE);
            ll_none_data.setVisibility(View.VISIBLE);
        }

        private void hideNonePage() {
            rllv_mine_friend.setVisibility(View.VISIBLE);
            ll_none_data.setVisibility(View.GONE);
        }

        private void initAdapter() {
            // Rows are drawn straight from friendApplies by position.
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return friendApplies.size();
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
                    // A new cell is inflated only when no recycled view is offered; its
                    // ApplyCellHolder is kept in the view's tag so recycled cells skip the view
                    // lookups.
                    if (convertView == null) {
                        convertView = View.inflate(getActivity(), R.layout.mine_friend_add_com_cell, null);
                        convertView.setTag(new ApplyCellHolder(convertView));
                    }
                    ((ApplyCellHolder) convertView.getTag()).setUser(friendApplies.get(position));
                    return convertView;
                }
            };
        }

        @Override
        public void onBackClicked(View v) {
            super.onBackClicked(v);
        }

        @Override
        public void onLoad() {
            startGet(Rpc.RequestMode.LoadMore);
        }

        @Override
        public void onRefresh() {
            startGet(Rpc.RequestMode.Refresh);
        }

        /**
         * Reloads from the first page each time the fragment resumes, which covers both the first
         * display and returning from KidActivity.
         */
        @Override
        public void onResume() {
            super.onResume();
            startGet(Rpc.RequestMode.Refresh);
        }

        /**
         * Runs the same full refresh as a pull-down.
         */
        public void onEventMainThread() {
            startGet(Rpc.RequestMode.Refresh);
        }

        public void onRightClicked(View v) {
        }

        /**
         * Holds the injected views of one list cell and redraws them for a given application; the
         * accept and decline handlers it installs act on the user bound at that moment.
         */
        private class ApplyCellHolder {
            @ViewInject(id = R.id.civ_mine_friend_por)
            CircleImageView civ_mine_friend_por;
            @ViewInject(id = R.id.tv_mine_friend_name)
            TextView tv_mine_friend_name;
            @ViewInject(id = R.id.tv_mine_friend_whos)
            TextView tv_mine_friend_whos;
            @ViewInject(id = R.id.tv_mine_friend_child)
            TextView tv_mine_friend_child;
            @ViewInject(id = R.id.tv_mine_friend_add)
            TextView tv_mine_friend_add;
            @ViewInject(id = R.id.tv_mine_friend_zt)
            TextView tv_mine_friend_zt;
            @ViewInject(id = R.id.tv_mine_friend_cancle)
            TextView tv_mine_friend_cancle;

            public ApplyCellHolder(View convertView) {
                FinalActivity.initInjectedView(this, convertView);
            }

            /**
             * A row whose user1 is null returns early, so its views keep whatever a recycled cell
             * last showed.
             */
            public void setUser(Friendapply friendapply) {
                final User user = friendapply.user1;
                if (user == null) {
                    return;
                }
                // The portrait URL and nickname come from user1; the text line puts a
                // "verification message:" label before the application message.
                civ_mine_friend_por.setUrl(user.getAnyPortrait().s());
                tv_mine_friend_name.setText(user.getAnyNickName());
                tv_mine_friend_whos.setText("验证信息：" + friendapply.text);
                // The buttons and the status label are then set from the application's status
                // string.
                setStatu(friendapply.status, user);

            }

            /**
             * Chooses which of the accept, decline and status views show for a status of none,
             * add, deny or friend; a switch on a String throws NullPointerException for a null
             * status, and "none" or any other value leaves the views untouched.
             */
            private void setStatu(String status, User user) {
                //none正常，add正在添加，deny已经拒绝，friend好友
                switch (status) {
                    case "none":
                        //正常
                        break;
                    case "add":
                        //正在添加
                        tv_mine_friend_add.setVisibility(View.VISIBLE);
                        // Accepting sends an add-friend request for this user with an empty
                        // message; on success the row is redrawn from the status the server
                        // returns, a toast confirms it, and a FriendStateChangedEvent is posted.
                        // Only the cell's views change: the Friendapply in friendApplies keeps its
                        // old status until the next fetch.
                        tv_mine_friend_add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final User finalUser = user;
                                showWaiting();
                                MyProtocol.startAddFriend(getActivity(), rpc, finalUser.id, "", null, new MyProtocol.AddFriendRpcResultListener() {
                                    @Override
                                    public void onRpcResult(Rpc.RpcResult result, String status, String message) {
                                        hideWaiting();
                                        if (result.isSucceed()) {
                                            setStatu(status, finalUser);
                                            showToast("添加好友成功");
                                            EventBus.getDefault().post(new Event.FriendStateChangedEvent());
                                        } else {
                                            showError(result);
                                        }
                                    }
                                });
                            }
                        });
                        tv_mine_friend_cancle.setVisibility(View.VISIBLE);
                        // Declining first asks for confirmation in a dialog; only the positive
                        // button sends the deny request, and the negative button just lets the
                        // dialog close.
                        tv_mine_friend_cancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage("你确定不添加ta为好友吗?")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                final User finalUser = user;
                                                setCancel(finalUser);
                                            }
                                        })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).show();
                            }

                            // Sends the deny request and, on success, redraws this row from the
                            // returned status; no toast or event follows, unlike accepting.
                            private void setCancel(final User finalUser) {
                                showWaiting();
                                MyProtocol.startDenyFriend(getActivity(), rpc, finalUser.id, null, new MyProtocol.DenyFriendRpcResultListener() {
                                    @Override
                                    public void onRpcResult(Rpc.RpcResult result, String status) {
                                        hideWaiting();
                                        if (result.isSucceed()) {
                                            setStatu(status, finalUser);
                                        } else {
                                            showError(result);
                                        }
                                    }
                                });
                            }
                        });
                        // A pending application hides the status label so that only the two
                        // buttons show.
                        tv_mine_friend_zt.setVisibility(View.GONE);

                        break;
                    // Here and in the friend case both buttons are hidden and a fixed label shows,
                    // "refused" or "added".
                    case "deny":
                        //已经拒绝
                        tv_mine_friend_zt.setVisibility(View.VISIBLE);
                        tv_mine_friend_cancle.setVisibility(View.GONE);
                        tv_mine_friend_add.setVisibility(View.GONE);
                        tv_mine_friend_zt.setText("已拒绝");
                        break;
                    case "friend":
                        //好友
                        tv_mine_friend_zt.setVisibility(View.VISIBLE);
                        tv_mine_friend_cancle.setVisibility(View.GONE);
                        tv_mine_friend_add.setVisibility(View.GONE);
                        tv_mine_friend_zt.setText("已添加");
                        break;
                }
            }
        }
    }
}

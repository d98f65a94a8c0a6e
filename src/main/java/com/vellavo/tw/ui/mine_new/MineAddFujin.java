/*
 * Lists nearby strangers and lets the user send them friend requests. The hosting activity holds a
 * single fragment. Each refresh or load-more first gets a fresh device location from BaiduLoc and
 * uploads the city and coordinates to the server; only if that succeeds does it request the
 * nearby-user page for that position. Results fill mUsers, which a holder-based adapter shows with
 * each user's distance from the stored location. Tapping a row opens the user's kid page, and the
 * add button either adds directly or first asks for a verification message, then reloads the list.
 */
package com.vellavo.tw.ui.mine_new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.User;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.user.KidActivity;
import com.vellavo.tw.view.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.BkUtil;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.baidu.BaiduLoc;
import renneren.com.o2o.base.Rpc;

public class MineAddFujin extends ActivityBase {
    public static void show(Context context) {
        Intent intent = new Intent(context, MineAddFujin.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewDefault();
        // On recreation the framework restores the existing fragment, so one is added only on
        // first creation to avoid a duplicate.
        if (savedInstanceState == null) {
            setSingleFragment(new MineAddFujinFragment());
        }
    }

    /**
     * 添加附近的人
     */
    public static class MineAddFujinFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

        @ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
        View backImage;

        @ViewInject(click = "onRightClicked", id = R.id.tv_right)
        View tv_right;

        @ViewInject(id = R.id.rllv_mine_friend_select_txl)
        RefreshLayout_ListView rllv_mine_friend_select_txl;

        @ViewInject(id=R.id.listView)
        ListView listView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.mine_friend_select_fujin_fragment);
            // Binds the annotated fields to rootView; the listeners and adapter set up below
            // depend on these being non-null.
            FinalActivity.initInjectedView(this, rootView);
            rllv_mine_friend_select_txl.setOnRefreshListener(this);
            rllv_mine_friend_select_txl.setOnLoadListener(this);

            setAdapter();
            // The first load goes through the location lookup, not straight to the list request.
            init(Rpc.RequestMode.Refresh);

            return rootView;
        }

        @Override
        public void onDestroyView() {
            // Stops the location client when the view is torn down and drops the reference.
            if (loc != null) {
                loc.stop();
                loc = null;
            }
            super.onDestroyView();
        }

        private void init(Rpc.RequestMode mode){
            // Both refresh and load-more locate the device again and upload the position before
            // any list request.
            setLoc(mode);

        }


        /**
         * Paging state from the last successful response, used to work out the next page index.
         */
        Rpc.Pager pager;
        private void startGet(final Rpc.RequestMode mode){

            // page
            final int page = computeRequestPageIndex(mode, pager);
            // location is set only by the location callback, so a list request before the first
            // fix is refused with a toast.
            if(location==null){
                BkUtil.showToast(getActivity(),"获取网络位置失败");
                return;
            }

            // GET START
            showWaiting();
            MyProtocol.startGetNearbyUserList(getActivity(), rpc, MyProtocol.Cate.stranger.toString(), location.getLatitude(), location.getLongitude(), page, null, new MyProtocol.UserListRpcResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult rpcResult, ArrayList<User> userList, Rpc.Pager tpager) {
                    hideWaiting();
                    // Runs on both success and failure, so the pull-refresh and load-more
                    // indicators always stop once a response arrives.
                    rllv_mine_friend_select_txl.stopRefreshingLoading();
                    if (rpcResult.isSucceed()) {
                        pager = tpager;

                        // An empty page marks the list as fully loaded and leaves the existing
                        // rows untouched, even on a refresh.
                        if(userList.size()==0){
                            rllv_mine_friend_select_txl.completeLoadAll();
                            return;
                        }else{
                            // Refresh replaces the list; load-more appends the new page after the
                            // rows already shown.
                            if (mode == Rpc.RequestMode.Refresh) {
                                mUsers.clear();
                            }
                            mUsers.addAll(userList);
                            adapter.notifyDataSetChanged();
                            if (userList.size() == 0) {
                                rllv_mine_friend_select_txl.completeLoadAll();
                                return;
                            }
                        }

                    } else {
                        showError(rpcResult);
                    }
                }
            });
        }
        private void setAdapter(){
            adapter=new BaseAdapter() {
                @Override
                public int getCount() {
                    return mUsers.size();
                }

                @Override
                public Object getItem(int i) {
                    return null;
                }

                @Override
                public long getItemId(int i) {
                    return 0;
                }

                @Override
                public View getView(int i, View view, ViewGroup viewGroup) {
                    // Rows are recycled: a holder is created and tagged only for a new view, then
                    // every row is rebound to the user at its position.
                    if(view==null) {
                        view=View.inflate(getActivity(),R.layout.mine_friend_select_fujin_cell,null);
                        FujinHolder holder=new FujinHolder(view);
                        view.setTag(holder);
                    }
                    FujinHolder holder=(FujinHolder)view.getTag();
                    holder.setFujin(mUsers.get(i));

                    return view;
                }
            };
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // View view为被点击的位置的View
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Opens the page for the kid returned by getAnyKid of the tapped user.
                    KidActivity.show(getActivity(),mUsers.get(i).getAnyKid(),0);
                }
            });
        }

        private BaseAdapter adapter;


        /**
         * Created with the fragment and stopped in onDestroyView; setLoc uses it for each lookup.
         */
        BaiduLoc loc=new BaiduLoc();
        BDLocation location;
        private void setLoc(final Rpc.RequestMode mode) {
            loc.start(getActivity(), new BaiduLoc.BaiduLocListener() {
                @Override
                public void onBaiduLocation(BDLocation tlocation) {
                    // Stored for both the list request and the per-row distance text.
                    location=tlocation;
                    loc.stop();// 注意要关闭
                    // Sends the city, matched by name against the app's server constants, together
                    // with the coordinates to the server. The nearby list is fetched only after
                    // this succeeds, so a failure shows the error and leaves the list as it was.
                    MyProtocol.startSetLoc(getActivity(),rpc, MyApplication.context().serverConst.getCityByName(location.getCity()), location.getLatitude(), location.getLongitude(), null, new MyProtocol.DefaultResultListener() {
                        @Override
                        public void onRpcResult(Rpc.RpcResult rpcResult) {
                            if(rpcResult.isSucceed()){
                                startGet(mode);
                            }else{
                                MineAddFujinFragment.this.showError(rpcResult);
                            }
                            loc.stop();
                        }
                    });

                }
            });
        }

        @Override
        public void onBackClicked(View v) {
            super.onBackClicked(v);
        }
        public void onRightClicked(View v){

        }



        /**
         * Backing data for the adapter; it is cleared only by a refresh that returns users.
         */
        private ArrayList<User> mUsers=new ArrayList<>();


        /**
         * Keeps one row's injected views in the row's tag so getView does not look them up again.
         */
        private class FujinHolder{
            @ViewInject(id=R.id.tv_mine_friend_add)
            View addFriend;
            public FujinHolder(View v){
                FinalActivity.initInjectedView(this,v);
            }
            @ViewInject(id=R.id.civ_mine_friend_por)
            CircleImageView civ_mine_friend_por;

            @ViewInject(id=R.id.tv_mine_friend_name)
            TextView tv_mine_friend_name;

            @ViewInject(id=R.id.tv_mine_friend_whos)
            TextView tv_mine_friend_whos;

            public void setFujin(final User user) {
                // The portrait comes from the user's kid, while the name comes from the user.
                civ_mine_friend_por.setUrl(user.getAnyKid().portrait.s());
                tv_mine_friend_name.setText(user.getAnyNickName());


                // need set, should not null
                {
                    // Always set, even when empty, so a recycled row does not keep a previous
                    // user's distance.
                    String disStr="";
                    if(location!=null){
                        double lat = user.lat;
                        double lng = user.lng;
                         //根据两点坐标计算两点间的直线距离
                        double distance = DistanceUtil.getDistance(new LatLng(location.getLatitude(),location.getLongitude()), new LatLng(lat,lng));
                        // Distance is in meters: 2345.6 becomes 距您2.3km, while 850.7 is cast to
                        // int and becomes 距您850m. Locale.getDefault() makes the decimal mark
                        // follow the device settings.
                        if (distance >= 1000) {
                            disStr = String.format(Locale.getDefault(),"距您%.1fkm",distance / 1000);
                        } else {
                            disStr = String.format(Locale.getDefault(),"距您%dm",(int) distance);
                        }
                    }
                    tv_mine_friend_whos.setText(disStr);
                }

                // Rebinds the click listener on each bind so a recycled add button acts on the
                // row's current user.
                addFriendFromUser(user,addFriend);

            }

            private void addFriendFromUser(final User user,View addFriend){
                addFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                            //如果根本不需要确认，直接添加好友
                            if(user.add_friend_need_confirm==0){
                                // No verification message is sent when the user accepts requests
                                // without confirmation.
                                startAdd(user,null);
                            }else{
                                // The dialog's confirm passes the trimmed verification text, which
                                // may be empty, and then dismisses itself.
                                new MineAddFriendUserDialog(getActivity(),user) {
                                    @Override
                                    public void onQuedingClicked(String inputText) {
                                        startAdd(user,inputText);
                                        // 验证OK，返回值为inputText
                                    }
                                }.show();
                            }
                    }
                    private void startAdd(User user,String inputText) {
                        // 开启加载动画
                        showWaiting();
                        MyProtocol.startAddFriend(getActivity(), rpc, user.id, inputText, null,new MyProtocol.AddFriendRpcResultListener() {
                            @Override
                            public void onRpcResult(Rpc.RpcResult rpcResult, String status,String jiansuo) {
                                hideWaiting();
                                // On success the list is reloaded in refresh mode using the stored
                                // location, without a new location lookup.
                                if (rpcResult.isSucceed()) {
                                    // A status of friend means the two are now friends; any other
                                    // status means the request awaits the other side, and a null
                                    // status shows no toast.
                                    if (status!=null) {
                                        if (status.equals("friend")) {
                                            showToast("添加好友成功，你们现在已经是好友了。");
                                        } else {
                                            showToast("请求已发出，等待对方确认");
                                        }
                                    }
                                    // 刷新界面，重新获取该数据
                                    startGet(Rpc.RequestMode.Refresh);
                                } else {
                                    showError(rpcResult);
                                }
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void onLoad() {
            // Load-more also repeats the location lookup and upload before asking for the next
            // page.
            init(Rpc.RequestMode.LoadMore);
        }

        @Override
        public void onRefresh() {
            init(Rpc.RequestMode.Refresh);
        }

    }
}

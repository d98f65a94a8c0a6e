/*
 * Lets the signed-in user pick recommended Fuwu items from a staggered, paged grid and submit the
 * picks. The fragment loads the first page when its view is built. Pull-to-refresh reloads and
 * clears any selection, and the load listener appends the next page using the stored pager. Next
 * sends the selected items for the account's kid id. On success, the bReg flag from the launch
 * intent decides between opening MainActivity with the saved credentials and simply closing the
 * screen.
 */
package com.vellavo.tw.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Fuwu;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.ActivityHelper;
import com.vellavo.tw.ui.adapter.TwGridViewAdapter;
import com.vellavo.tw.ui.main.MainActivity;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.com.etsy.android.grid.StaggeredGridView;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_StaggeredGridView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

public class RegisterQuguoActivity extends ActivityBase {

    /**
     * The fragment reads bReg back from the activity's intent, not from fragment arguments.
     */
    public static void show(Context context, boolean bReg) {
        Intent intent = new Intent(context, RegisterQuguoActivity.class);
        intent.putExtra("bReg", bReg);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewDefault();
        if (savedInstanceState == null) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            setSingleFragment(fragment);
        }
    }

    public static class PlaceholderFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {
        @ViewInject(id = R.id.swipe_container)
        private RefreshLayout_StaggeredGridView swipe_container;
        @ViewInject(id = R.id.grid_view)
        private StaggeredGridView mGridView;
        /**
         * The same list objects are handed to the adapter, so they are cleared and filled in place
         * and never replaced. mfuwus holds the shown items and mSelectfuwus the picked ones.
         */
        ArrayList<Fuwu> mfuwus = new ArrayList<>();
        ArrayList<Fuwu> mSelectfuwus = new ArrayList<>();
        TwGridViewAdapter adapter;

        @ViewInject(click = "onNextClicked", id=R.id.button_next)
        Button button_next;

        /**
         * Paging state from the last successful non-empty page. It is null before any such reply,
         * and an empty page leaves it unchanged.
         */
        Rpc.Pager pager;

        @ViewInject(click = "onRightClicked", id = R.id.tv_right)
        TextView tv_right;

        boolean bReg = false;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            rootView = inflater.inflate(R.layout.activity_regquguo, container,
                    false);
            FinalActivity.initInjectedView(this, rootView);
            // The refresh layout is linked to the grid before init adds the footer and starts the
            // first load.
            swipe_container.setListView(mGridView);
            init();

            Intent intent = getActivity().getIntent();
            // Only onNextClicked uses bReg, so reading it after the first load has started is
            // enough.
            bReg = intent.getBooleanExtra("bReg", false);
            return rootView;
        }

        public void onRegisterClicked(View view) {

            todo();

        }

        void init() {
            adapter = new TwGridViewAdapter(getActivity(), mfuwus, mSelectfuwus);
            swipe_container.setOnRefreshListener(this);
            swipe_container.setOnLoadListener(this);
            swipe_container.addFooter();
            mGridView.setAdapter(adapter);
            getData(Rpc.RequestMode.Refresh);
        }

        public void onRightClicked(View view) {
            ActivityHelper.getActivityHelper().finishActivity(getActivity());
        }

        public void onNextClicked(View view) {
            // An empty selection is rejected with a toast, and nothing is sent.
            if (mSelectfuwus.size() == 0) {
                Toast.makeText(getActivity(), "您还没有选哦", Toast.LENGTH_SHORT).show();
                return;
            }

            showWaiting();
            // The picks are saved for the id returned by the account's getAnyKidId, with the fixed
            // value 1 passed along.
            long uid = accountuser().getAnyKidId();
            MyProtocol.startAddQuguolist(getActivity(), rpc, uid, mSelectfuwus, 1, null,
                    new MyProtocol.DefaultResultListener() {
                        @Override
                        public void onRpcResult(Rpc.RpcResult result) {
                            hideWaiting();
                            if (result.isSucceed()) {
                                // After registration, MainActivity is opened with the stored uid
                                // and password, and this screen is finished through
                                // ActivityHelper. Otherwise the activity simply finishes.
                                if (bReg) {
                                    MainActivity.show(getActivity(), app().getAccount().uid,
                                            app().getAccount().password);
                                    ActivityHelper.getActivityHelper().finishActivity(getActivity());
                                } else {
                                    getActivity().finish();
                                }

                            } else {
                                showError(result);
                            }
                        }
                    });
        }

        private void getData(final Rpc.RequestMode refreshmode) {
            // The base class derives the page index from the request mode and the current pager.
            int pageindex = computeRequestPageIndex(refreshmode, pager);
            showWaiting();
            MyProtocol.startGetRecommendQuguolist(getActivity(), rpc,pageindex, null,
                    new MyProtocol.GetRecommendQuguolistRpcResultListener() {
                        @Override
                        public void onRpcResult(Rpc.RpcResult result, ArrayList<Fuwu> fuwus, Rpc.Pager _pager) {
                            // The refresh and load spinners and the waiting indicator stop on
                            // every reply, success or failure.
                            swipe_container.stopRefreshingLoading();
                            hideWaiting();
                            if (result.isSucceed()) {
                                // A refresh drops both the loaded items and the selection, so
                                // picks made before a pull-to-refresh are lost. Load-more keeps
                                // both lists and appends to mfuwus.
                                if (refreshmode == Rpc.RequestMode.Refresh) {
                                    mfuwus.clear();
                                    mSelectfuwus.clear();
                                }
                                // A null or empty page still redraws the grid, so a refresh that
                                // returns nothing shows an empty grid. The pager keeps its
                                // previous value.
                                if (fuwus == null || fuwus.size() ==0){
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                                pager = _pager;
                                mfuwus.addAll(fuwus);
                                adapter.notifyDataSetChanged();
                            } else {
                                showError(result);
                            }
                        }
                    }
            );
        }

        @Override
        public void onRefresh() {
            getData(Rpc.RequestMode.Refresh);
        }

        @Override
        public void onLoad() {
            getData(Rpc.RequestMode.LoadMore);
        }
    }
}

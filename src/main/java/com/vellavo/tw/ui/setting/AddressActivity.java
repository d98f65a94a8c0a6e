/*
 * Lists the user's saved addresses in a pull-to-refresh list that loads pages on demand. A header
 * row opens the add screen unless ten or more rows are loaded, and each row's delete icon asks for
 * confirmation before the delete request. Successful adds and deletes post AddressChangedEvent,
 * and this fragment answers it with a full refresh instead of editing rows locally. When launched
 * with ADDRESS_RESULT_FLAG set to ADDRESS_GET_RESULT, tapping a row returns that address as the
 * activity result and finishes.
 */
package com.vellavo.tw.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Address;
import com.vellavo.tw.protocol.MyProtocol;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

public class AddressActivity  extends ActivityBase{
    /**
     * Flag value that switches the list into pick-and-return mode.
     */
    static public int ADDRESS_GET_RESULT=1;
    /**
     * Intent extra key holding that flag.
     */
    static public String ADDRESS_RESULT_FLAG="address_result_flag";

    public static void show(Context context){
        context.startActivity(new Intent(context, AddressActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        if (savedInstanceState == null) {
            this.setSingleFragment(new AddressFragment());
        }
    }

    public static class AddressFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener{
        @ViewInject(id = R.id.swipe_container)
        RefreshLayout_ListView swipe_container;
        @ViewInject(id = R.id.listView)
        ListView listView;
        ArrayList<Address> addresses=new ArrayList<Address>();
        BaseAdapter adapter;
        Rpc.Pager pager;
        /**
         * afinal binds the click to the method named by the click string, so renaming
         * onBackClicked breaks this binding.
         */
        @ViewInject( id= R.id.navbarLeftImageView, click = "onBackClicked")
        ImageView navbarLeftImageView;
        /**
         * Read from the launching intent; the default 0 keeps browse mode, where rows are not
         * clickable.
         */
        int address_result_flag=0;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_address);
            FinalActivity.initInjectedView(this, rootView);

            address_result_flag=this.getActivity().getIntent().getIntExtra(ADDRESS_RESULT_FLAG,0);


            swipe_container.setOnRefreshListener(this);
            swipe_container.setOnLoadListener(this);
            // The header is added before the adapter is set, since older ListView versions require
            // that order. This also runs before startGet, whose callback uses adapter.
            setListView();
            startGet(Rpc.RequestMode.Refresh);

            return rootView;
        }

        private void startGet(final Rpc.RequestMode requestMode) {
            // A load-more with no pager yet, or with no pages left, marks the list fully loaded
            // and skips the request.
            if (requestMode == Rpc.RequestMode.LoadMore) {
                if (pager == null || !pager.hasMore()) {
                    swipe_container.completeLoadAll();
                    return;
                }
            }
            int n = computeRequestPageIndex(requestMode, pager);
            showWaiting();
            MyProtocol.startGetAddressList(
                    this.getActivity(),
                    this.rpc,
                    n,
                    null,
                    new MyProtocol.GetAddressListRpcResultListener(){

                        @Override
                        public void onRpcResult(Rpc.RpcResult result, ArrayList<Address> addresses, Rpc.Pager pager) {
                            hideWaiting();
                            swipe_container.stopRefreshingLoading();
                            if (result.isSucceed()) {
                                // On Refresh the old rows are cleared and the list is redrawn
                                // before the new rows are appended and drawn again.
                                if (requestMode == Rpc.RequestMode.Refresh) {
                                    AddressFragment.this.addresses.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                AddressFragment.this.pager = pager;
                                AddressFragment.this.addresses.addAll(addresses);
                                adapter.notifyDataSetChanged();
                            } else {
                                showError(result);
                            }
                        }
                    });
        }

        private void setListView(){
            View headerView = View.inflate(getActivity(), R.layout.address_header, null);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Counts only the rows held in addresses, e.g. 10 loaded rows block adding and
                    // 9 allow it.
                    if (addresses != null && addresses.size() >= 10) {
                        AddressFragment.this.showToast("最多只能添加10条地址信息");
                        return;
                    }
                    AddAddressActivity.show(AddressFragment.this.getActivity());
                }
            });
            listView.addHeaderView(headerView);

            setAdapter();
            listView.setAdapter(adapter);
        }

        private void setAdapter(){
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return addresses.size();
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
                    // Only a fresh row gets a new holder; recycled rows reuse the one in their
                    // tag.
                    if (convertView == null) {
                        convertView = View.inflate(getActivity(), R.layout.cell_address, null);
                        convertView.setTag(new AddressCellHolder(convertView));
                    }
                    ((AddressCellHolder) convertView.getTag()).setView(addresses.get(position));
                    return convertView;
                }

            };
        }
        /**
         * Asks for confirmation first; the negative button has no listener, so cancelling does
         * nothing.
         */
        private void delAddr(final Address addr) {

            new AlertDialog.Builder(getActivity())
                    .setMessage("你确定要删除这条地址信息吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delAddress(addr.id);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }

        /**
         * A successful delete does not remove the row here; the posted event brings this fragment
         * back through onRefresh to reload the list.
         */
        private void delAddress(long id) {
            MyProtocol.startDelAddress(this.getActivity(), this.rpc, id, null, new MyProtocol.DefaultResultListener(){
                @Override
                public void onRpcResult(Rpc.RpcResult result) {
                    if (result.isSucceed()) {
                        showToast("删除收货地址成功");
                        EventBus.getDefault().post(new Event.AddressChangedEvent());
                    } else {
                        showError(result);

                    }
                }
            });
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
         * Reloads whenever an address is added or deleted, including by AddAddressActivity.
         */
        public void onEventMainThread(Event.AddressChangedEvent event){
            onRefresh();
        }

        /**
         * Holds the injected views of one row and rebinds them to whichever address the row shows.
         */
        class AddressCellHolder {
            @ViewInject(id = R.id.ll_address_cell)
            View ll_address_cell;
            @ViewInject(id = R.id.iv_recy)
            View iv_recy;
            @ViewInject(id = R.id.name)
            TextView name;
            @ViewInject(id = R.id.phone)
            TextView phone;
            @ViewInject(id = R.id.address)
            TextView address;

            public AddressCellHolder(View view) {
                FinalActivity.initInjectedView(this, view);
            }
            public void setView( final Address addr) {
                name.setText(addr.truename);
                phone.setText(addr.phone);
                address.setText(addr.address_text);
                // Replaced on every bind, because a recycled row can show a different address.
                iv_recy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        delAddr(addr);
                    }
                });
                // In pick mode the row click returns the Address under "result_address" with
                // RESULT_OK and closes; putting it in an Intent requires Address to be Parcelable
                // or Serializable.
                if(address_result_flag==AddressActivity.ADDRESS_GET_RESULT){
                    ll_address_cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent();
                            intent.putExtra("result_address",addr);
                            getActivity().setResult(Activity.RESULT_OK,intent);
                            getActivity().finish();
                        }
                    });

                }
            }
        }
    }


}

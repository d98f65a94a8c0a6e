/*
 * Shows the list of services marked for a child, loaded page by page from
 * MyProtocol.startGetXiangqulist into the wantgos list that backs an inline BaseAdapter.
 * Pull-to-refresh and load-more on swipe_container both go through startGet, which clears the list
 * on Refresh, appends on LoadMore and keeps the last pager. A tap opens FuwuDetailActivity for the
 * row; a long press asks for confirmation, removes the row locally and sends the change to the
 * server. The GrowValueChangedEvent posted after that server reply leads the handler below to
 * refresh the whole list.
 */
package com.vellavo.tw.ui.wantgo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Kid;
import com.vellavo.tw.model.Wantgo;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.fuwu.FuwuDetailActivity;
import com.vellavo.tw.view.widget.CustomDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import myutil.com.baoyz.swipemenulistview.SwipeMenuListView;
import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

public class XiangquListFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setRootView(R.layout.wantgo_list_fragment);
	    kid = (Kid) getActivity().getIntent().getSerializableExtra("kid");
		// Views must be injected before setListView and init touch listView and swipe_container,
		// which are null until then.
		FinalActivity.initInjectedView(this, rootView);
		swipe_container.setListView(listView);
		init();
		startGet(Rpc.RequestMode.Refresh);
		return rootView;
	}
	
	void init(){
		// getView reuses recycled cells through a XiangquCellHolder stored as the view tag, so
		// each cell is inflated once and afterwards only rebound to wantgos.get(i). The click
		// handlers index wantgos directly instead of calling getItem or getItemId.
		adapter = new BaseAdapter() {
			@Override
			public View getView(int i, View convertView, ViewGroup viewGroup) {
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.wantgo_xiangqu_cell, null);
					XiangquCellHolder holder = new XiangquCellHolder(convertView);
					convertView.setTag(holder);
				}
				((XiangquCellHolder) convertView.getTag()).setWantgo(wantgos.get(i));
				return convertView;
			}
			
			@Override
			public long getItemId(int i) {
				return 0;
			}
			
			@Override
			public Object getItem(int i) {
				return null;
			}
			
			@Override
			public int getCount() {
				return wantgos.size();
			}
		};
		
		swipe_container.setOnRefreshListener(this);
		swipe_container.setOnLoadListener(this);
		swipe_container.addFooter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(NilOnItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);    
	}
	
    /**
     * The positive setter carries the "否" (No) label and only closes the dialog; the negative
     * setter carries "是" (Yes) and performs the delete.
     */
    private void showConfirmDialog(final int position) {
        try {
            final CustomDialog dialog = new CustomDialog(getActivity());
            dialog.setMessage("是否删除？");
            dialog.setPositiveButton("否", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton("是", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    showWaiting();
                    // The ListView position counts header rows, so the header count is subtracted
                    // to index wantgos; with one header, list position 3 maps to wantgos index 2.
                    final int pos = position - listView.getHeaderViewsCount();
                    MyProtocol.startSetXiangqu(getActivity(), rpc, wantgos.get(pos).fuwu.id,accountuser().getAnyKidId(),false, null, new MyProtocol.DefaultResultListener() {
                        @Override
                        public void onRpcResult(Rpc.RpcResult result) {
                            hideWaiting();
                            if (result.isSucceed()) {
                            }
                            // The event is posted whatever the result, and onEventMainThread in
                            // this class reloads the list when the event reaches it.
                            EventBus.getDefault().post(new Event.GrowValueChangedEvent());
                        }
                    });
                    // The row is removed and the list redrawn right away, without waiting for the
                    // server reply.
                    wantgos.remove(position - listView.getHeaderViewsCount());
                    adapter.notifyDataSetChanged();
                }
            });
            dialog.show();
        } catch (Exception e) {

        }
    }
	
   AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
       @Override
       public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
           showConfirmDialog(position);
           // Returning true consumes the long press so it does not also fire the item click.
           return true;
       }
   };
	
	AdapterView.OnItemClickListener NilOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
			// Same header-row adjustment as in the delete dialog before indexing wantgos.
			position = position-listView.getHeaderViewsCount();
			FuwuDetailActivity.show(getActivity(),wantgos.get(position).fuwu.id);
		}
	};

	void startGet(final Rpc.RequestMode refreshmode) {
		// computeRequestPageIndex derives the page from the mode and the last pager, and pager is
		// replaced only after a non-empty successful reply.
		int requestpage = computeRequestPageIndex(refreshmode, pager);
		long kid =  accountuser().getAnyKidId();
		showWaiting();
		MyProtocol.startGetXiangqulist(getActivity(), rpc,kid, requestpage, null, new MyProtocol.GetWantgolistRpcResultListener() {
			@Override
			public void onRpcResult(Rpc.RpcResult result, ArrayList<Wantgo> arr, Rpc.Pager pager) {
				swipe_container.stopRefreshingLoading();
				hideWaiting();
				if (result.isSucceed()) {
					// Refresh clears before the emptiness check, so an empty refresh leaves an
					// empty list, while an empty load-more keeps the existing rows and only marks
					// the footer as complete.
					if (refreshmode == Rpc.RequestMode.Refresh)
						wantgos.clear();
					if (arr == null || arr.size() == 0){
						adapter.notifyDataSetChanged();
						swipe_container.completeLoadAll();
						return;
					}
					XiangquListFragment.this.pager = pager;
					wantgos.addAll(arr);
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
	    // With pageIndex 1, pageSize 10 and totalCount 20, (1+1)*10 = 20 ≥ 20, so the footer is
	    // switched off; the LoadMore request is sent in either case.
	    if (pager != null && (pager.pageIndex + 1) * pager.pageSize >= pager.totalCount) {
	        swipe_container.enableFooter(false);
        }
		startGet(Rpc.RequestMode.LoadMore);
	}
	
	/**
	 * Any GrowValueChangedEvent delivered here, including the one posted after a delete, reloads
	 * the list from the first page.
	 */
	public void onEventMainThread(Event.GrowValueChangedEvent e) {
	    startGet(Rpc.RequestMode.Refresh);
    }

	@ViewInject(id = R.id.listView)
	public SwipeMenuListView listView;
	@ViewInject(id = R.id.swipe_container)
	private RefreshLayout_ListView swipe_container;
	BaseAdapter adapter;
	ArrayList<Wantgo> wantgos = new ArrayList<Wantgo>();
	Kid kid;
	Rpc.Pager pager; // 分页信息

}

/*
 * Shows a paged list of notifications in a single fragment. The fragment fetches pages through
 * MyProtocol into the shared messages list, and the anonymous adapter renders that list with
 * MessageCellHolder rows. Pull-to-refresh replaces the list, load-more appends to it, and pager
 * decides whether more pages remain and what the title shows. Each row has a swipe-revealed delete
 * button that removes the message on the server and then locally. Tapping a row marks it read and
 * may navigate to its target.
 */
package com.vellavo.tw.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.Message;
import com.vellavo.tw.protocol.MyProtocol;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.com.daimajia.swipe.SwipeLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

public class MessageListActivity extends ActivityBase{

	public static void show(Context context ){
		Intent intent = new Intent(context , MessageListActivity.class) ;
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		    // Only a fresh start adds the fragment. After recreation the fragment manager restores
		    // the existing one, and adding it again would stack a duplicate.
		    if (savedInstanceState == null) {
		    	
		    	setSingleFragment(new MessageListFragment());
		    }
	}

	public static class MessageListFragment extends FragmentBase 
	implements PullRefreshLayout.OnRefreshListener,RefreshLayoutT.OnLoadListener{

		@ViewInject(id=R.id.navbarLeftImageView,click="onBackClicked")
		ImageView navbarLeftImageView;
		@ViewInject(id=R.id.navbarTextViewTitle)
		TextView navbarTextViewTitle;
		@ViewInject(id=R.id.listView)
		ListView listView;
		BaseAdapter adapter;
			
		ArrayList<Message> messages = new ArrayList<Message>();
		Rpc.Pager pager;
		@ViewInject(id = R.id.swipe_container)
		private RefreshLayout_ListView swipe_container;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setRootView(R.layout.message_list_fragment);
			// Injection must come before setListView and init, which both use the injected views.
			FinalActivity.initInjectedView(this, rootView);
			swipe_container.setListView(listView);
			init();
			// The first page loads as a refresh, so the list is filled from empty.
			startGet(Rpc.RequestMode.Refresh);
		    return rootView;
		}
		
		void init(){
			adapter = new BaseAdapter() {
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Rows are inflated once and then reused, and the holder kept in the tag skips
					// later id lookups. The root of message_cell is cast to SwipeLayout, so it
					// must be one; the delete button lies beneath the row and is revealed by
					// dragging from the right edge.
					if(convertView == null)
					{
						convertView = View.inflate(getActivity(), R.layout.message_cell,null);
						convertView.setTag(new MessageCellHolder(convertView));
						SwipeLayout swipeLayout = (SwipeLayout)(convertView);
						swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
						swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
					}
					convertView.requestLayout();
					MessageCellHolder cellHolder = (MessageCellHolder) convertView.getTag();
					final Message message = messages.get(position);
					cellHolder.setMessage(message);

					// The listener is set again on every bind because a recycled row can show
					// another position. The captured final message ties the delete to the item
					// shown now.
					cellHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showWaiting();
							MyProtocol.startDeleteMessage(getActivity(), rpc, message.id, null, new MyProtocol.DefaultResultListener() {
								
								@Override
								public void onRpcResult(Rpc.RpcResult result) {
									hideWaiting();
									if(result.isSucceed())
									{
										// Removing by object rather than by position stays correct
										// even if the list changed while the request was pending.
										// The event lets listeners update unread counts.
										messages.remove(message);
										adapter.notifyDataSetChanged();
										EventBus.getDefault().post(new Event.UnreadChangedEvent());
									}
									else
									{
										showError(result);
									}
								}
							});
						}
					});
					
					return convertView;
				}
				
				@Override
				public long getItemId(int position) {
					return 0;
				}
				
				@Override
				public Object getItem(int position) {
					return null;
				}
				
				@Override
				public int getCount() {
					return messages.size();
				}
			};
			
			swipe_container.setOnRefreshListener(this);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Message message = messages.get(position);
					// Setting read to 1 and notifying makes the holder hide the unread marker, and
					// this change is local only. Only cate "normal" navigates; equals is called on
					// cate, so cate must be non-null.
					message.read = 1;
					adapter.notifyDataSetChanged();
					if(message.cate.equals("normal")){
						MyApplication.goToActivity(rpc, getActivity(), message.target_type, message.target_id+"", message.url,MyApplication.From.message);

					}
				}
			});
		}
		
		/**
		 * Computes the page index from the mode and the current pager. A load-more whose pager
		 * reports no more pages ends with completeLoadAll and sends no request. A null pager still
		 * requests.
		 */
		void startGet(final Rpc.RequestMode requestMode) {
			final int requestPageIndex = computeRequestPageIndex(requestMode,
					pager);
			if (requestMode == Rpc.RequestMode.LoadMore) {
				if (pager != null && !pager.hasMore()) {
					swipe_container.completeLoadAll();
					return;
				}
			}
			showWaiting();
			MyProtocol.startGetMessagelist(getActivity(), rpc,
					requestPageIndex , null,
					new MyProtocol.MessagelistRpcResultListener() {

						@Override
						public void onRpcResult(Rpc.RpcResult result,
								ArrayList<Message> data, Rpc.Pager pagerResult) {
							hideWaiting();
							swipe_container.stopRefreshingLoading();
							if (result.isSucceed()) {
								// The list is cleared only after a successful refresh, so a failed
								// refresh keeps the old rows.
								if (requestMode == Rpc.RequestMode.Refresh) {
									messages.clear();
								}
								pager = pagerResult;
								messages.addAll(data);
								adapter.notifyDataSetChanged();
								updateHasMore();
								updateTitle();
								EventBus.getDefault().post(new Event.AccountSettingChangedEvent());
							} else {
								showError(result);
							}
						}

					});
		}
		
		/**
		 * More pages are assumed while the server's totalCount exceeds the rows held. For example,
		 * totalCount 45 with 40 rows enables load-more. Removing the load listener stops further
		 * onLoad calls.
		 */
		void updateHasMore() {
			if (pager != null && pager.totalCount > messages.size()) {
				swipe_container.setHasMore(true);
				swipe_container.setOnLoadListener(this);
			} else {
				swipe_container.setHasMore(false);
				swipe_container.setOnLoadListener(null);
			}
		}
		
		/**
		 * Before the first successful load, pager is null, so the plain title is shown.
		 */
		void updateTitle() {
			if (pager != null) {
				navbarTextViewTitle.setText(String.format("%d条通知",
						pager.totalCount));
			} else {
				navbarTextViewTitle.setText("通知");
			}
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
		public void onBackClicked(View view) {
			super.onBackClicked(view);
		}

		/**
		 * When this event is delivered, the list reloads from the first page. That includes the
		 * event this fragment posts after a delete.
		 */
		public void onEventMainThread(Event.UnreadChangedEvent event) {
			startGet(Rpc.RequestMode.Refresh);
		}
	}

}

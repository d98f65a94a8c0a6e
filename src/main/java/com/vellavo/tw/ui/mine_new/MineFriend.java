/*
 * Lists the user's friends with pull-to-refresh, load-more paging and an empty-state view, and
 * lets the user remove a friend by swiping a row. MineFriendFragment does the work, and the
 * activity only hosts it. startGet works out the page index from the request mode and the last
 * stored pager. Its callback replaces the rows on Refresh and appends them on LoadMore. A delete
 * goes to the server first, and the row leaves the local list only after that succeeds. Tapping a
 * row opens that friend's kid page.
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

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.User;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.user.KidActivity;
import com.vellavo.tw.view.CircleImageView;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.com.daimajia.swipe.SwipeLayout;
import myutil.util.BkUtil;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

public class MineFriend extends ActivityBase {

	public static void show(Context context) {
		Intent i = new Intent(context, MineFriend.class);
		context.startActivity(i);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		if (savedInstanceState == null) {
			setSingleFragment(new MineFriendFragment());
		}
	}

	static public class MineFriendFragment extends FragmentBase implements
			PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

		@Override public View onCreateView(LayoutInflater inflater,
										   ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			this.setRootView(R.layout.mine_friend_fragment);
			FinalActivity.initInjectedView(this, rootView);
			// Registers this fragment as both the refresh and the load listener, which routes user
			// gestures to onRefresh and onLoad below.
			this.rllv_mine_friend.setListView(listView);
			rllv_mine_friend.setOnRefreshListener(this);
			rllv_mine_friend.setOnLoadListener(this);
			init();
			return rootView;
		}

		private void init() {
			setAdapter();
			listView.setAdapter(adapter);
			startGet(Rpc.RequestMode.Refresh);
		}

		/**
		 * The page index comes from the base class using the mode and the pager saved by the last
		 * non-empty success.
		 */
		private void startGet(final Rpc.RequestMode refresh) {
			int computeRequestPageIndex = computeRequestPageIndex(refresh,
					pager);
			this.showWaiting();
			MyProtocol.startGetFriendList(this.getActivity(), rpc,
					computeRequestPageIndex,
					null, new MyProtocol.UserListRpcResultListener() {

						@Override public void onRpcResult(Rpc.RpcResult result,
								ArrayList<User> users, Rpc.Pager pager) {
							hideWaiting();
							rllv_mine_friend.stopRefreshingLoading();
							if (result.isSucceed()) {
								// The empty page shows when a Refresh returns no pager, when the
								// pager reports totalCount 0, or when there is no pager and
								// nothing is loaded yet; for example, a pager with totalCount 25
								// hides it.
								if ((refresh == Rpc.RequestMode.Refresh && pager == null)
										|| (pager != null && pager.totalCount == 0)
										|| (pager == null && friends.size() == 0)) {
									showNonePage();
								} else {
									hideNonePage();
								}

								// An empty page returns before the pager is saved or the list is
								// cleared, so a Refresh with no rows keeps the old rows and marks
								// loading complete.
								if (users.size() == 0) {
									rllv_mine_friend.completeLoadAll();
									return;
								}
								// Saving the pager only here means the next LoadMore index follows
								// the last page that actually had rows.
								MineFriendFragment.this.pager = pager;
								// Refresh clears the list before adding rows; LoadMore only
								// appends.
								if (refresh == Rpc.RequestMode.Refresh) {
									friends.clear();
								}
								friends.addAll(users);
								adapter.notifyDataSetChanged();
								if (users.size() == 0) {
									rllv_mine_friend.completeLoadAll();
									return;
								}
							} else {
								showError(result);
							}

						}
					});
		}

		private void showNonePage() {
			rllv_mine_friend.setVisibility(View.INVISIBLE);
			ll_none_data.setVisibility(View.VISIBLE);
		}

		private void hideNonePage() {
			rllv_mine_friend.setVisibility(View.VISIBLE);
			ll_none_data.setVisibility(View.GONE);
		}

		private void setAdapter() {
			// The adapter is kept across repeated view creation for the same fragment instance;
			// the item click listener is set every time because the ListView is new.
			if (adapter == null) {
				adapter = new BaseAdapter() {
					@Override public View getView(final int position,
												  View convertView, ViewGroup parent) {
						if (convertView == null) {
							convertView = View.inflate(getActivity(),
									R.layout.mine_friend_fragment_cell, null);
							convertView.setTag(new FriendCellHolder(
									convertView));
							// The row's root view is the SwipeLayout; its mode and right-hand drag
							// edge are set once, when the row is inflated.
							SwipeLayout swipeLayout = ((SwipeLayout) convertView);
							swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
							swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
						}
						// 请求View重新布局（复用的SwipeLayout）
						convertView.requestLayout();
						FriendCellHolder holder = (FriendCellHolder) convertView
								.getTag();
						final User user = friends.get(position);
						holder.setUser(user);
						// Rebound on every getView so a recycled row deletes the user it now
						// shows, not the one it was made for.
						holder.delete
								.setOnClickListener(new View.OnClickListener() {
									@Override public void onClick(View v) {
										showWaiting();
										MyProtocol.startRemoveFriend(
												getActivity(), rpc, user.id,
												null,
												new MyProtocol.DefaultResultListener() {
													@Override public void onRpcResult(
															Rpc.RpcResult result) {
														hideWaiting();
														if (result.isSucceed()) {
															// The row is removed locally only after the server
															// reports success, using the list's remove(Object),
															// which matches by equals.
															friends.remove(user);
															adapter.notifyDataSetChanged();

															BkUtil.showToast(
																	getActivity(),
																	"删除成功");
														} else {
															showError(result);
														}
													}
												});
									}
								});
						return convertView;
					}
					@Override public long getItemId(int position) {
						return 0;
					}
					@Override public Object getItem(int position) {
						return null;
					}
					@Override public int getCount() {
						return friends.size();
					}
				};
			}
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override public void onItemClick(AdapterView<?> parent,
												  View view, int position, long id) {
					User user = friends.get(position);
					KidActivity.show(getActivity(), user.getAnyKid(), 0);
				}
			});
		}

		public class FriendCellHolder {

			@ViewInject(id = R.id.civ_mine_friend_portView) CircleImageView civ_mine_friend_portView;
			@ViewInject(id = R.id.tv_mine_friend_name) TextView tv_mine_friend_name;
			@ViewInject(id = R.id.tv_mine_friend_whos) TextView tv_mine_friend_whos;
			@ViewInject(id = R.id.ll_mine_friend_cell) View ll_mine_friend_cell;
			@ViewInject(id = R.id.tv_mine_friend_delete) public View delete;

			public FriendCellHolder(View view) {
				FinalActivity.initInjectedView(this, view);
			}
			/**
			 * A null user leaves the row's old contents unchanged.
			 */
			public void setUser(User user) {
				if (user == null) {
					return;
				}
				civ_mine_friend_portView.setUrl(user.getAnyPortrait().s());
				tv_mine_friend_name.setText(user.getAnyNickName());
				String str = "";
				// The caption is set to empty on each bind, so a recycled row never keeps text
				// from another user.
				tv_mine_friend_whos.setText(str);
			}
		}
		@ViewInject(id = R.id.rllv_mine_friend) RefreshLayout_ListView rllv_mine_friend;
		@ViewInject(id = R.id.listView) ListView listView;
		@ViewInject(id = R.id.ll_none_data) View ll_none_data;
		/**
		 * Each click attribute names its handler method by string, so renaming those methods
		 * breaks the binding.
		 */
		@ViewInject(click = "onAddFriendClicked", id = R.id.iv_mine_friend_add) View iv_mine_friend_add;
		@ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView) View backImage;
		@ViewInject(click = "onRightClicked", id = R.id.tv_right) View tv_right;
		BaseAdapter adapter = null;
		/**
		 * Backing list for the adapter; the loaders and delete callbacks all change it on the UI
		 * thread's callbacks.
		 */
		ArrayList<User> friends = new ArrayList<User>();
		Rpc.Pager pager;

		@Override public void onBackClicked(
				View v) {
			super.onBackClicked(v);
		}

		public void onRightClicked(View v) {
			MineYinsi.show(getActivity());
		}

		public void onAddFriendClicked(View v) {
			MineAddFriend.show(this.getActivity());
		}
		/**
		 * Relies on setAdapter having run first, since it notifies the adapter right after
		 * removing the user.
		 */
		public void removeUser(User user) {
			friends.remove(user);
			adapter.notifyDataSetChanged();
		}

		/**
		 * Scrolling to the end requests the next page and appends it; onRefresh reloads from the
		 * first page and replaces the list.
		 */
		@Override public void onLoad() {
			startGet(Rpc.RequestMode.LoadMore);
		}

		@Override public void onRefresh() {
			startGet(Rpc.RequestMode.Refresh);
		}
	}

}

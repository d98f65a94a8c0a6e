/*
 * Shows a list of users that the viewer can open or send friend requests to. The list either comes
 * ready-made in the intent as "pUsers" or is fetched by a stranger search on "key_word". The
 * activity only hosts MineAddFujinFragment, and that fragment does the work. onCreateView reads
 * the extras and attaches the adapter, then starts one location request and finally either uses
 * the passed list or starts the search. Each row shows the "whos" extra as its caption if one was
 * given, or else its distance from the location fix once that fix arrives.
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
import com.vellavo.tw.model.User;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.user.KidActivity;
import com.vellavo.tw.view.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.baidu.BaiduLoc;
import renneren.com.o2o.base.Rpc;

public class MineAddStranger extends ActivityBase {

	/**
	 * A non-null whos replaces the distance text on every row, even after a location fix arrives.
	 */
	public static void show(Context context, String key_word, String whos) {
		Intent i = new Intent(context, MineAddStranger.class);
		i.putExtra("key_word", key_word);
		i.putExtra("whos", whos);
		context.startActivity(i);
	}

	/**
	 * Passing users makes the fragment show this list instead of sending a search request;
	 * putExtra stores the ArrayList as a Serializable extra.
	 */
	public static void show(Context context, ArrayList<User> users,
							String key_word) {
		Intent i = new Intent(context, MineAddStranger.class);
		i.putExtra("pUsers", users);
		i.putExtra("key_word", key_word);
		context.startActivity(i);
	}

	/**
	 * Without whos, each row's caption falls back to its distance from the viewer.
	 */
	public static void show(Context context, String key_word) {
		Intent i = new Intent(context, MineAddStranger.class);
		i.putExtra("key_word", key_word);
		context.startActivity(i);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		// On recreation the fragment is restored from saved state, so a new one is added only on
		// first creation.
		if (savedInstanceState == null) {
			setSingleFragment(new MineAddFujinFragment());
		}
	}

	public static class MineAddFujinFragment extends FragmentBase implements
			PullRefreshLayout.OnRefreshListener {
		@Override public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			this.setRootView(R.layout.mine_friend_select_stranger_fragment);
			// Injection must run before rllv_mine_friend_select_txl and listView are used in the
			// next lines, or those fields are still null.
			FinalActivity.initInjectedView(this, rootView);

			key_word = getActivity().getIntent().getStringExtra("key_word");
			whos = getActivity().getIntent().getStringExtra("whos");
			pUsers = getIntentUsers();
			rllv_mine_friend_select_txl.setOnRefreshListener(this);
			// The adapter must exist before the location callback and the pUsers branch below,
			// because both call adapter.notifyDataSetChanged().
			setAdapter();
			// One fix gives each row its distance from here.
			loc.start(getActivity(), new BaiduLoc.BaiduLocListener() {
				@Override public void onBaiduLocation(BDLocation bdLocation) {
					// Stopping after the first fix makes location fixed for the life of the view;
					// the notify redraws rows so setFujin can add distances.
					loc.stop();
					location = bdLocation;
					adapter.notifyDataSetChanged();
				}
			});
			if (pUsers != null) {
				// mUsers becomes the intent's list object itself, so a later pull-to-refresh
				// clears and refills that same list with search results.
				mUsers = pUsers;
				adapter.notifyDataSetChanged();
			} else {
				init();
			}
			return rootView;
		}
		/**
		 * Returns null when there is no "pUsers" extra; a failed cast shows a toast and also
		 * returns null, so the fragment falls back to searching.
		 */
		@SuppressWarnings("unchecked") private ArrayList<User> getIntentUsers() {
			ArrayList<User> users = null;
			try {
				users = (ArrayList<User>) getActivity().getIntent()
						.getSerializableExtra("pUsers");
			} catch (Exception e) {
				this.showToast("cast error");
			}
			return users;
		}
		/**
		 * Runs for both the first load and pull-to-refresh, always in Refresh mode.
		 */
		private void init() {
			startGet(Rpc.RequestMode.Refresh);
		}
		/**
		 * Sends key_word to the search; the callback stops both the waiting dialog and the refresh
		 * indicator before checking the result.
		 */
		private void startGet(Rpc.RequestMode mode) {
			this.showWaiting();
			MyProtocol.startSearchStranger(this.getActivity(), rpc, key_word,
					null, new MyProtocol.UserListRpcResultListener() {
						@Override public void onRpcResult(Rpc.RpcResult result,
								ArrayList<User> users, Rpc.Pager pager) {
							hideWaiting();
							rllv_mine_friend_select_txl
									.stopRefreshingLoading();
							if (result.isSucceed()) {
								MineAddFujinFragment.this.pager = pager;
								// An empty result returns before mUsers is cleared, so the rows
								// already shown stay visible and the list is marked fully loaded.
								if (users.size() == 0) {
									rllv_mine_friend_select_txl
											.completeLoadAll();
									return;
								}
								// A non-empty result replaces the whole list rather than appending
								// to it.
								mUsers.clear();
								mUsers.addAll(users);
								adapter.notifyDataSetChanged();
								if (users.size() == 0) {
									rllv_mine_friend_select_txl
											.completeLoadAll();
									return;
								}
							} else {
								showError(result);
							}

						}
					});
		}
		private void setAdapter() {
			// getItem and getItemId return placeholders; the click handler reads mUsers by
			// position directly, so it does not need them.
			adapter = new BaseAdapter() {
				@Override public View getView(int position, View convertView,
						ViewGroup parent) {
					// A holder is made once per inflated row and kept in its tag; recycled rows
					// reuse it and are only re-bound.
					if (convertView == null) {
						convertView = View.inflate(getActivity(),
								R.layout.mine_friend_select_stranger_cell, null);
						convertView.setTag(new FujinHolder(convertView));
					}
					FujinHolder holder = (FujinHolder) convertView.getTag();
					User user = mUsers.get(position);
					holder.setFujin(user);
					return convertView;
				}
				@Override public long getItemId(int position) {
					return 0;
				}
				@Override public Object getItem(int position) {
					return null;
				}
				@Override public int getCount() {
					return mUsers.size();
				}
			};
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					// Opens the kid page for the tapped user's getAnyKid(), with 0 as the third
					// argument.
					KidActivity.show(getActivity(), mUsers.get(position)
							.getAnyKid(), 0);
				}
			});
		}
		/**
		 * Inner, not static, so each row can read the fragment's location and whos while binding.
		 */
		private class FujinHolder {
			@ViewInject(id = R.id.civ_mine_friend_por) CircleImageView civ_mine_friend_por;
			@ViewInject(id = R.id.tv_mine_friend_name) TextView tv_mine_friend_name;
			@ViewInject(id = R.id.tv_mine_friend_whos) TextView tv_mine_friend_whos;
			@ViewInject(id = R.id.tv_mine_friend_add) View addFriend;
			public FujinHolder(View view) {
				FinalActivity.initInjectedView(this, view);
			}
			public void setFujin(final User user) {
				civ_mine_friend_por.setUrl(user.getAnyKid().portrait.s());
				tv_mine_friend_name.setText(user.getAnyNickName());
				String distanceStr = "";
				// Before the first fix arrives location is null and the distance text stays empty.
				if (location != null) {
					double lat = user.lat;
					double lng = user.lng;
					double v = DistanceUtil
							.getDistance(
									new LatLng(location.getLatitude(), location
											.getLongitude()), new LatLng(lat,
											lng));
					// Example: 1534.2 m gives "距您1.5km", while 850.7 m gives "距您850m" because the
					// cast to int truncates; 999.9 m still shows as 999 m.
					distanceStr = (v >= 1000) ? String.format(
							Locale.getDefault(), "距您%.1fkm", v / 1000)
							: String.format(Locale.getDefault(), "距您%dm",
									(int) v);
				}
				String s = (whos != null) ? whos : distanceStr;
				tv_mine_friend_whos.setText(s);
				// The click listener is set again on every bind, so a recycled row always acts on
				// the user it now shows.
				addFriendFromUser(user, addFriend);
			}
			private void addFriendFromUser(final User user, View tv_add) {
				tv_add.setOnClickListener(new View.OnClickListener() {

					@Override public void onClick(View v) {
						// When add_friend_need_confirm is 0 the request goes at once with a null
						// key_word; otherwise the dialog's confirmed text is sent as key_word.
						if (user.add_friend_need_confirm == 0) {
							startAdd(user, null);
						} else {
							new MineAddFriendUserDialog(getActivity(), user) {
								@Override public void onQuedingClicked(
										String key_word) {
									startAdd(user, key_word);
								}
							}.show();
						}
					}

					private void startAdd(User user, String key_word) {
						MineAddFujinFragment.this.showWaiting();
						MyProtocol.startAddFriend(getActivity(), rpc,
								user.id, key_word, null,
								new MyProtocol.AddFriendRpcResultListener() {
									@Override public void onRpcResult(
											Rpc.RpcResult result, String relation,
											String more) {
										MineAddFujinFragment.this.hideWaiting();
										if (result.isSucceed()) {
											// relation "friend" gives one toast and any other
											// non-null value gives the "request sent" toast; a
											// null relation on success shows nothing.
											if (relation != null) {
												if (relation.equals("friend")) {
													showToast("你们已经是好友了");
												} else {
													showToast("请求已发出，等待对方确认");
												}
											}
										} else {
											showError(result);
										}
									}
								});
					}
				});

			}
		}
		@ViewInject(id = R.id.listView) ListView listView;
		@ViewInject(id = R.id.rllv_mine_friend_select_txl) RefreshLayout_ListView rllv_mine_friend_select_txl;
		/**
		 * The click attributes name the handler methods below by string, so renaming those methods
		 * breaks the binding.
		 */
		@ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView) View backImage;
		@ViewInject(click = "onRightClicked", id = R.id.tv_right) View tv_right;
		private BaseAdapter adapter;
		/**
		 * Backing list for the adapter; it is replaced in place by each successful search.
		 */
		private ArrayList<User> mUsers = new ArrayList<User>();
		Rpc.Pager pager;
		String key_word;
		String whos;
		/**
		 * Started in onCreateView and stopped either at the first fix or when the view is
		 * destroyed.
		 */
		BaiduLoc loc = new BaiduLoc();
		BDLocation location;
		ArrayList<User> pUsers = null;

		@Override public void onBackClicked(View v) {
			super.onBackClicked(v);
		}
		public void onRightClicked(View v) {
		}

		/**
		 * Pull-to-refresh always reruns the search, even when the list first came from the intent.
		 */
		@Override public void onRefresh() {
			init();
		}

		@Override public void onDestroyView() {
			// Covers the case where the view is destroyed before any fix has arrived to stop the
			// request.
			loc.stop();
			super.onDestroyView();
		}
	}
}

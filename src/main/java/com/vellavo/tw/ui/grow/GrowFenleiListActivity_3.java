/*
 * Shows a paged list of service items for a category tag passed in the launching intent, with a
 * horizontal sub-category strip, a sort popup, pull-to-refresh and load-more. The activity only
 * hosts one fragment, which reads the Gtag extra set by show(), fetches that tag's tree to build
 * the strip, and requests the first page of items. Filter, sort, sub-category, refresh and
 * load-more actions all go through startGet, which records the requested tag in mtag, sends it
 * with the current sort key and coordinates, and then replaces or extends the shared fuwus list
 * that the list adapter reads. One location fix fills the header address and the adapter's center;
 * requests use that fix whenever no preset center is set.
 */
package com.vellavo.tw.ui.grow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Fuwu;
import com.vellavo.tw.model.Gtag;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.adapter.FuwuAdapter;
import com.vellavo.tw.ui.fuwu.FuwuDetailActivity;
import com.vellavo.tw.view.HorizontalListView;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.baidu.BaiduLoc;
import renneren.com.o2o.base.Rpc;

public class GrowFenleiListActivity_3 extends ActivityBase{


    //两层筛选 or 三层筛选的 title
    public static String getGtagTitle(String itemtag) {
        // Unknown keys keep this default title; itemtag must not be null, because equals is called
        // on it.
        String title = "出发";
        if (itemtag.equals("gtag_youle")) {
            title = "游乐早教";
        } else if (itemtag.equals("gtag_canyin")) {
            title = "童趣食宿";
        } else if (itemtag.equals("gtag_xingqu")) {
            title = "兴趣爱好";
        }else if (itemtag.equals("gtag_yanchu")) {
            title = "演出展览";
        }else if (itemtag.equals("gtag_zhishi")) {
            title = "知识阅读";
        }else if (itemtag.equals("gtag_ziran")) {
            title = "景点郊游";
        }
        return title;
    }

    /**
     * The tag travels as a serializable extra under "htag", and the fragment reads it back with
     * getSerializableExtra in onCreateView, so the key here and there must match.
     */
    public static void show(Context context, Gtag tag) {
        Intent intent = new Intent(context, GrowFenleiListActivity_3.class);
        intent.putExtra("htag", tag);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewDefault();

        // On recreation the saved state is non-null and the existing fragment is kept, so a second
        // fragment is not added on top of it.
        if (savedInstanceState == null){
            setSingleFragment(new GrowFenleiListFragment());
        }

    }

    /**
     * Does all the work of the screen; swipe_container calls back into onRefresh and onLoad
     * because this fragment registers itself as both listeners in init.
     */
    public static class GrowFenleiListFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

        @ViewInject(id = R.id.listView)
        ListView listView;
        @ViewInject(id = R.id.lvFenlei_3)
        ListView lvFenlei_3;
        @ViewInject(click = "onBackClicked", id = R.id.btnBack)
        ImageView btnBack;
        @ViewInject(id = R.id.flHeader)
        FrameLayout flHeader;
        @ViewInject(id = R.id.hlvHeader_2)
        HorizontalListView hlvHeader_2;
        @ViewInject(id = R.id.rlFenlei_3)
        RelativeLayout rlFenlei_3;
        @ViewInject(id = R.id.vBlank)
        View vBlank;
        @ViewInject(id = R.id.swipe_container)
        private RefreshLayout_ListView swipe_container;

        @ViewInject(click = "onTitleClicked", id = R.id.tvShowAge)
        TextView tvShowAge;

        @ViewInject(click = "onFilterClicked", id = R.id.vRight)
        ImageView vRight;
        /**
         * Sort popup built once in initPopup and shown under vRight by onFilterClicked.
         */
        private PopupWindow popTipWindow;
        private View popTipView;

        /**
         * Backing list for the item adapter, whose getFuwus override returns this exact instance;
         * startGet clears it for Refresh and appends for LoadMore, so it must stay the same
         * object.
         */
        ArrayList<Fuwu> fuwus = new ArrayList<>();

        /**
         * Preset map center; zero latitude means none is set, and startGet then falls back to the
         * located position.
         */
        double center_lat;
        double center_lng;
        /**
         * Sort key sent with every item request; the popup options set it, and it stays null until
         * one is chosen unless an address is present at creation.
         */
        String mSortby;
        /**
         * Tag of the most recent item request; refresh, load-more and sort changes reuse it so
         * they stay within the category the user last picked.
         */
        String mtag;

        TextView textViewAddress;
        TextView tvText;

        Gtag htag = null;
        /**
         * Tag key from the launching extra, used by the one-argument startGet and the first header
         * request.
         */
        String gtag = null;
        /**
         * Highlighted strip cell and its position; getView highlights the first cell it builds
         * while old_tag is null, and afterwards any cell drawn at old_posi.
         */
        int old_posi;
        View old_tag = null;
        /**
         * Label for position 0 in each strip, which stands for the parent tag itself rather than
         * one of its sons.
         */
        static String HEADERNAME = "全部";
        /**
         * Paging state from the last non-empty successful response, fed to computeRequestPageIndex
         * to choose the next page.
         */
        Rpc.Pager pager;
        BaseAdapter headerAdapter;
        String address = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.grow_fenlei_3_fragment);

            // The extra must be present; htag.gtag is dereferenced right away.
            htag = (Gtag)getActivity().getIntent().getSerializableExtra("htag");
            gtag = htag.gtag;
            // With an address given, results start sorted by distance instead of the server
            // default.
            if (address != null){
                mSortby = "distance";
            }
            // Injection has to run after setRootView so the annotated views can be found; the
            // injected fields such as tvShowAge are only assigned here.
            FinalActivity.initInjectedView(this, rootView);
            tvShowAge.setText(htag.gname);


            View headerView = View.inflate(getActivity(), R.layout.grow_fenlei_3_list_header, null);
            textViewAddress = (TextView) headerView.findViewById(R.id.textViewAddress);
            textViewAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.requestFocus();
                }
            });
            tvText = (TextView)headerView.findViewById(R.id.tvText);
            // Passing false makes the header row unselectable; the header shifts item positions by
            // one, which the item click listener compensates for.
            listView.addHeaderView(headerView, null, false);

            //绑定刷新容器与列表
            swipe_container.setListView(listView);



            // The popup must exist before onFilterClicked can show it; the strip and the first
            // page are then requested in parallel.
            initPopup();

            //初始化下拉栏
            startGetFenlei(gtag);
            startGet(Rpc.RequestMode.Refresh);
            mtag = gtag;
            init();

            // The first fix is stored for later requests, handed to the adapter as its center, and
            // shown as the header address unless an explicit address was given; loc.stop() ends
            // updates after that first fix.
            loc.start(getActivity(), new BaiduLoc.BaiduLocListener() {
                @Override
                public void onBaiduLocation(BDLocation location) {
                    GrowFenleiListFragment.this.location = location;

                    adapter.center = GrowFenleiListFragment.this.location;
                    if (address != null) {
                        textViewAddress.setText(address);
                    } else {
                        textViewAddress.setText(GrowFenleiListFragment.this.location.getAddrStr());
                    }
                    loc.stop();

                }
            });
            tvText.setVisibility(View.GONE);
            flHeader.setVisibility(View.VISIBLE);
            return rootView;
        }

        /**
         * Fetches the tag tree for the category; on success htag is replaced by the server copy,
         * whose sons feed the header strip. A null tag skips the request, leaving the strip
         * unbuilt.
         */
        private void startGetFenlei(String tag) {
            if (tag == null) {
                return;
            }
            showWaiting();
            MyProtocol.startGetGtag(getActivity(),
                    rpc, tag,
                    null,
                    new MyProtocol.GetGtagsRpcResultListener() {
                        @Override
                        public void onRpcResult(Rpc.RpcResult rpcResult,
                                                Gtag tag) {
                            hideWaiting();
                            if (rpcResult.isSucceed()) {
                                htag = tag;
                                initHeader();
                            } else {
                                showError(rpcResult);
                            }
                        }
                    });

        }

        /**
         * Each of the four options sets mSortby, closes the popup, shows the refresh spinner,
         * reloads the first page for the current tag and jumps to the top; the default option
         * sends an empty sort key.
         */
        private void initPopup() {
            popTipView = View.inflate(getActivity(), R.layout.filter_popup, null);
            popTipWindow = new PopupWindow(popTipView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,true);
            TextView fitler_tuijian_tv = (TextView) popTipView.findViewById(R.id.fitler_tuijian_tv);
            fitler_tuijian_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSortby = "priority";
                    popTipWindow.dismiss();
                    swipe_container.setRefreshing(true);
                    startGet(Rpc.RequestMode.Refresh, mtag);
                    listView.setSelection(0);
                }
            });
            TextView fitler_juli_tv = (TextView) popTipView.findViewById(R.id.fitler_juli_tv);
            fitler_juli_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSortby = "distance";
                    swipe_container.setRefreshing(true);
                    popTipWindow.dismiss();
                    startGet(Rpc.RequestMode.Refresh, mtag);
                    listView.setSelection(0);
                }
            });
            TextView fitler_chengzhang_tv = (TextView) popTipView.findViewById(R.id.fitler_chengzhang_tv);
            fitler_chengzhang_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSortby = "gv_sum";
                    swipe_container.setRefreshing(true);
                    popTipWindow.dismiss();
                    startGet(Rpc.RequestMode.Refresh, mtag);
                    listView.setSelection(0);
                }
            });

            TextView fitler_default_tv = (TextView) popTipView.findViewById(R.id.fitler_default_tv);
            fitler_default_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSortby = "";
                    swipe_container.setRefreshing(true);
                    popTipWindow.dismiss();
                    startGet(Rpc.RequestMode.Refresh, mtag);
                    listView.setSelection(0);
                }
            });
        }


        /**
         * Builds the sub-category strip: position 0 is the whole parent tag, position n is
         * htag.sons[n-1]. For sons [A, B] the count is 3 (all, A, B), and tapping position 2
         * requests B's gtag.
         */
        void initHeader() {

            headerAdapter = new BaseAdapter() {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A new cell is inflated for each call without reusing convertView, so the
                    // highlight state set here belongs to the fresh view.
                    View v = View.inflate(getActivity(), R.layout.grow_fenlei_3_list_cell, null);
                    TextView item = (TextView) v.findViewById(R.id.tvFenleiName_2);
                    if (position == 0) {
                        item.setText(HEADERNAME);
                    } else {
                        item.setText(htag.sons.get(position - 1).gname);
                    }
                    // Marks the selected cell in pink; once old_tag is set only the cell at
                    // old_posi is highlighted when the strip redraws.
                    if (old_tag == null || old_posi == position) {
                        old_tag = v;
                        old_posi = position;
                        TextView tv = (TextView) v.findViewById(R.id.tvFenleiName_2);
                        tv.setTextColor(getResources().getColor(R.color.new_pink_2));
                        View view = v.findViewById(R.id.vFenleiName_2);
                        view.setBackgroundColor(getResources().getColor(R.color.new_pink_2));
                    }
                    return v;

                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public int getCount() {
                    // One extra slot for the leading "all" cell; no tree or no sons yields an
                    // empty strip.
                    return htag == null || htag.sons == null ? 0 : htag.sons.size() + 1;
                }
            };
            hlvHeader_2.setAdapter(headerAdapter);
            hlvHeader_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returns the previously highlighted cell to the normal gray colors before
                    // highlighting the tapped one, so exactly one cell looks selected.
                    TextView tv = (TextView) old_tag.findViewById(R.id.tvFenleiName_2);
                    tv.setTextColor(getResources().getColor(R.color.new_gray_3));
                    View v = old_tag.findViewById(R.id.vFenleiName_2);
                    v.setBackgroundColor(getResources().getColor(R.color.gray_6));


                    tv = (TextView) view.findViewById(R.id.tvFenleiName_2);
                    tv.setTextColor(getResources().getColor(R.color.new_pink_2));
                    v = view.findViewById(R.id.vFenleiName_2);
                    v.setBackgroundColor(getResources().getColor(R.color.new_pink_2));
                    old_tag = view;
                    old_posi = position;
                    // Position 0 reloads the whole parent tag; other positions map to
                    // htag.sons[position - 1] and also jump the list to the top.
                    if (position == 0) {
                        startGet(Rpc.RequestMode.Refresh, htag.gtag);
                    } else {
                        startGet(Rpc.RequestMode.Refresh, htag.sons.get(position - 1).gtag);
                        listView.setSelection(0);
                    }
                }
            });

        }


        /**
         * Three-level variant of the strip click handler: tapping an entry other than the first
         * opens the rlFenlei_3 panel listing that son's own sons after an "all" row, and tapping
         * vBlank closes the panel and reloads the whole parent tag.
         */
        private AdapterView.OnItemClickListener headerOnItemClick() {
            return new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Seeds old_tag with the tapped view on the first tap, so the reset below acts
                    // on that view before it is highlighted again.
                    if (old_tag == null) {
                        old_tag = view;
                    }
                    TextView tv = (TextView) old_tag.findViewById(R.id.tvFenleiName_2);
                    tv.setTextColor(getResources().getColor(R.color.new_gray_3));
                    View v = old_tag.findViewById(R.id.vFenleiName_2);
                    v.setBackgroundColor(getResources().getColor(R.color.gray_6));


                    tv = (TextView) view.findViewById(R.id.tvFenleiName_2);
                    tv.setTextColor(getResources().getColor(R.color.new_pink_2));
                    v = view.findViewById(R.id.vFenleiName_2);
                    v.setBackgroundColor(getResources().getColor(R.color.new_pink_2));
                    old_tag = view;
                    old_posi = position;
                    vBlank.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startGet(Rpc.RequestMode.Refresh, htag.gtag);
                            rlFenlei_3.setVisibility(View.INVISIBLE);
                            listView.setSelection(0);
                        }
                    });
                    if (position == 0) {
                        rlFenlei_3.setVisibility(View.INVISIBLE);
                        startGet(Rpc.RequestMode.Refresh, htag.gtag);

                    } else {
                        // Converts the strip position to an index in htag.sons and captures it as
                        // final for the inner adapter and listener; strip position 3 gives
                        // this_position 2.
                        final int this_position = position - 1;
                        lvFenlei_3.setAdapter(new BaseAdapter() {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = View.inflate(getActivity(), R.layout.grow_fenlei_3_list_cell_blank, null);
                                TextView item = (TextView) v.findViewById(R.id.tvCellBlank);
                                if (position == 0) {
                                    item.setText(HEADERNAME);
                                } else {
                                    item.setText(htag.sons.get(this_position).sons.get(position - 1).gname);
                                }
                                return v;
                            }

                            @Override
                            public long getItemId(int position) {
                                return position;
                            }

                            @Override
                            public Object getItem(int position) {
                                return null;
                            }

                            @Override
                            public int getCount() {
                                // No grandchildren gives an empty panel; otherwise the "all" row
                                // is added, so two grandchildren give 3 rows.
                                return htag.sons.get(this_position) == null || htag.sons.get(this_position).sons == null ? 0 : htag.sons.get(this_position).sons.size() + 1;
                            }
                        });
                        rlFenlei_3.setVisibility(View.VISIBLE);
                        lvFenlei_3.setDivider(new ColorDrawable(0xffcac8c8));
                        lvFenlei_3.setDividerHeight(2);
                        lvFenlei_3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // Row 0 requests the chosen son itself, row n its son at n - 1;
                                // either way the panel closes and the list returns to the top.
                                if (position == 0) {
                                    startGet(Rpc.RequestMode.Refresh, htag.sons.get(this_position).gtag);
                                } else {
                                    startGet(Rpc.RequestMode.Refresh, htag.sons.get(this_position).sons.get(position - 1).gtag);
                                }
                                rlFenlei_3.setVisibility(View.INVISIBLE);
                                listView.setSelection(0);
                            }
                        });
                    }
                }
            };
        }


        BDLocation location;
        BaiduLoc loc = new BaiduLoc();

        /**
         * Builds the item adapter over fuwus, hands it the context, rpc and preset center, and
         * registers this fragment for pull-to-refresh and load-more; the footer is what load-more
         * uses.
         */
        void init() {
            adapter = new FuwuAdapter() {
                @Override
                public ArrayList<Fuwu> getFuwus() {
                    return fuwus;
                }
            };
            adapter.context = getActivity();
            adapter.rpc = rpc;
            adapter.mlat = center_lat;
            adapter.mlng = center_lng;

            swipe_container.setOnRefreshListener(this);
            swipe_container.setOnLoadListener(this);
            swipe_container.addFooter();

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Header rows count as list positions, so with one header, position 1 maps to
                    // fuwus[0].
                    Fuwu fuwu = fuwus.get(position - listView.getHeaderViewsCount());
                    FuwuDetailActivity.show(getActivity(), fuwu.id);
                }
            });

        }

        /**
         * Always uses the launching tag, not mtag, so it ignores any sub-category the user picked.
         */
        void startGet(Rpc.RequestMode refreshmode) {
            startGet(refreshmode, gtag);
         }

        FuwuAdapter adapter;
        /**
         * Page index comes from the mode and the last pager; coordinates come from the preset
         * center, else the location fix, else stay at zero.
         */
        void startGet(final Rpc.RequestMode refreshmode, String tag) {
            int pageindex = computeRequestPageIndex(refreshmode, pager);
            // Sends 0 when no account is signed in.
            long gid = accountuser() == null ? 0 : accountuser().getAnyKidId();
            double lat = 0, lng = 0;
            // a preset center wins over the located position
            if (center_lat != 0) {
                lat = center_lat;
                lng = center_lng;
            } else if (loc != null && location != null) {
                lat = location.getLatitude();
                lng = location.getLongitude();
            }

            // Recorded before the request so later refresh and load-more calls continue with this
            // tag.
            mtag = tag;

            showWaiting();
            MyProtocol.startGetFuwulist(getActivity(),
                    rpc, gid, tag, null, mSortby, lat, lng, pageindex,null,
                    new MyProtocol.GetFuwuListRpcResultListener() {
                        @Override
                        public void onRpcResult(Rpc.RpcResult rpcResult,
                                                ArrayList<Fuwu> items, Rpc.Pager pager) {
                            swipe_container.stopRefreshingLoading();
                            hideWaiting();
                            if (rpcResult.isSucceed()) {
                                // A Refresh empties the list first so the response replaces it,
                                // while LoadMore keeps the old rows and appends.
                                if (refreshmode == Rpc.RequestMode.Refresh) {
                                    fuwus.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                if (items != null) {
                                    // An empty page marks everything loaded and leaves pager
                                    // unchanged; a null list leaves the rows as they are.
                                    if (items.size() == 0) {
                                        swipe_container.completeLoadAll();
                                    } else {
                                        GrowFenleiListFragment.this.pager = pager;
                                        fuwus.addAll(items);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                showError(rpcResult);
                            }
                        }
                    });
        }


        public void onFilterClicked(View view) {
            // A background drawable together with outside-touchable lets touches outside the popup
            // dismiss it.
            popTipWindow.setBackgroundDrawable(new BitmapDrawable());
            popTipWindow.setOutsideTouchable(true);
            popTipWindow.showAsDropDown(vRight, 0, 0);
        }

        /**
         * Either event reloads the first page for the current tag.
         */
        public void onEventMainThread(Event.DetailQuguoChangedEvent event) {
            onRefresh();
        }

        public void onEventMainThread(Event.AccountChangedEvent event) {
            //更改时候请求接口
            onRefresh();
        }

        @Override
        public void onDestroyView() {
            // Stops location updates when the view goes away; clearing loc makes startGet skip the
            // located position afterwards.
            if (loc != null) {
                loc.stop();
                loc = null;
            }
            super.onDestroyView();
        }

        @Override
        public void onRefresh() {
            startGet(Rpc.RequestMode.Refresh, mtag);
        }

        @Override
        public void onLoad() {
            // Asks for the next page of the current tag; the pager saved by the last non-empty
            // response decides which page.
            startGet(Rpc.RequestMode.LoadMore, mtag);
        }

        @Override
        public void onBackClicked(View view) {
            super.onBackClicked(view);
        }


        private void setListSelect(int postion){
            // Smooth scrolling is used from API level 8 on; older versions jump straight to the
            // row.
            if (Build.VERSION.SDK_INT>=8){
                listView.smoothScrollToPosition(postion);
            }else{
                listView.setSelection(postion);
            }
        }


    }


}

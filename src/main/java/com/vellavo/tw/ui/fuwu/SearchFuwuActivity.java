/*
 * Lets the user search for Fuwu items by keyword, using a single fragment that switches between
 * four panels: hot keywords, search history, results and an empty state. When its view is created,
 * the fragment injects its views, builds the three list adapters, fetches hot keywords through
 * MyProtocol and loads history from shared preferences. A search can start from query submit, a
 * tap on the search view, or a tap on a hot or history entry. Each search first records the
 * keyword in history (most recent first, at most 20, saved at once), then requests results and
 * refills the results list in place. Panels are switched by calling hideAll and then making a
 * container visible.
 */
package com.vellavo.tw.ui.fuwu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Fuwu;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.adapter.FuwuAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.SpUtil;
import renneren.com.o2o.util.StringUtil;

import org.json.JSONArray;

@Deprecated
public class SearchFuwuActivity extends ActivityBase {
    /**
     * Launches the screen with a plain intent that carries no extras.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, SearchFuwuActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // The fragment is added only on first creation, because on recreation the framework
        // restores the existing fragment and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            setSingleFragment(new PlaceHolderFragment());
        }
    }
    /**
     * Holds all search state: three backing lists shared by reference with their adapters, so any
     * in-place change to a list must be followed by notifyDataSetChanged.
     */
    public static class PlaceHolderFragment extends FragmentBase {

        /**
         * afinal fills these fields in onCreateView, and the click attribute routes the back arrow
         * to onBackClicked by method name.
         */
        @ViewInject(id = R.id.navbarLeftImageView, click = "onBackClicked")
        ImageView navbarLeftImageView;

        @ViewInject(id = R.id.searchView)
        SearchView searchView;

        @ViewInject(id = R.id.hotContainer)
        ViewGroup hotContainer;

        @ViewInject(id = R.id.historyContainer)
        ViewGroup historyContainer;

        @ViewInject(id = R.id.fuwuContainer)
        ViewGroup fuwuContainer;

        @ViewInject(id = R.id.emptyContainer)
        ViewGroup emptyContainer;

        @ViewInject(id = R.id.listViewHot)
        ListView listViewHot;

        @ViewInject(id = R.id.listViewHistory)
        ListView listViewHistory;

        @ViewInject(id = R.id.listViewFuwu)
        ListView listViewFuwu;


        BaseAdapter adapterHot;
        BaseAdapter adapterHistory;
        FuwuAdapter adapterFuwu;

        Rpc.Pager pager;

        /**
         * Adapters read these lists by reference, which is why the code clears and refills them
         * instead of reassigning them.
         */
        ArrayList<Fuwu> fuwus = new ArrayList<Fuwu>();
        ArrayList<String> hots = new ArrayList<String>();
        ArrayList<String> historys = new ArrayList<String>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fuwu_search_fragment);
            // Injection has to run after setRootView and before the init methods, since those
            // methods dereference the injected views.
            FinalActivity.initInjectedView(this, rootView);

            // Order matters: initHot and initHistory create adapterHot and adapterHistory, which
            // startGetHots' callback and the search view listeners later notify.
            initSearchView();
            initHot();
            initHistory();
            initFuwu();

            //展示热点
            startGetHots();

            //搜索
            setSearchListener();
            return rootView;
        }
        private void setSearchListener(){
            // Finds the platform's internal query EditText by its resource name, the same lookup
            // used by setSearchText and getSearchText, and submits the current text when the view
            // is tapped.
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = searchView.getContext().getResources()
                            .getIdentifier("android:id/search_src_text", null, null);

                    EditText textView = (EditText) searchView.findViewById(id);
                    if(textView != null) {
                        String text = textView.getText().toString();
                        // Blank text is ignored, so tapping an empty search view does nothing.
                        if(! TextUtils.isEmpty(text)) {
                            doSearch(text);
                        }
                    }
                }
            });

        }

        /**
         * The callback replaces the hot list wholesale, so repeated calls never accumulate
         * duplicates.
         */
        void startGetHots() {
            MyProtocol.startGetSearchFuwuHotKeywordList(getActivity(), rpc, null, new MyProtocol.GetSearchFuwuHotKeywordListRpcResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult result, ArrayList<String> keywords) {
                    hots.clear();
                    hots.addAll(keywords);
                    adapterHot.notifyDataSetChanged();
                }
            });
        }

        /**
         * Opens the add screen with the current query text and the flag true.
         */
        public void onAddFuwuClicked(View view){
            AddFuwu1Activity.show(getActivity(),getSearchText(),true);
        }

        void setSearchText(String text){
            int id = searchView.getContext().getResources()
                    .getIdentifier("android:id/search_src_text", null, null);

            TextView textView = (TextView) searchView.findViewById(id);

            textView.setText(text);
        }

        String getSearchText(){
            int id = searchView.getContext().getResources()
                    .getIdentifier("android:id/search_src_text", null, null);

            TextView textView = (TextView) searchView.findViewById(id);
            return textView.getText().toString();
        }

        /**
         * Every view-state change starts here, so at most one panel is shown once the caller makes
         * its choice.
         */
        void hideAll() {
            hotContainer.setVisibility(View.GONE);
            historyContainer.setVisibility(View.GONE);
            fuwuContainer.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.GONE);
        }

        void doSearch(String text) {

            // The keyword goes into history before the request is sent, so it is kept even if the
            // search fails.
            addHistroy(text);
            // Refresh mode is used, so results replace the list rather than being appended to it.
            int pi = computeRequestPageIndex(Rpc.RequestMode.Refresh, pager);
            showWaiting();
            MyProtocol.startSearchFuwu(getActivity(), rpc, text, pi, null, new MyProtocol.GetSearchResultListener<Fuwu>() {
                @Override
                public void onRpcResult(Rpc.RpcResult result, ArrayList<Fuwu> fuwus, Rpc.Pager pager) {
                    hideWaiting();
                    // On failure only the waiting indicator is hidden, and the panels keep their
                    // previous state.
                    if(result.isSucceed()) {
                        hideAll();
                        // Zero results show only the empty panel and leave the earlier fuwus list
                        // as it was.
                        if(fuwus.size() == 0) {
                            emptyContainer.setVisibility(View.VISIBLE);
                        }
                        else {
                            // The qualifier is needed because the callback parameter shadows the
                            // field, and the field is what adapterFuwu reads through getFuwus.
                            PlaceHolderFragment.this.fuwus.clear();
                            PlaceHolderFragment.this.fuwus.addAll(fuwus);
                            fuwuContainer.setVisibility(View.VISIBLE);
                            adapterFuwu.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public ArrayList<Fuwu> getArray(JSONArray array) {
                    return MyProtocol.rows2fuwus(array);
                }
            });
        }

        void initSearchView() {
            // Keeps the search field expanded, so it is visible and editable right away.
            searchView.setIconifiedByDefault(false);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Returning true marks the submit as handled, so SearchView takes no default
                    // action of its own.
                    doSearch(s);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Any text change switches the screen back to the history panel, and results
                    // stay hidden until the next search completes.
                    if(s.trim().length() == 0) {
                        hideAll();
                        historyContainer.setVisibility(View.VISIBLE);
                        adapterHistory.notifyDataSetChanged();
                    }
                    else {
                        hideAll();
                        historyContainer.setVisibility(View.VISIBLE);
                        adapterHistory.notifyDataSetChanged();
                    }
                    return true;
                }
            });
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // This applies only while the query is blank: gaining focus shows history and
                    // losing it shows hot keywords. When text is present, the current panel stays.
                    if(getSearchText().trim().length() == 0) {
                        hideAll();
                        if(b) {
                            historyContainer.setVisibility(View.VISIBLE);
                        }
                        else {
                            hotContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override
                public boolean onSuggestionSelect(int i) {
                    // Returning false leaves suggestion handling to SearchView's default
                    // behaviour.
                    return false;
                }

                @Override
                public boolean onSuggestionClick(int i) {
                    return false;
                }
            });

        }

        /**
         * The adapter pulls data through getFuwus, so it follows the field list's contents, and
         * context and rpc are set before the adapter is attached.
         */
        void initFuwu() {
            adapterFuwu = new FuwuAdapter() {
                @Override
                public ArrayList<Fuwu> getFuwus() {
                    return fuwus;
                }
            };
            adapterFuwu.context = getActivity();
            adapterFuwu.rpc = rpc;
            listViewFuwu.setAdapter(adapterFuwu);
            listViewFuwu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The click position indexes into fuwus, the same list the adapter displays.
                    Fuwu fuwu = PlaceHolderFragment.this.fuwus.get(i);
                    FuwuDetailActivity.show(PlaceHolderFragment.this.getActivity(), fuwu.id);
                }
            });
        }

        void loadHistory() {
            // History is stored as one string joined with "!@#", so a keyword that contains that
            // sequence comes back as several entries.
            String historyText = SpUtil.getString(getActivity(), "search_fuwu_history");
            // An empty stored string means there is no history, and skipping it avoids a single
            // blank entry, because splitting an empty string yields one empty element.
            if(historyText.length() > 0) {
                historys.addAll(Arrays.asList(historyText.split("!@#")));
            }
        }

        void saveHistroy() {
            SpUtil.set(getActivity(), "search_fuwu_history", StringUtil.join(historys, "!@#"));
        }

        /**
         * Example: with history [a, b, c] and text b, b is removed and reinserted at the front,
         * giving [b, a, c]. With 20 entries, adding a new keyword pushes the oldest one to index
         * 20, where it is dropped.
         */
        void addHistroy(String text) {
            if(historys.contains(text)) {
                historys.remove(text);
            }
            historys.add(0, text);
            if(historys.size() > 20) {
                // The sublist is copied before clear, because subList is a view backed by historys
                // and would be invalidated by clearing it.
                ArrayList<String> l = new ArrayList<String>(historys.subList(0, 20));
                historys.clear();
                historys.addAll(l);
            }
            saveHistroy();
            // A new adapter is attached instead of the old one being notified, so adapterHistory
            // now points to this instance.
            adapterHistory = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, historys);
            listViewHistory.setAdapter(adapterHistory);
        }

        void initHistory() {
            // Clearing first stops a recreated view from appending stored history onto entries the
            // fragment instance still holds.
            historys.clear();
            loadHistory();
            adapterHistory = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, historys);
            listViewHistory.setAdapter(adapterHistory);
            listViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Fills the query box and then searches, which also moves the tapped entry to
                    // the top of history.
                    String text = historys.get(i);
                    setSearchText(text);
                    doSearch(text);
                }
            });
        }

        void initHot() {
            // Starts empty and is filled by startGetHots' callback.
            hots.clear();
            adapterHot = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, hots);
            listViewHot.setAdapter(adapterHot);
            listViewHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Setting the text fires onQueryTextChange, so the history panel shows briefly
                    // until the search result arrives.
                    String text = hots.get(i);
                    setSearchText(text);
                    doSearch(text);
                }
            });
        }

        @Override
        public void onBackClicked(View v) {
            super.onBackClicked(v);
        }
    }

}

/*
 * Full-screen two-column province and city picker backed by the BkRegionDb singleton. showPick
 * calls init before show, so region and observer are set before onCreateView builds the views,
 * wires two RegionItemAdapter lists and calls updateUI to preselect the starting region. Tapping a
 * province reloads the city column with that province's children. Tapping a city replaces region
 * with its database record and notifies the observer, which reads getSelectedRegion and
 * isCancelled.
 */
package com.vellavo.tw.ui.other;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.DialogFragmentBase;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.city.BkRegion;
import renneren.com.o2o.city.BkRegionDb;
import renneren.com.o2o.city.BkRegionItem;

public class CityPickerDialog extends DialogFragmentBase {

    public static interface BkRegionPickerObserver
    {
        void onRegionPickResult(CityPickerDialog pickerDialog);
    }

    /**
     * Backs one column; the dialog swaps the items list wholesale, and selectedIndex only drives
     * the highlight colour in getView, separate from ListView's own selection.
     */
    class RegionItemAdapter extends BaseAdapter
    {
        /**
         * Highlighted row position, starting at 0; it must stay below items.size() or
         * getSelectedRegionId throws.
         */
        int selectedIndex;
        Context context;
        ArrayList<BkRegionItem> items;

        int bgcolor;
        int bgcolorhl;


        public RegionItemAdapter(Context context)
        {
            bgcolor = Color.rgb(255,255,255);
            bgcolorhl = Color.rgb(242, 238, 239);

            this.context = context;
            items = new ArrayList<BkRegionItem>();
        }

        /**
         * Makes normal and highlight colours identical, so the city column shows no highlighted
         * row.
         */
        public void setColorType2(){
            bgcolor = Color.rgb(242, 238, 239);
            bgcolorhl = Color.rgb(242,238,239);
        }

        int getSelectedRegionId()
        {
            return items.get(selectedIndex).region_id;
        }

        void setSelection(int selection)
        {
            selectedIndex = selection;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            // Reuses a recycled row when given one; only a fresh row is inflated.
            if(convertView == null) {
                convertView = View.inflate(context, R.layout.cell_region_name, null);
            }

            BkRegionItem item = items.get(i);
            //设置名称
            TextView tvRegionName =(TextView) convertView.findViewById(R.id.textView);
            tvRegionName.setText(item.region_name);

            // Each bind sets the background, because a recycled row may still carry the highlight
            // from its previous position.
            if(i == selectedIndex){
                convertView.setBackgroundColor(bgcolorhl);
            }
            else{
                convertView.setBackgroundColor(bgcolor);
            }

            return convertView;
        }

        /**
         * Falls back to row 0 when the id is absent; e.g. ids [10,20,30]: 20 gives 1, while 99
         * gives -1 and so 0.
         */
        int findRegionIdSafe(int regionId)
        {
            int idx = findRegionId(regionId);
            if(idx == -1)
            {
                idx = 0;
            }
            return idx;
        }

        int findRegionId(int regionId)
        {
            for(int i=0; i<items.size(); i++)
            {
                BkRegionItem item = items.get(i);
                if(item.region_id == regionId)
                {
                    return i;
                }
            }

            return -1;
        }
    }

    @ViewInject(id=R.id.navbarLeftImageView, click="onBackClicked")
    ImageView navbarLeftImageView;

    public void onBackClicked(View sender)
    {
        dismiss();
    }

    ListView lvProvince, lvCity;

    RegionItemAdapter adapterProvince, adapterCity;

    /**
     * Replaced with the database record on each city tap; observers read it through
     * getSelectedRegion.
     */
    BkRegion region; //当前选中的省市区

    BkRegionPickerObserver observer;

    /**
     * Set true in init and cleared only by a city tap, so a dialog closed without picking a city
     * still reports cancelled.
     */
    boolean cancelled;

    View lvContainer;

    public boolean isCancelled()
    {
        return cancelled;
    }

    public BkRegion getSelectedRegion()
    {
        return region;
    }

    /**
     * A null region is accepted here, since init substitutes a default before the views are built.
     */
    public static void showPick(FragmentManager fm, BkRegion region, BkRegionPickerObserver observer)
    {
        CityPickerDialog dialog = new CityPickerDialog();
        dialog.init(region, observer);
        dialog.show(fm, null);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setFullScreen();
    }

    /**
     * Order matters: rootView must exist before view injection and findViewById, and initSubViews
     * must create the adapters before updateUI fills them.
     */
    public View onCreateView(android.view.LayoutInflater layoutInflater, android.view.ViewGroup vg, android.os.Bundle bundle)
    {
        super.onCreateView(layoutInflater, vg, bundle);

        setRootView(R.layout.dialog_city_picker);
        FinalActivity.initInjectedView(this, rootView);
        setFullScreen();
        initSubViews();
        updateUI();
        return rootView;
    }

    /**
     * A null region is replaced by BkRegionDb's record for id 52, so updateUI never reads a null
     * region.
     */
    void init(BkRegion region, BkRegionPickerObserver observer)
    {
        this.observer = observer;
        this.cancelled = true;
        this.region = region;
        if(this.region == null)
        {
            this.region = BkRegionDb.getSingleton().getRegion(52);
        }
    }

    void initSubViews()
    {
        lvProvince = (ListView)findViewById(R.id.listViewProvince);
        lvCity = (ListView)findViewById(R.id.listViewCity);

        adapterProvince = new RegionItemAdapter(getContext());
        adapterCity = new RegionItemAdapter(getContext());
        adapterCity.setColorType2();

        lvProvince.setAdapter(adapterProvince);
        lvCity.setAdapter(adapterCity);

        lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Click positions count header rows, so the header count is subtracted to get the
                // adapter index.
                onProvinceChanged(i - lvProvince.getHeaderViewsCount());
            }
        });
        lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only a city tap marks the pick as confirmed.
                cancelled = false;
                onCityChanged(i - lvCity.getHeaderViewsCount());
            }
        });

        lvContainer = findViewById(R.id.lvContainer);
    }


    /**
     * With a stored level-two id, setRegionId positions both columns on it; otherwise the city
     * column gets the first province's children and both highlights stay at row 0.
     */
    void updateUI()
    {
        adapterProvince.items = BkRegionDb.getSingleton().getRegion1List();
        BkRegionItem region1 = null;
        BkRegionItem region2 = null;
        if(region.getRegion2Id() != 0)
        {
            setRegionId(region.getRegion2Id());
        }
        else
        {
            region1 = adapterProvince.items.get(0);
            adapterCity.items = BkRegionDb.getSingleton().getChildrenByParentId(region1.region_id);
            region2 = adapterCity.items.get(0);
        }


    }

    //选择一个省份
    void onProvinceChanged(int idx)
    {
        // The city list is replaced and its highlight reset to row 0, because the old city index
        // belonged to the previous province.
        BkRegionItem region1 = adapterProvince.items.get(idx);
        adapterCity.items = BkRegionDb.getSingleton().getChildrenByParentId(region1.region_id);
        adapterProvince.notifyDataSetChanged();
        adapterCity.notifyDataSetChanged();
        adapterProvince.setSelection(idx);
        adapterCity.setSelection(0);
    }

    /**
     * Loads the full region for the tapped city and notifies the observer on each tap; the dialog
     * itself stays open.
     */
    void onCityChanged(int idx)
    {
        BkRegionItem region2 = adapterCity.items.get(idx);
        region = BkRegionDb.getSingleton().getRegion(region2.region_id);
        adapterCity.setSelection(idx);

        adapterCity.notifyDataSetChanged();

        if(observer != null)
        {
            observer.onRegionPickResult(this);
        }
    }

    /**
     * region_type decides which level the id names; each branch sets the adapter highlights,
     * refreshes both lists, then ListView.setSelection scrolls each column to its highlighted row.
     */
    void setRegionId(int region_id)
    {
        BkRegionDb db = BkRegionDb.getSingleton();
        BkRegionItem item = db.getRegionItemById(region_id);

        // Level one: its children fill the city column and the first city is highlighted; e.g. a
        // province with cities [A,B] highlights A.
        if(item.region_type == 1)
        {
            BkRegionItem item1 = item;
            adapterCity.items = db.getChildrenByParentId(item1.region_id);
            BkRegionItem item2 = adapterCity.items.get(0);
            adapterProvince.setSelection(adapterProvince.findRegionIdSafe(item1.region_id));
            adapterCity.setSelection(0);

            adapterProvince.notifyDataSetChanged();
            adapterCity.notifyDataSetChanged();
            lvProvince.setSelection(adapterProvince.selectedIndex);
            lvCity.setSelection(adapterCity.selectedIndex);
        }
        else if(item.region_type == 2)
        {
            // Level two: the city column lists its siblings under parent_id, and the province row
            // is found by that same parent id.
            BkRegionItem item2 = item;
            adapterCity.items = db.getChildrenByParentId(item2.parent_id);

            adapterProvince.setSelection(adapterProvince.findRegionIdSafe(item2.parent_id));
            adapterCity.setSelection(adapterCity.findRegionIdSafe(item2.region_id));

            adapterProvince.notifyDataSetChanged();
            adapterCity.notifyDataSetChanged();
            lvProvince.setSelection(adapterProvince.selectedIndex);
            lvCity.setSelection(adapterCity.selectedIndex);
        }
        else if(item.region_type == 3)
        {
            // Level three: the item getParent returns for item.parent_id supplies the city list,
            // and the city row matching item.parent_id is highlighted.
            BkRegionItem item1 = db.getParent(item.parent_id);
            adapterCity.items = db.getChildrenByParentId(item1.region_id);

            adapterProvince.setSelection(adapterProvince.findRegionIdSafe(item1.region_id));
            adapterCity.setSelection(adapterCity.findRegionIdSafe(item.parent_id));

            adapterProvince.notifyDataSetChanged();
            adapterCity.notifyDataSetChanged();
            lvProvince.setSelection(adapterProvince.selectedIndex);
            lvCity.setSelection(adapterCity.selectedIndex);
        }

    }

}

/*
 * Edits the child-age, gender and city filter in a form and saves it to the server. onCreateView
 * copies the current filter fields from the base class into pending values (mage, mgender,
 * mcity_id) and shows them. The age picker, gender buttons and city popup change only those
 * pending values. onOkClicked writes them back to the base fields and sends them with
 * MyProtocol.startSetFilter. On success it posts FilterChangedEvent and closes the screen; cancel
 * closes it without writing anything.
 */
package com.vellavo.tw.ui.main;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.City;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.protocol.ServerConst;
import com.vellavo.tw.ui.other.CityPickerDialog;
import com.vellavo.tw.util.PixelUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.city.BkRegion;

public class FilterFragment extends FragmentBase {
    /**
     * Pending city id: set from filter_city in setFilter, then by the city popup through
     * cityClickListener.
     */
    int mcity_id = -2;
    /**
     * Pending age in months: -1 means no limit (不限), and -2 means not yet taken from filter_age,
     * as onAgeClicked checks.
     */
    int mage = -2;
    /**
     * Pending gender code, which the buttons set to A, M or F; setFilter overwrites this initial
     * value with filter_gender.
     */
    String mgender = "N";
    /**
     * Highest year listed on its own; ages of (maxAge + 1) * 12 = 144 months and up fall into the
     * 12岁以上 bucket.
     */
    int maxAge = 11;//12岁以上
    @ViewInject(R.id.iv_gen_all)
    View iv_gen_all;
    @ViewInject(R.id.iv_gen_male)
    View iv_gen_male;
    @ViewInject(R.id.iv_gen_female)
    View iv_gen_female;
    @ViewInject(R.id.tv_age)
    TextView tv_age;
    @ViewInject(R.id.tv_city)
    TextView tv_city;
    @ViewInject(R.id.tv_right)
    View tv_right;

    /**
     * Rebuilt on every age click, so its lists and listener are fresh each time.
     */
    OptionsPickerView pvOptions;
    /**
     * Picker columns: years holds 不限, 0岁 to 11岁 and 12岁以上 (14 items), and months holds the month
     * choices for the year at the same index.
     */
    ArrayList<String> years;
    ArrayList<ArrayList<String>> months;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setRootView(R.layout.index_filter_fragment);
        // Injects the annotated views and click handlers; setFilter below writes into these views,
        // so this must come first.
        ViewUtils.inject(this, rootView);

        setFilter();

        // The listener is set before the popup can be opened, so city picks reach mcity_id.
        setCityListener();

        // Starts loading the city list when it is empty, so the city popup has entries to show.
        checkCity();

        return rootView;
    }

    private void checkCity() {
        ArrayList<City> cities = MyApplication.context().serverConst.getCities();
        if (cities == null || cities.size() == 0) {
            ServerConst.getInstance().load(getActivity());
        }

    }

    private void setCityListener() {
        // The popup calls this with the chosen id; only the pending value changes until OK is
        // pressed.
        cityClickListener = new OnCityClickListener() {
            @Override
            public void onCityClickListener(int city_id) {
                mcity_id = city_id;
            }
        };
    }

    /**
     * Shows the saved filter and seeds the pending values from it. Example: filter_age 30 shows
     * 2岁6个月, 144 or more shows 12岁以上, and a negative value clears the text.
     */
    private void setFilter() {
        //年龄过滤
        if (filter_age >= 0 && filter_age < (maxAge + 1) * 12) {
            tv_age.setText(String.format(Locale.CHINA, "%d岁%d个月", filter_age / 12, filter_age % 12));
        } else if (filter_age >= (maxAge + 1) * 12) {
            tv_age.setText("12岁以上");
        } else {
            tv_age.setText(null);
        }
        mage = filter_age;

        //性别过滤
        mgender = filter_gender;
        mcity_id = filter_city;
        // filter_gender must be non-null here, since a switch on a null String throws; A and any
        // unknown code select the all button.
        switch (filter_gender) {
            case "M":
            case "m":
                setSelect(iv_gen_male);
                break;
            case "F":
            case "f":
                setSelect(iv_gen_female);
                break;
            case "A":
            case "a":
            default:
                setSelect(iv_gen_all);
                break;
        }

        //城市过滤
        if (filter_city != 0) {
            tv_city.setText(MyApplication.getCityName(filter_city));
        } else {
            tv_city.setText(null);
        }
    }

    /**
     * Clears all three gender views first, so exactly one stays selected.
     */
    private void setSelect(View view) {
        iv_gen_all.setSelected(false);
        iv_gen_female.setSelected(false);
        iv_gen_male.setSelected(false);

        view.setSelected(true);
    }

    /**
     * Each of the three gender handlers highlights its view and stores the matching upper-case
     * code in mgender.
     */
    @OnClick(R.id.iv_gen_left)
    public void onGenAllClicked(View v) {
        setSelect(iv_gen_all);
        mgender = "A";
    }

    @OnClick(R.id.iv_gen_center)
    public void onGenMaleClicked(View v) {
        setSelect(iv_gen_male);
        mgender = "M";
    }

    @OnClick(R.id.iv_gen_right)
    public void onGenFemaleClicked(View v) {
        setSelect(iv_gen_female);
        mgender = "F";
    }

    @OnClick(R.id.rl_age)
    public void onAgeClicked(View v) {

        // -2 means no age has been taken yet, so the saved filter age becomes the starting point.
        if (mage == -2) {
            //程序初次显示弹框
            mage = filter_age;
        }

        // setOptions uses pvOptions, so the picker must be created before it is called.
        pvOptions = new OptionsPickerView<String>(getActivity());
        setOptions();
        // Preselects the current age. Example: mage 30 selects year index 30 / 12 + 1 = 3 (2岁) and
        // month 6; 144 or more selects the last item; -1 selects 不限.
        if (mage >= (maxAge + 1) * 12)
            pvOptions.setSelectOptions(years.size() - 1);
        else if (mage == -1)
            pvOptions.setSelectOptions(0);
        else
            pvOptions.setSelectOptions(mage / 12 + 1, mage % 12);
        pvOptions.show();
    }

    /**
     * Builds the two columns: index 0 is 不限, index i from 1 to 12 is age i - 1 years with twelve
     * month choices, and the last index is 12岁以上. Each end item carries a single empty month.
     */
    public void setOptions() {
        months = new ArrayList<>();
        ArrayList<String> oneYearMonths = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            oneYearMonths.add(i + "个月");
        }
        ArrayList<String> noneMonth = new ArrayList<>();
        noneMonth.add("");
        years = new ArrayList<String>();
        years.add("不限");
        months.add(noneMonth);
        for (int i = 0; i <= maxAge; i++) {
            years.add("" + i + "岁");
            // All year rows share the same month list object.
            months.add(oneYearMonths);
        }
        years.add("12岁以上");
        months.add(noneMonth);
        pvOptions.setPicker(years, months, true);
        pvOptions.setTitle("选择孩子年龄");
        //控制循环滚动
        pvOptions.setCyclic(false, false, true);

        //选择之后的监听
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The end items have no real month. 不限 stores -1, and 12岁以上 stores (13 - 1) * 12 =
                // 144. Only these two paths post AgeChangedEvent.
                if (options1 == 0 || options1 == years.size() - 1) {
                    if (options1 == 0) {
                        mage = -1;
                        tv_age.setText("不限");
                    } else {
                        if (options1 == years.size() - 1) {
                            mage = (options1 - 1) * 12;
                            tv_age.setText(years.get(options1));
                        }
                    }
                    EventBus.getDefault().post(new Event.AgeChangedEvent());
                    return;
                }
                // Middle items, for example options1 3 (2岁) with option2 6, give (3 - 1) * 12 + 6
                // = 30 months and the label 2岁6个月.
                mage = (options1 - 1) * 12 + option2;
                String age = years.get(options1);
                String month = "";
                if (options1 != years.size() - 1 && options1 != 0)
                    month = months.get(options1).get(option2);

                tv_age.setText(age + month);
            }
        });
    }

    private PopupWindow popCityListWindow;
    private View popCityListView;

    @OnClick(R.id.rl_city)
    public void onCityClicked(View v) {
        // The popup is built once and reused until a city is picked. The pick sets the field to
        // null, so the next click rebuilds the popup from the current city list.
        if (popCityListWindow == null) {
            popCityListView = View.inflate(getActivity(), R.layout.homefragment_citylist, null);
            popCityListWindow = new PopupWindow(popCityListView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            init();
        }

        // A background drawable combined with outside touch lets a tap outside the popup dismiss
        // it; the color is half-transparent black.
        popCityListWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
        popCityListWindow.setOutsideTouchable(true);
        // 设置示出位置
        popCityListWindow.showAtLocation(rootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, PixelUtils.dp2px(0),
                PixelUtils.dp2px(0));
    }

    private ListView cityListView;

    /**
     * Fills the popup list with the names from serverConst.getCities() and adds a final 更多城市
     * entry. If the cities are not loaded yet, only that entry appears.
     */
    private void init() {
        cityListView = (ListView) popCityListView.findViewById(R.id.city_listView);

        // The back view closes the popup without changing the choice.
        popCityListView.findViewById(R.id.v_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popCityListWindow != null) {
                    popCityListWindow.dismiss();
                }
            }
        });
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.list_sample_item, R.id.cityname_tv);
        ArrayList<String> cityList = new ArrayList<String>();
        if (MyApplication.context().serverConst.getCities() != null)
            for (int i = 0; i < MyApplication.context().serverConst.getCities().size(); i++) {
                cityList.add(MyApplication.context().serverConst.getCities().get(i).name);
            }
        cityList.add("更多城市");
        arrayAdapter.addAll(cityList);
        cityListView.setAdapter(arrayAdapter);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //被点击的是最后一项"更多城市"
                if (position >= (cityListView.getCount() - 1) - cityListView.getHeaderViewsCount()) {
                    CityPickerDialog.showPick(getActivity().getSupportFragmentManager(),
                            null, new CityPickerDialog.BkRegionPickerObserver() {
                                @Override
                                public void onRegionPickResult(CityPickerDialog dlgPicker) {
                                    // A cancelled picker leaves the popup open. Otherwise the
                                    // popup closes whether or not a second-level region was
                                    // picked, and only a region_2 result updates the labels and
                                    // mcity_id.
                                    if (!dlgPicker.isCancelled()) {
                                        dlgPicker.dismiss();
                                        BkRegion value = dlgPicker.getSelectedRegion();
                                        if (value.region_2 != null) {
                                            ((TextView) popCityListView.findViewById(R.id.city_location_tv)).setText(value.region_2.region_name);
                                            tv_city.setText(value.region_2.region_name);
                                            if (cityClickListener != null)
                                                cityClickListener.onCityClickListener(value.region_2.region_id);
                                        }
                                        popCityListWindow.dismiss();
                                        popCityListWindow = null;
                                    }
                                }
                            });
                } else {
                    // Subtracts header rows so the position indexes the same cities list the names
                    // came from.
                    int cityPosition = position - cityListView.getHeaderViewsCount();
                    int city_id = MyApplication.context().serverConst.getCities().get(cityPosition).id;
                    String cityname = MyApplication.context().serverConst.getCityname(city_id);
                    tv_city.setText(cityname);
                    if (cityClickListener != null)
                        cityClickListener.onCityClickListener(city_id);

                    popCityListWindow.dismiss();
                    popCityListWindow = null;
                }

            }
        });
    }

    /**
     * Passes a city pick from the popup to the form; the listener set in setCityListener stores
     * the id in mcity_id.
     */
    public interface OnCityClickListener {
        void onCityClickListener(int city_id);
    }

    private OnCityClickListener cityClickListener;

    /**
     * Leaves without copying the pending values, so the saved filter stays as it was.
     */
    @OnClick(R.id.tv_right)
    public void onCancleClicked(View v) {
        super.onBackClicked(v);
    }

    @OnClick(R.id.iv_ok)
    public void onOkClicked(View v) {
        // The base filter fields are updated before the request, so they keep the new values even
        // if saving fails.
        filter_age = mage;
        filter_city = mcity_id;
        filter_gender = mgender;

        MyProtocol.startSetFilter(getActivity(), rpc, filter_city, filter_gender, filter_age, null, new MyProtocol.DefaultResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult result) {
                // FilterChangedEvent lets listeners such as IndexFragment refresh, and then the
                // screen closes; on failure the form stays open.
                if (result.isSucceed()) {
                    showToast("设置成功");


                    Map<String, String> map = new HashMap<>();
                    // Age bucket: a negative age gives -1, 0 to 132 months gives 0-11, and above
                    // 132 gives 12, so 144 gives 12.
                    String ageStr = "";
                    if (filter_age < 0) ageStr = "-1";
                    else if (filter_age >= 0 && filter_age <= 132) ageStr = "0-11";
                    else if (filter_age > 132) ageStr = "12";
                    map.put("age", ageStr);
                    map.put("gender", filter_gender);
                    EventBus.getDefault().post(new Event.FilterChangedEvent());
                    getActivity().onBackPressed();
                } else {
                    showToast("设置失败");
                }

            }
        });
    }
}

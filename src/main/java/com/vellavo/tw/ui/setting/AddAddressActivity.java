/*
 * Runs a form for adding a delivery address. The phone field is prefilled from the account, and
 * the city comes from a picker dialog that also stores the chosen BkRegion. Saving validates every
 * field, ignores taps within two seconds of the last accepted one, and sends the second-level
 * region id along with the text fields. On success it posts AddressChangedEvent, so address lists
 * can reload, and closes the screen.
 */
package com.vellavo.tw.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Address;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.ActivityHelper;
import com.vellavo.tw.ui.other.CityPickerDialog;
import com.vellavo.tw.util.TwUtil;

import de.greenrobot.event.EventBus;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.city.BkRegion;

public class AddAddressActivity  extends ActivityBase{

    public static void show(Context context){
        context.startActivity(new Intent(context, AddAddressActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        if (savedInstanceState == null) {
            this.setSingleFragment(new AddAddressFragment());
        }
    }


    public static class AddAddressFragment extends FragmentBase {

        @ViewInject(R.id.et_name)
        EditText et_name;
        @ViewInject(R.id.et_phone)
        EditText et_phone;
        @ViewInject(R.id.et_address)
        EditText et_address;
        @ViewInject(R.id.et_postcode)
        EditText et_postcode;
        @ViewInject(R.id.tv_city)
        TextView tv_city;
        /**
         * Set only by the city picker. checkInput's non-empty city check covers the save path,
         * because tv_city is written only after this field is set.
         */
        BkRegion bkregion;

        /**
         * Time of the last accepted save in milliseconds; it starts at 0 so the first tap always
         * passes the throttle.
         */
        long time = 0;

        public interface CityPickerListener{
            public void onCityPicker(String r1,String r2);
        }

        /**
         * Builds the city text: r1 alone when both names are equal ("A","A" gives "A"), r1+r2 when
         * they differ ("A","B" gives "AB"), r2 when r1 is null, and "" when both are null.
         */
        CityPickerListener listener = new CityPickerListener() {
            @Override
            public void onCityPicker(String r1, String r2) {
                String res = r1;
                if (r1 != null) {
                    if (!r1.equals(r2)) {
                        res = r1 + r2;
                    }
                } else {
                    if (r2 == null) {
                        res = "";
                    } else {
                        res = r2;
                    }
                }
                tv_city.setText(res);
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            super.setRootView(R.layout.fragment_add_address);
            // xUtils binds the @ViewInject fields and @OnClick methods here, so this must run
            // before any field is used.
            ViewUtils.inject(this, rootView);

            et_phone.setText(accountuser().phone);

            return rootView;
        }

        @OnClick(R.id.btn_save)
        public void onSaveClicked(View button) {

            // Validation runs before the throttle, so a rejected tap does not start the two-second
            // window.
            if(true != checkInput()){
                return;
            }
            // With the last accepted save at 10000 ms, a tap at 11500 ms is dropped and a tap at
            // 12000 ms goes through.
            if(System.currentTimeMillis() - time < 2000){
                return;
            }
            time=System.currentTimeMillis();

            String trueName = et_name.getText().toString();
            String phone = et_phone.getText().toString();
            String detailAddr = et_address.getText().toString();
            String postcode = et_postcode.getText().toString();

            MyProtocol.startAddAddress(this.getActivity(), this.rpc,
                    trueName, phone,bkregion.getRegion2Id(),
                    detailAddr, postcode, 0, null, new MyProtocol.AddAddressListRpcResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult result, Address address) {
                    if (result.isSucceed()) {
                        showToast("添加地址成功");
                        // The event lets AddressFragment, which refreshes on AddressChangedEvent,
                        // pick up the new entry.
                        EventBus.getDefault().post(new Event.AddressChangedEvent());
                        ActivityHelper.getActivityHelper().finishActivity();
                    } else {
                        showError(result);
                    }
                }
            });
        }

        /**
         * Checks the fields in order and toasts only the first failure, returning true only if
         * every check passes. The phone format check gets the untrimmed text. The trimmed address
         * must be 2 to 60 characters inclusive, so 1 and 61 fail and 2 and 60 pass.
         */
        private boolean checkInput() {
            if (et_name.getText().toString().trim().equals("")) {
                showToast("请填写姓名");
            }
            else if (et_phone.getText().toString().trim().equals("")) {
                showToast("请填写手机号");
            }
            else if (!TwUtil.checkPhoneNumber(et_phone.getText().toString())) {
                showToast("请填写正确的手机号");
            } else if (tv_city.getText().toString().trim().equals("")) {
                showToast("请选择城市");
            } else if (et_address.getText().toString().trim().equals("")) {
                showToast("请填写详细地址");
            }
            else {
                int addrLength=et_address.getText().toString().trim().length();
                if(addrLength<2||addrLength>60){
                    showToast("详细地址字数必须在2到60之间");
                    return false;
                }
                return true;
            }
            return false;
        }

        @Override
        @OnClick(R.id.navbarLeftImageView)
        public void onBackClicked(View v) {
            super.onBackClicked(v);
        }

        @OnClick(R.id.ll_city)
        public void onCityClicked(View v){

            // Passes null as the starting region for the picker.
            BkRegion region = null;
            CityPickerDialog.showPick(getFragmentManager(), region, new CityPickerDialog.BkRegionPickerObserver() {
                @Override
                public void onRegionPickResult(CityPickerDialog dialog) {
                    // A cancelled pick, or one without a second-level region, leaves the earlier
                    // selection and text as they were.
                    if (dialog.isCancelled()) return;
                    dialog.dismiss();
                    BkRegion region = dialog.getSelectedRegion();
                    if (region.region_2 == null) return;
                    bkregion = region;
                    // This text is overwritten at once by the listener's combined name, because
                    // listener is always non-null here.
                    tv_city.setText(bkregion.getRegion2Name());
                    if(listener!=null){
                        listener.onCityPicker(region.getRegion1Name(), region.getRegion2Name());
                    }
                }
            });

        }

    }
}

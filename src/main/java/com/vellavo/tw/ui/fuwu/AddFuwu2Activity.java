/*
 * Runs the second step of adding a place: the user picks a category (gtag) from six radio buttons,
 * types or map-picks an address, and the draft is sent with MyProtocol.startAddFuwu. Category taps
 * and the map result write straight into the shared AddFuwuData draft. On OK the checked button
 * decides gtag again, then the category and the name from step one are checked. On success
 * CreateCommentActivity opens for the new place and this screen closes. Back reopens step one
 * without clearing the draft.
 */
package com.vellavo.tw.ui.fuwu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.AddFuwuData;
import com.vellavo.tw.model.Fuwu;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.comment.CreateCommentActivity;
import com.vellavo.tw.ui.map.MapPickerActivity;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

//场所地址
public class AddFuwu2Activity extends ActivityBase {
    public static void show(Context context){
        Intent intent = new Intent(context, AddFuwu2Activity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();

        if (savedInstanceState == null) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            fragment.setArguments(getIntent().getExtras());
            setSingleFragment(fragment);
        }
    }

    public static class PlaceholderFragment extends FragmentBase {

        @ViewInject(click="onBackClicked", id=R.id.navbarBack)
        ImageView navbarBack;

        @ViewInject(id=R.id.radioGroup_gtag)
        RadioGroup radioGroup_gtag;

        @ViewInject(id = R.id.et_address)
        EditText et_address;




        @ViewInject(click = "onOkClicked",id = R.id.button_ok)
        Button button_ok;

        @ViewInject(click = "onCanyinClicked",id = R.id.button_canyin)
        RadioButton button_canyin;
        @ViewInject(click = "onYouleClicked",id = R.id.button_youle)
        RadioButton button_youle;
        @ViewInject(click = "onYanchuClicked",id = R.id.button_yanchu)
        RadioButton button_yanchu;
        @ViewInject(click = "onXingquClicked",id = R.id.button_xingqu)
        RadioButton button_xingqu;
        @ViewInject(click = "onZiranClicked",id = R.id.button_ziran)
        RadioButton button_ziran;
        @ViewInject(click = "onZhishiClicked",id = R.id.button_zhishi)
        RadioButton button_zhishi;

        @ViewInject(click = "onMapClicked",id = R.id.cellMap)
        View cellMap;
        @ViewInject(id = R.id.tv_map_address)
        TextView tv_map_address;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            rootView = inflater.inflate(R.layout.fuwu_addfuwu2_fragment, container, false);
            FinalActivity.initInjectedView(this, rootView);

            return rootView;
        }

        //餐饮美食
        public void onCanyinClicked(View v) {
            // Checking through the group leaves exactly one category selected. The key written is
            // the same one onOkClicked derives from this button, and the one
            // FuwuListActivity.getGtagTitle turns into a title; the other five handlers follow the
            // same pattern.
            radioGroup_gtag.check(R.id.button_canyin);
            MyApplication.context().GetAddFuwuData().gtag = "gtag_canyin";
            updateUI();

        }
        //游乐早教
        public void onYouleClicked(View v) {
            radioGroup_gtag.check(R.id.button_youle);
            MyApplication.context().GetAddFuwuData().gtag = "gtag_youle";
            updateUI();

        }
        //演出展览
        public void onYanchuClicked(View v) {
            radioGroup_gtag.check(R.id.button_yanchu);
            MyApplication.context().GetAddFuwuData().gtag = "gtag_yanchu";
            updateUI();

        }
        //兴趣爱好
        public void onXingquClicked(View v) {
            radioGroup_gtag.check(R.id.button_xingqu);
            MyApplication.context().GetAddFuwuData().gtag = "gtag_xingqu";
            updateUI();

        }
        //自然景观
        public void onZiranClicked(View v) {
            radioGroup_gtag.check(R.id.button_ziran);
            MyApplication.context().GetAddFuwuData().gtag = "gtag_ziran";
            updateUI();

        }
        //知识课堂
        public void onZhishiClicked(View v) {
            radioGroup_gtag.check(R.id.button_zhishi);
            MyApplication.context().GetAddFuwuData().gtag = "gtag_zhishi";
            updateUI();

        }
        //地图选定地址
        public void onMapClicked(View view){
            // Request code 100 is the one onActivityResult matches to read the picked location.
            startActivityForResult(new Intent(getActivity(), MapPickerActivity.class), 100);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // -1 is Activity.RESULT_OK, so a cancelled picker leaves the draft untouched. Missing
            // lat or lng extras fall back to 0.0.
            if ((requestCode == 100) && (resultCode == -1)) {
                AddFuwuData adata = MyApplication.context().GetAddFuwuData();
                adata.lat = data.getDoubleExtra("lat", 0.0D);
                adata.lng = data.getDoubleExtra("lng", 0.0D);
                adata.locaddress = data.getStringExtra("address");
                tv_map_address.setText("已选定");
                // The address field is overwritten only when the picker returned a non-empty
                // address; otherwise any typed text stays.
                if (!TextUtils.isEmpty(adata.locaddress)) {
                    et_address.setText(adata.locaddress);
                }
                // The city comes from the logged-in account, not from the picked point, and is set
                // only when a map result arrives.
                adata.city_id = accountuser().city_id;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }

        void updateUI(){

        }




        //finish:self
        @Override
        public void onBackClicked(View button){
            // Step one reopens with a null name and clearData false, so the stored name reappears;
            // gtag and coordinates also stay in the draft.
            AddFuwu1Activity.show(getActivity(), null, false);
            getActivity().finish();
        }

        public void onOkClicked(View button){
            final AddFuwuData adata = MyApplication.context().GetAddFuwuData();

            // gtag is taken from whichever button is checked, so the last true check wins. If none
            // is checked, the value an earlier tap left in the draft stands; for example, after
            // going back and returning, the draft may still hold a category with no button visibly
            // checked.
            if(button_canyin.isChecked()){
                adata.gtag = "gtag_canyin";
            }

            if(button_youle.isChecked()){
                adata.gtag = "gtag_youle";
            }

            if(button_yanchu.isChecked()){
                adata.gtag = "gtag_yanchu";
            }

            if(button_xingqu.isChecked()){
                adata.gtag = "gtag_xingqu";
            }

            if(button_ziran.isChecked()){
                adata.gtag = "gtag_ziran";
            }

            if(button_zhishi.isChecked()){
                adata.gtag = "gtag_zhishi";
            }

            // The category is checked before the name, and each failure shows a toast and sends
            // nothing.
            if(TextUtils.isEmpty(adata.gtag)){
                this.showToast("还没有选择类型哦");
                return;
            }

            if(TextUtils.isEmpty(adata.name)){
                this.showToast("还没有填写场所名哦");
                return;
            }

            // The waiting indicator is hidden first thing in the callback, for success and failure
            // alike.
            this.showWaiting();

            // The address sent is the field's current text, which may differ from the map's
            // locaddress if the user edited it.
            MyProtocol.startAddFuwu(
                    getActivity(),
                    this.rpc,
                    adata.name,
                    adata.gtag,
                    adata.city_id,
                    et_address.getText().toString(),
                    adata.lat,
                    adata.lng,
                    null,
                    new MyProtocol.AddFuwuRpcResultListener() {
                        @Override
                        public void onRpcResult(Rpc.RpcResult result, Fuwu fuwu) {

                            PlaceholderFragment.this.hideWaiting();

                            // On success the new place's id and object go to the comment screen.
                            // Step one already finished itself, so after this finish neither
                            // wizard screen remains open; the draft itself is not cleared here.
                            if (result.isSucceed()) {

                                CreateCommentActivity.show(PlaceholderFragment.this.getActivity(),
                                        "fuwu",
                                        fuwu.id,
                                        fuwu,
                                        true);

                                PlaceholderFragment.this.getActivity().finish();
                            } else {
                                // On failure the screen and draft stay as they are, so the user
                                // can retry.
                                PlaceholderFragment.this.showError(result);
                            }
                        }
                    });
        }



    }

}

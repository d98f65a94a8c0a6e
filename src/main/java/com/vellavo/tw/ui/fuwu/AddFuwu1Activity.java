/*
 * Runs the first step of adding a place, which collects the place name into the app-wide
 * AddFuwuData draft that MyApplication holds, then hands off to AddFuwu2Activity. show can clear
 * the draft and seed its name before the screen starts. When the fragment builds its view it
 * copies the draft name into the text field, and on Next it checks the input and writes back the
 * trimmed name. The draft lives in the application object, so the name survives the trip to step
 * two and back again.
 */
package com.vellavo.tw.ui.fuwu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.AddFuwuData;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

//场所名称
public class AddFuwu1Activity extends ActivityBase{
    /**
     * With clearData the shared draft is wiped first. A null or blank name leaves the draft's name
     * as it is, so show(context, null, false) reopens the screen with whatever name was stored
     * before.
     */
    public static void show(Context context,
                            String name,
                            boolean clearData){
        Intent intent = new Intent(context, AddFuwu1Activity.class);

        if(clearData) {
            MyApplication.app(context).clearAddFuwuData();
        }

        if(name!=null && name.trim().length() >0) {
            MyApplication.app(context).GetAddFuwuData().name = name;
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // The fragment is only created on first start; after a state restore the framework brings
        // the existing fragment back, and adding another would duplicate it.
        if (savedInstanceState == null) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            fragment.setArguments(getIntent().getExtras());
            setSingleFragment(fragment);
        }
    }

    public static class PlaceholderFragment extends FragmentBase {

        @ViewInject(click="onBackClicked", id=R.id.navbarLeftImageView)
        ImageView navbarLeftImageView;
        @ViewInject(click = "onDeleteName",id = R.id.deletename_iv)
        ImageView deletename_iv;

        @ViewInject(id = R.id.et_fuwu_name)
        EditText et_fuwu_name;

        @ViewInject(click = "onNextClicked",id = R.id.button_next)
        Button button_next;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fuwu_addfuwu1_fragment, container, false);


            // Injection has to follow inflation because it binds the annotated fields and click
            // handlers to views inside rootView; before it, et_fuwu_name is null.
            FinalActivity.initInjectedView(this, rootView);

            AddFuwuData data = MyApplication.context().GetAddFuwuData();
            // Prefills from the draft, so a name passed to show, or one entered before coming back
            // from step two, reappears.
            et_fuwu_name.setText(data.name);

            return rootView;
        }


        @Override
            public void onBackClicked(View button){
                super.onBackClicked(button);
            }

        public void onNextClicked(View button){
            // Rejects empty and whitespace-only input, so "  " trims to "" and shows the toast
            // instead of advancing.
            if (et_fuwu_name.getText().toString().isEmpty() || et_fuwu_name.getText().toString().trim().equals("")){
                Toast.makeText(getActivity(),"名字不能为空",Toast.LENGTH_SHORT).show();
            }else {
                MyApplication.context().GetAddFuwuData().name = et_fuwu_name.getText().toString().trim();
                AddFuwu2Activity.show(getActivity());
                // This screen is removed from the stack; going back from step two reopens it
                // through AddFuwu1Activity.show(..., null, false).
                getActivity().finish();
            }
        }

        //删除姓名
        public void onDeleteName(View button){
            // Only the field is cleared; the draft keeps its previous name until Next stores a new
            // one.
            et_fuwu_name.setText("");
        }



    }

}

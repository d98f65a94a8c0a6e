/*
 * Hosts one fragment that shows the app version, and tapping anywhere on its root view closes the
 * activity.
 */
package com.vellavo.tw.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;

import myutil.util.BkUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class AboutActivity extends ActivityBase{

    public static void show(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();

        // The fragment is added only on first creation, because on recreation the fragment manager
        // restores the existing one and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            // Passes the launching intent's extras on as fragment arguments; show() adds none.
            fragment.setArguments(this.getIntent().getExtras());
            this.setSingleFragment(fragment);
        }
    }


    public static class PlaceholderFragment extends FragmentBase {
        @ViewInject(id = R.id.version_tv)
        TextView version_tv;

        /**
         * Public no-argument constructor so the framework can recreate the fragment after the
         * activity is rebuilt.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            // Inflated with attachToRoot false, because the fragment manager attaches the returned
            // view itself.
            rootView = inflater.inflate(R.layout.fragment_about, container, false);
            FinalActivity.initInjectedView(this, rootView);
            // Label text followed by the version string that BkUtil reads for this app.
            version_tv.setText("版本号："+ BkUtil.getAppVersion(getActivity()));

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    getActivity().finish();
                }
            });
            return rootView;
        }

        @Override
        public void onBackClicked(View b) {
            super.onBackClicked(b);
        }
    }



}

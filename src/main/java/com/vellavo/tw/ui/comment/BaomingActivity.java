/*
 * Lets a user sign up for an event. The static show method puts a title and a numeric id into the
 * launching Intent, and the activity hosts a single fragment. The fragment reads both extras back,
 * pre-fills the phone field with the account uid and displays the title. On submit it checks that
 * the phone field is not empty, shows a waiting indicator and sends the id, phone and message
 * through MyProtocol.startHuodongApply. The result callback hides the indicator, then either shows
 * a confirmation toast and finishes the activity, or shows the error.
 */
package com.vellavo.tw.ui.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.protocol.MyProtocol;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

public class BaomingActivity extends ActivityBase {
    /**
     * Use this entry point, or set the same "title" and "id" extras, because the fragment reads
     * them from the activity's Intent; a missing id reads back as 0 and a missing title as null.
     */
    public static void show(Context context, String title, long id) {
        final Intent intent = new Intent(context, BaomingActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewDefault();
        // Runs only on first creation: after a configuration change the framework restores the
        // existing fragment, and adding another would stack a duplicate on top of it.
        if (savedInstanceState == null) setSingleFragment(new PlaceholderFragment());
    }


    //----------------------------------------------------------------------------------------------

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends FragmentBase {
        @ViewInject(id = R.id.navbarLeftImageView, click = "onBackClicked") ImageView navbarLeftImageView;
        @ViewInject(id = R.id.huodongtitle_tv) TextView huodongtitle_tv;
        @ViewInject(id = R.id.phone_ed) EditText phone_ed;
        @ViewInject(id = R.id.liuyan_ed) EditText liuyan_ed;

        @ViewInject(id = R.id.button_next, click = "onNextClicked") Button button_next;
        String title;
        long id;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            rootView = inflater.inflate(R.layout.huodong_old_baoming_fragment, container, false);
            // The extras come from the host activity's Intent, not from fragment arguments, so
            // this fragment depends on being launched through BaomingActivity.show.
            title = getActivity().getIntent().getStringExtra("title");
            id = getActivity().getIntent().getLongExtra("id", 0);

            // Must run after rootView is inflated, because the annotated fields are looked up
            // inside it; before this call every injected view field is still null.
            FinalActivity.initInjectedView(this, rootView);

            // The uid is converted with String.valueOf, so a numeric uid of 0 shows as "0" and
            // passes the empty check below.
            phone_ed.setText(String.valueOf(account().uid));

            huodongtitle_tv.setText(title);

            return rootView;
        }

        @Override
        public void onBackClicked(View v) {
            super.onBackClicked(v);
        }

        public void onNextClicked(View v) {
            if (phone_ed.getText().toString().isEmpty()) {
                Toast.makeText(this.getActivity(), "联系电话不能为空", Toast.LENGTH_SHORT).show();
            }
            else {
                // The indicator is hidden as the first step of the result callback, on both the
                // success path and the error path.
                showWaiting();
                MyProtocol.startHuodongApply(getActivity(), rpc, this.id, phone_ed.getText().toString(), liuyan_ed.getText().toString(), null, new MyProtocol.DefaultResultListener() {
                    @Override
                    public void onRpcResult(Rpc.RpcResult result) {
                        hideWaiting();
                        if (result.isSucceed()) {
                            Toast.makeText(PlaceholderFragment.this.getActivity(), "报名已经提交，稍后乐趣屋会和您联系哦", Toast.LENGTH_SHORT).show();
                            PlaceholderFragment.this.getActivity().finish();
                        }
                        else {
                            showError(result);
                        }
                    }
                });
            }
        }
    }

}

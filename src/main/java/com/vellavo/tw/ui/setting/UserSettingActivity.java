/*
 * Shows the account settings screen, where each row opens another screen, a bundled web page or
 * the view intent of a fixed link. The logout button asks for confirmation first. Rows reach their
 * handlers through the click names in the @ViewInject annotations, which
 * FinalActivity.initInjectedView binds by method name; renaming a handler therefore also means
 * renaming the string in its annotation. When the view is created, the fragment reads the account
 * user once to fill the phone label. Confirming logout calls the application's logout, then half a
 * second later asks ActivityHelper to finish an activity.
 */
package com.vellavo.tw.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.Kid;
import com.vellavo.tw.ui.ActivityHelper;
import com.vellavo.tw.ui.comment.CommentListActivity;
import com.vellavo.tw.ui.common.SimpleWebViewActivity;
import com.vellavo.tw.ui.mine_new.MineYinsi;
import com.vellavo.tw.view.widget.CustomDialog;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class UserSettingActivity extends ActivityBase {

    public static void show(Context context) {
        Intent intent = new Intent(context, UserSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();

        // Adds the fragment only on a fresh start, so a restored instance does not receive a
        // second one.
        if (savedInstanceState == null) {
            setSingleFragment(new PlaceholderFragment());
        }
    }

    public static class PlaceholderFragment extends FragmentBase {

        @ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
        ImageView navbarLeftImageView;

        @ViewInject(id = R.id.cell360, click = "onCell360Clicked")
        View cell360;
        @ViewInject(id = R.id.cell360_line)
        View cell360_line;
        @ViewInject(click = "onCellPasswordClicked", id = R.id.cellPassword)
        View cellPassword;

        @ViewInject(click = "onDianpingClicked", id = R.id.cellDianpin)
        View cellDianpin;

        @ViewInject(id = R.id.cellAbout, click = "onCellAboutClicked")
        View cellAbout;


        @ViewInject(id = R.id.cellPhone, click = "onCellPhoneClicked")
        View cellPhone;

        /**
         * The phone label has the same handler as its row, so tapping either one opens
         * ChangePhoneActivity.
         */
        @ViewInject(id = R.id.textViewPhone, click = "onCellPhoneClicked")
        TextView textViewPhone;

        @ViewInject(id = R.id.cellYinsi, click = "onCellYinsiClicked")
        View cellYinsi;

        @ViewInject(id = R.id.cellAgreement, click = "onCellAgreementClicked")
        View cellAgreement;

        @ViewInject(id = R.id.cellYssm, click = "onCellYssmClicked")
        View cellYssm;


        @ViewInject(id = R.id.buttonLogout, click = "onButtonLogoutClicked")
        View buttonLogout;

        @ViewInject(id = R.id.cellDizhi, click = "onCellDizhiClicked")
        View cellDizhi;

        Kid kid;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_usersetting);
            FinalActivity.initInjectedView(this, rootView);
            // Taken once, when the view is created, from the account user.
            kid = accountuser().getAnyKid();

            // Fills the phone label from the account as it is now; only view creation calls this,
            // so a change made later shows once the view is built again.
            updateUI();
            return rootView;
        }


        void updateUI() {
            // Cleared first, so any phone_c value other than 1 leaves the label blank.
            textViewPhone.setText("");
            if (accountuser().phone_c == 1) {
                textViewPhone.setText("已绑定");
            }

        }


        @Override
        public void onBackClicked(View view) {
            super.onBackClicked(view);

        }


        public void onCell360Clicked(View view) {

            // Opens the link with the generic view action; if no installed app handles it,
            // startActivity throws ActivityNotFoundException.
            Uri uri = Uri.parse("http://openbox.mobilem.360.cn/channel/getUrl?src=cp&app=360box");
            Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
            startActivity(viewIntent);
        }

        public void onCellPasswordClicked(View view) {
            ChangePasswordActivity.show(getActivity());
        }


        public void onDianpingClicked(View view) {
            // Opens the comment list in "mine" mode for the account's kid id.
            CommentListActivity.show(getActivity(), "mine", accountkidid(), 0);
        }

        public void onCellPhoneClicked(View view) {
            ChangePhoneActivity.show(getActivity());
        }


        public void onCellYinsiClicked(View view) {
            MineYinsi.show(getActivity());
        }

        public void onCellPingJiaClicked(View view) {
            todo();
        }

        public void onCellAgreementClicked(View view) {
            String url="file:///android_asset/user.html";
            SimpleWebViewActivity.showUrl(getActivity(),url,"服务协议");
        }

        public void onCellYssmClicked(View view) {
            String url="file:///android_asset/about.html";
            SimpleWebViewActivity.showUrl(getActivity(),url,"隐私政策");
        }

        public void onCellAboutClicked(View view) {
            AboutActivity.show(getActivity());
        }


        public void onButtonLogoutClicked(View view) {

            showLogoutDialog();
        }


        public void onCellDizhiClicked(View view) {
            AddressActivity.show(getActivity());
        }

        private void showLogoutDialog() {
            // Button roles are crossed: the positive button carries "取消" and only dismisses, while
            // the negative button carries "退出" and logs out.
            final CustomDialog dialog = new CustomDialog(getActivity());
            dialog.setMessage("是否确定要退出登录？");
            dialog.setPositiveButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.setNegativeButton("退出", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Logout runs at once; the finishing step is posted 500 ms later through a
                    // Handler made on the current thread, so it runs on that same thread after the
                    // delay.
                    MyApplication.context().logout(getActivity());
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            ActivityHelper.getActivityHelper().finishActivity();
                        }
                    }, 500);
                }
            });
            dialog.show();
        }


    }
}

/*
 * Lets a user submit a goods recommendation as free text. RecommendGuideFragment clears the
 * clipboard on open and then watches it, copying any new plain-text clip into the input field.
 * Submitting sends the text through MyProtocol.startGoodsRecommend. On success the field is
 * emptied and a thank-you dialog shows the coin increase from the reply: a login prompt
 * (MThankFrag) for unregistered users, or a ThankFragment plus a coin-change bus event for
 * registered ones. The clipboard listener is removed in onDestroyView.
 */
package com.vellavo.tw.ui.worthbuy;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.vellavo.tw.base.ThankFragment;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.mine.LoginActivity;
import com.vellavo.tw.util.FontUtil;
import com.vellavo.tw.view.mview.WebViewWithGoBackActivity;

import de.greenrobot.event.EventBus;

import renneren.com.o2o.base.O2oConfigBase;
import renneren.com.o2o.base.O2oDialogFragmentBase;
import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

public class RecommendGuide extends ActivityBase {
    public static void show(Context context) {
        context.startActivity(new Intent(context, RecommendGuide.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // Adds the fragment only on first creation, since the system restores it after recreation.
        if (savedInstanceState == null) {
            setSingleFragment(new RecommendGuideFragment());
        }

    }

    public static class RecommendGuideFragment extends FragmentBase {
        @ViewInject(R.id.tv_find_2)
        TextView tv_find_2;

        @ViewInject(R.id.et_guide_1)
        EditText et_guide_1;
        /**
         * Clipboard service and its listener are kept as fields so onDestroyView can unregister
         * the same listener instance.
         */
        ClipboardManager cb;
        ClipboardManager.OnPrimaryClipChangedListener clipListener;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.goods_recommend_guide);
            ViewUtils.inject(this, rootView);
            int pinkcolor = getActivity().getResources().getColor(R.color.new_pink_2);
            // Builds the instruction text as HTML so FontUtil can colour the account id with
            // new_pink_2.
            tv_find_2.setText(Html.fromHtml("添加微信号" + "\"" + FontUtil.getHtmlString("examplehelper", pinkcolor) + "\"" + "(\"童玩儿客服\"的拼音),把好货直接分享给她"));
            cb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // Replaces the clip with an empty text clip before the listener is registered.
            // Whatever was copied before the screen opened is therefore not pasted; only later
            // copies reach the field.
            cb.setPrimaryClip(ClipData.newPlainText("", ""));
            // Paste copied text into the input field as soon as the clipboard changes
            clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    // Uses only plain-text clips and only their first item; an item with no text
                    // leaves the field unchanged.
                    if (cb.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        ClipData.Item item = cb.getPrimaryClip().getItemAt(0);
                        if (item.getText() == null) return;
                        et_guide_1.setText(item.getText());

                    }
                }
            };
            cb.addPrimaryClipChangedListener(clipListener);

            return rootView;
        }

        @Override
        public void onDestroyView() {
            // Unregisters before the view goes away, because the listener writes into et_guide_1,
            // which belongs to this view.
            if (cb != null && clipListener != null) cb.removePrimaryClipChangedListener(clipListener);
            super.onDestroyView();
        }

        @OnClick(R.id.ok)
        public void onOkClicked(View view) {
            String et_Str=et_guide_1.getText().toString();
            // Empty input is rejected locally with a toast, and no request is sent.
            if(StringUtil.isEmpty(et_Str)){
                showToast("请正确填写好货信息");
                return;
            }
            MyProtocol.startGoodsRecommend(getActivity(),rpc,et_Str,null,new MyProtocol.GoodsRecommendListener(){
                @Override
                public void onRpcResult(Rpc.RpcResult rpcResult, int coin_inc) {
                    if (!rpcResult.isSucceed()) {
                        showError(rpcResult);
                        return;
                    }
                    // The field is cleared only on success, so a failed submission keeps the typed
                    // text.
                    et_guide_1.setText("");
                    O2oDialogFragmentBase dialogFragment;
                    // The dialog depends on registration. Unregistered users get MThankFrag with a
                    // login button; registered users get a ThankFragment titled with thanks, plus
                    // a CoinChangedEvent on the bus.
                    if(!app().isRegistered()){
                        dialogFragment=new MThankFrag();
                    }else {
                        dialogFragment = new ThankFragment();
                        ThankFragment thankFragment=(ThankFragment)dialogFragment;
                        thankFragment.setTitle("感谢您的推荐");
                        thankFragment.setFlag();
                        EventBus.getDefault().post(new Event.CoinChangedEvent());
                    }
                    // Both dialog types receive coin_inc from the reply under the same key.
                    Bundle bundle=new Bundle();
                    bundle.putInt("coin_inc",coin_inc);
                    dialogFragment.setArguments(bundle);
                    dialogFragment.show(getActivity().getSupportFragmentManager(), "");
                }
            });
        }

        @OnClick(R.id.tv_find)
        public void onFindClicked(View view) {
            // The guide page is the RPC host followed by /home.php/Goods/recommendguide, opened in
            // an in-app web view.
            String url= O2oConfigBase.RPC_HOST()+"/home.php/Goods/recommendguide";
            WebViewWithGoBackActivity.show(getActivity(), "url", url, "推荐好货");
        }
        @Override
        @OnClick(R.id.navbarLeftImageView)
        public void onBackClicked(View view) {
            super.onBackClicked(view);
        }

        /**
         * Dialog for unregistered users after a recommendation: shows the coins from the reply and
         * offers login or cancel.
         */
        public static  class MThankFrag extends O2oDialogFragmentBase{
            int coin_inc;
            @ViewInject(R.id.coin_tv)
            TextView coin_tv;

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                Bundle bundle=getArguments();
                // Without arguments coin_inc stays 0, and the dialog text reads "+0". Example: a
                // coin_inc of 5 shows "+5".
                if(bundle!=null)
                    coin_inc=bundle.getInt("coin_inc");
                // Uses a translucent, title-less theme, so the inflated layout draws its own panel
                // over the screen.
                setStyle(O2oDialogFragmentBase.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
            }
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
                rootView = (ViewGroup) View.inflate(getActivity(), R.layout.goods_recommend_notlogin, null);
                ViewUtils.inject(this,rootView);
                coin_tv.setText("+"+ coin_inc);
                return rootView;
            }
            @OnClick(R.id.login)
            public void onLoginClicked(View view) {
                // Starts login and then dismisses the dialog so it is gone when the user comes
                // back.
                LoginActivity.show(getActivity());
                dismiss();
            }
            @OnClick(R.id.cancle)
            public void onCancleClickd(View view) {
                dismiss();
            }
        }
    }
}

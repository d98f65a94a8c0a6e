/*
 * Shows the detail screen for one service item, identified by a "fuwu_id" long passed in the
 * launching Intent. The hosting activity only installs PlaceholderFragment, which reads the id,
 * injects its views, and calls startGet; the network result is stored in mBean and drives
 * updateUI, which fills the album pager, ratings, age range, HTML sections, price rows, comments
 * and coupon row. The share dialog is built only after a successful load, and sharing first
 * fetches a wap URL before handing off to ShareUtil. EventBus events for comments, account,
 * collection state and location trigger a reload or a distance refresh.
 */
package com.vellavo.tw.ui.fuwu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.Fuwu;
import com.vellavo.tw.model.FuwuDetailBean;
import com.vellavo.tw.model.Shop;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.album.AlbumImageGalleryActivity;
import com.vellavo.tw.ui.album.ImageGalleryActivity;
import com.vellavo.tw.ui.comment.CommentHuodongHolder;
import com.vellavo.tw.ui.comment.CommentListActivity;
import com.vellavo.tw.ui.common.TwWebClient;
import com.vellavo.tw.ui.coupon.CouponCenterActivity;
import com.vellavo.tw.ui.grow.GrowFenleiListActivity_4;
import com.vellavo.tw.ui.guide.GuideActivity;
import com.vellavo.tw.ui.map.MapUserActivity;
import com.vellavo.tw.ui.mine.LoginHomeActivity;
import com.vellavo.tw.ui.yanchu.YanchuListActivity;
import com.vellavo.tw.umeng.ShareUtil;
import com.vellavo.tw.util.TwColorUtil;
import com.vellavo.tw.util.TwUtil;
import com.vellavo.tw.view.HttpImageView;
import com.vellavo.tw.view.WeixinShareAlertDialog;
import com.vellavo.tw.view.mview.ObservableScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import myutil.util.BkStringUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

/**
 * Thin host activity; all loading, layout and interaction live in the nested PlaceholderFragment.
 */
public class FuwuDetailActivity extends ActivityBase
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentViewDefault();

        // A restored activity gets its fragment back from the saved state, so the fragment is
        // added only on first creation to avoid stacking a second copy.
        if (savedInstanceState == null)
        {
            setSingleFragment(new PlaceholderFragment());
        }
    }


    /**
     * The extra key "fuwu_id" must match the key read in onCreateView, which falls back to 0 when
     * it is absent.
     */
    public static void show(Context context, long fuwu_id)
    {
        Intent intent = new Intent(context, FuwuDetailActivity.class);
        intent.putExtra("fuwu_id", fuwu_id);

        context.startActivity(intent);
    }


    /**
     * Owns the whole detail page: it fetches the item, renders it into afinal-injected views and
     * routes every tap to other screens or to network calls.
     */
    public static class PlaceholderFragment extends FragmentBase
    {
        /**
         * Fallback text used as the share title when the item has no usable name, and always as
         * the friend-share title argument.
         */
        final String defaultString = "童玩儿-宝宝玩到爽";

        long fuwu_id;
        /**
         * Stays null until the first successful fetch, which is why most click handlers return
         * early when it is null.
         */
        FuwuDetailBean mBean;
        /**
         * Null until a LocationChangedEvent arrives; while it is null, updateUI asks MyApplication
         * to start locating instead of showing a distance.
         */
        BDLocation loc;
        String distance;

        /**
         * The click attribute names a public method taking a View that afinal binds during
         * initInjectedView, so renaming a handler means changing this string too.
         */
        @ViewInject(click = "onMoreCommentClicked", id = R.id.buttonMoreComment)
        Button buttonMoreComment;

        @ViewInject(click = "onZiranClicked", id = R.id.ziran_iv)
        ImageView ziran_iv;

        @ViewInject(click = "onYanchuClicked", id = R.id.yanchu_iv)
        ImageView yanchu_iv;
        @ViewInject(click = "onZhishiClicked", id = R.id.zhishi_iv)
        ImageView zhishi_iv;
        @ViewInject(click = "onXingquClicked", id = R.id.xingqu_iv)
        ImageView xingqu_iv;
   
        @ViewInject(id = R.id.textViewName)
        TextView textViewName;

        @ViewInject(id = R.id.navbar)
        View navbar;

        @ViewInject(id = R.id.ll_comment)
        View ll_comment;

        @ViewInject(click = "onSheshiClicked", id = R.id.sheshi_ll)
        LinearLayout sheshi_ll;

        @ViewInject(click = "onXihuanduClicked", id = R.id.hudong_ll)
        LinearLayout xihuandu_ll;

        @ViewInject(click = "onHudongClicked", id = R.id.hudong_ll)
        LinearLayout hudong_ll;

        @ViewInject(id=R.id.sheshi_tv)
        TextView sheshi_tv;

        @ViewInject(id=R.id.xihuandu_tv)
        TextView xihuandu_tv;

        @ViewInject(id=R.id.hudong_tv)
        TextView hudong_tv;
        
        @ViewInject(id=R.id.age_ll)
        View age_ll;

        @ViewInject(id=R.id.tv_age)
        TextView tv_age;


        @ViewInject(id=R.id.tese_ll)
        View tese_ll;

        @ViewInject(id=R.id.zhuyi_ll)
        LinearLayout zhuyi_ll;

        @ViewInject(id=R.id.webViewTesejieshao)
        WebView webViewTesejieshao;

        @ViewInject(id=R.id.webViewZhuyi)
        WebView webViewZhuyi;

        @ViewInject(id = R.id.navbarLeftImageView, click = "onBackClicked")
        ImageView navbarLeftImageView;

        @ViewInject(click = "OnButtonShare", id = R.id.buttonShare)
        ImageView buttonShare;
        
        @ViewInject(id = R.id.checkboxXiangQu)
        public CheckBox checkboxXiangQu;

        @ViewInject(id = R.id.checkboxQuguo)
        public CheckBox checkboxQuguo;
        
        @ViewInject(id = R.id.textViewGrowValue)
        TextView textViewGrowValue;
        
        @ViewInject(id = R.id.textViewAddress)
        TextView textViewAddress;

        @ViewInject(id = R.id.phone, click = "onPhoneClicked")
        View phone;
        
        @ViewInject(click = "onTeseClicked", id = R.id.buttonTese)
        Button buttonTese;

        @ViewInject(id = R.id.textViewPhone)
        TextView textViewPhone;

        @ViewInject(id = R.id.price_ll)
        LinearLayout price_ll;

        @ViewInject(id = R.id.price_container)
        LinearLayout price_container;

        @ViewInject(id = R.id.scrollView)
        ObservableScrollView scrollView;

        @ViewInject(id = R.id.address_ll)
        View address_ll;

        @ViewInject(id = R.id.phone_ll)
        View phone_ll;


        @ViewInject(click = "onAddressClicked", id = R.id.address_ll_in)
        View address_ll_in;

        @ViewInject(click = "onPhoneClicked", id = R.id.phone_ll_in)
        View phone_ll_in;
        
        @ViewInject(click = "onCanyinClicked", id = R.id.canyin_iv)
        ImageView canyin_iv;
        
        @ViewInject(click = "onYouleClicked", id = R.id.youle_iv)
        ImageView youle_iv;

        @ViewInject(id = R.id.shijian_ll)
        LinearLayout shijian_ll;

        @ViewInject(id = R.id.webViewYingyeshijian)
        WebView webViewYingyeshijian;

        @ViewInject(id = R.id.album_viewpager)
        private ViewPager album_viewpager;

        @ViewInject(id = R.id.count_tv)
        TextView count_tv;

        /**
         * Loaded once by setAnim, attached to the coupon row only when a coupon exists, and
         * cancelled in onPause.
         */
        private Animation animation;

        /**
         * Rebuilt from scratch on every updateUI call that has album rows, then handed to a new
         * pager adapter.
         */
        private List<View> mPagerViews;

        /**
         * Null until initShareWindow runs after a successful load, so OnButtonShare does nothing
         * before data arrives.
         */
        WeixinShareAlertDialog weixinShareDialog;
        
        /**
         * Created in the constructor so it already exists when onCreateView attaches it to all
         * three web views.
         */
        TwWebClient webClient;

        public PlaceholderFragment()
        {
            webClient = new TwWebClient();
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            super.onCreateView(inflater, container, savedInstanceState);
            rootView = inflater.inflate(R.layout.fuwu_detail_fragment, container, false);
            // The id comes from the hosting activity's Intent, not from fragment arguments, so
            // this fragment only works inside an activity started through show().
            fuwu_id = getActivity().getIntent().getLongExtra("fuwu_id", 0);


            // Every injected field is null until this call, so it must run before the web view
            // setup and the scroll listener below touch them.
            FinalActivity.initInjectedView(this, rootView);


            webViewTesejieshao.setWebViewClient(webClient);
            webViewYingyeshijian.setWebViewClient(webClient);
            webViewZhuyi.setWebViewClient(webClient);
            
            // Asynchronous: the views stay empty until the callback in startGet fills them through
            // updateUI.
            startGet();

            setHeight();
            
            setAnim();
            
            scrollView.setOnScrollChangeListener(new ObservableScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChanged(ObservableScrollView view, int x, int y, int oldx, int oldy) {
                     // Compares the full content height with the visible viewport to decide
                     // whether fading the navbar makes sense.
                     int viewHeight = scrollView.getChildAt(0).getHeight();
                     int scrollHeight = scrollView.getHeight();

                     // When the content is less than 50 pixels taller than the viewport, the
                     // navbar and its icons are left as they are, since there is almost nothing to
                     // scroll.
                     if (viewHeight-scrollHeight < 50)
                     {
                         return;
                     }

                     int alpha = TwColorUtil.getAlpha(y,viewHeight,scrollHeight,2);

                     // At full opacity the back, share and favourite icons switch to their
                     // highlight drawables; below it they use the default set.
                     if (alpha >= 255)
                     {
                         navbarLeftImageView.setImageDrawable(getResources().getDrawable(R.mipmap.detail_back_highlight));
                         buttonShare.setImageDrawable(getResources().getDrawable(R.mipmap.icon_reply_highlhight));
                         checkboxXiangQu.setButtonDrawable(getResources().getDrawable(R.drawable.button_fav_selector_detail_white));
                     }
                     else
                     {
                         navbarLeftImageView.setImageDrawable(getResources().getDrawable(R.mipmap.detail_back_default));
                         buttonShare.setImageDrawable(getResources().getDrawable(R.mipmap.icon_reply));
                         checkboxXiangQu.setButtonDrawable(getResources().getDrawable(R.drawable.button_fav_selector_detail));
                     }

                     // Builds an ARGB white whose alpha byte is the computed value, e.g. alpha 128
                     // gives 0x80FFFFFF (half-transparent white) and alpha 255 gives opaque white.
                     navbar.setBackgroundColor(alpha * 0x01000000 + 0x00FFFFFF);
                }
            });
            return rootView;
        }
        
        /**
         * Loads the coin animation only once, so repeated calls reuse the same instance.
         */
        private void setAnim(){
        	if(animation == null){
        		 animation =  AnimationUtils.loadAnimation(getActivity(), R.anim.coin_trans);
        	}
        }
        
        private void stopAnim(){
        	if(animation!=null){
        		animation.cancel();
        	}
        }

        /**
         * Sets the album pager height to 0.618 of the screen width; on a 1080-pixel-wide display
         * that is (int) 667.44 = 667 pixels.
         */
        private void setHeight(){
            ViewGroup.LayoutParams lp ;

            lp = album_viewpager.getLayoutParams();

            Point size = new Point();

            getActivity().getWindowManager().getDefaultDisplay().getSize(size);

            lp.height = (int)(size.x*0.618);

            album_viewpager.setLayoutParams(lp);
        }

        /**
         * Called on first view creation and again by the comment, account and collection events,
         * so each call shows the waiting indicator and repaints the whole page from fresh data.
         */
        private void startGet()
        {
            showWaiting();
            
            MyProtocol.startGetFuwu(getActivity(), rpc, fuwu_id, null,new MyProtocol.GetFuwuRpcResultListener() 
            {
                @Override
                public void onRpcResult(Rpc.RpcResult rpcResult, FuwuDetailBean fuwuDetail) {                    
                    hideWaiting();

                    // Only on success is the bean replaced and the share dialog rebuilt; a failed
                    // refresh never clears data that is already shown.
                    if(rpcResult.isSucceed()){

                        mBean = fuwuDetail;

                        updateUI();

                        initShareWindow();
                    }
                    else{
                        showError(rpcResult);
                        
                        // Waits one second so the error can be seen before the activity closes,
                        // and checks getActivity because the fragment may already be detached when
                        // the runnable fires.
                        new Handler().postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        }, 1000);
                    }
                }
            });
        }

        /**
         * Fetches a shareable page URL for this item, stores it in mShareUrl, then continues with
         * the share type that the dialog button requested; on failure nothing is shared.
         */
        private void startGetUrl(final ShareUtil.ShareType type)
        {
            MyProtocol.startGetWapUrl(getActivity(), rpc, "fuwu", fuwu_id, accountkidid(),"", null, new MyProtocol.GetWapUrlRpcResultListener() {

                @Override
                public void onRpcResult(Rpc.RpcResult rpcResult, String url) {
                    if (rpcResult.isSucceed()) {
                        mShareUrl = url;
                        if(type == ShareUtil.ShareType.circle)
                        {
                            prepareShareToCircle();
                        }
                        else if (type == ShareUtil.ShareType.friend) {
                            prepareShareToFriend();
                        }
                    }else {
                        showError(rpcResult);
                    }
                }
            });
        }

        /**
         * Dereferences mBean without a check, so callers must only use it after a successful load
         * has set mBean.
         */
        private final Fuwu fuwu()
        {
            return mBean.fuwu;
        }


        /**
         * Repaints every section from mBean and is safe to call repeatedly: each section either
         * rebuilds its content or toggles its container between VISIBLE and GONE.
         */
        private void updateUI(){

        	if (mBean == null)
            {
                return;
            }

            if (mBean.fuwu != null)
            {
                textViewPhone.setText(mBean.fuwu.phone);
                
                if(BkStringUtil.isEmpty(mBean.fuwu.phone)){
                	phone_ll.setVisibility(View.GONE);
                }else{
                	phone_ll.setVisibility(View.VISIBLE);
                }
            }

            // The album pager is filled only when the bean, its album and its row list are all
            // present; otherwise the previous pager content is kept.
            if(mBean != null && mBean.album != null && mBean.album.rows != null){

                mPagerViews = new ArrayList<View>();

                for (int i = 0;     i < mBean.album.rows.size(); i++)
                {
                    // Each pass writes the same counter text, leaving "1/N" for the first page,
                    // e.g. "1/5" for five images.
                    count_tv.setText(1 + "/" + String.valueOf(mBean.album.rows.size()));

                    View root = View.inflate(getActivity(), R.layout.imageitem_layout, null);

                    HttpImageView itemImage = (HttpImageView) root.findViewById(R.id.imageview);

                    itemImage.setUrl(mBean.album.rows.get(i).img.m);

                    // Copies the loop index into a final local so each page's click listener opens
                    // the gallery at its own image.
                    final int index = i;
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlbumImageGalleryActivity.show(getActivity(), mBean.album.rows, mBean.album.name, index);                  
                        }
                    });

                    mPagerViews.add(root);
                }

                album_viewpager.setAdapter(new GuideActivity.MyPageAdapter(mPagerViews));

                album_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // Positions are zero-based, so selecting position 2 of 5 rows shows "3/5".
                        count_tv.setText(String.valueOf(position + 1) + "/" + String.valueOf(mBean.album.rows.size()));
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {}

                    @Override
                    public void onPageScrollStateChanged(int arg0) {}
                });
            }
            
            // Everything below reads item fields, so an item-less bean stops here after the phone
            // and album sections.
            if (fuwu() == null)
            {
                return;
            }

            // Any positive is_collected counts as collected.
            checkboxXiangQu.setChecked(fuwu().is_collected>0);
            checkboxXiangQu.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(final View v) {
                    final View v2 = v;
                    // Disables the checkbox while the request is in flight so repeated taps cannot
                    // send overlapping collect requests.
                    v.setClickable(false);

                    // 用点击前的收藏状态决定目标状态
                    final boolean isChecked = fuwu().is_collected == 0;
                    if (app().isRegistered())
                    {                       
                        MyProtocol.startSetFuwuCollect(getActivity(), rpc, fuwu_id, isChecked, null, new MyProtocol.DefaultResultListener() {
                            
                            @Override
                            public void onRpcResult(Rpc.RpcResult rpcResult) {
                                v.setClickable(true);
                                
                                if(rpcResult.isSucceed()){
                                    if(isChecked){
                                        Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(getActivity(), "取消收藏", Toast.LENGTH_SHORT).show();
                                    }
                                    
                                    // The local flag changes only after the server confirms, and
                                    // it is what the next tap reads to choose between collecting
                                    // and uncollecting.
                                    fuwu().is_collected = isChecked?1:0;
                                    
                                    EventBus.getDefault().post(new Event.DetailQuguoChangedEvent());
                                }else{
                                    // On failure the checkbox, which Android already toggled on
                                    // tap, is reset to match the unchanged local flag.
                                    checkboxXiangQu.setChecked(fuwu().is_collected>0);
                                    showError(rpcResult);
                                }
                            }
                        });
                    }
                    else {
                        
                        // Unregistered users go to the login screen, and the checkbox is forced
                        // back to unchecked because no state was saved.
                        LoginHomeActivity.show(getActivity());
                        v2.setClickable(true);
                        checkboxXiangQu.setChecked(false);
                        
                    }
                }
            });
            
            textViewGrowValue.setText(fuwu().getDisplay_gv_text());

            textViewName.setText(fuwu().name);

            // With a known location the address row shows distance now; otherwise a location
            // request starts and LocationChangedEvent later calls setLength.
            if(loc != null)
            {
                setLength();	
            }else{
                MyApplication.startLoc(getActivity(), rpc);
            }

            sheshi_tv.setText(String.valueOf(fuwu().pj_sheshi));
            xihuandu_tv.setText(String.valueOf(fuwu().pj_xiaidu));
            hudong_tv.setText(String.valueOf(fuwu().pj_hudong));
            
            // The age row is hidden only when both bounds are empty.
            if(BkStringUtil.isEmpty(mBean.fuwu.getDisplay_age_from()) && BkStringUtil.isEmpty(mBean.fuwu.getDisplay_age_to())){
            	age_ll.setVisibility(View.GONE);
            }else{
            	StringBuffer displayAge = new StringBuffer("");
            	String from = mBean.fuwu.getDisplay_age_from();
            	String to = mBean.fuwu.getDisplay_age_to();
            	// A missing lower bound becomes "0岁", so an empty from with a to of "3岁" yields
            	// "0岁3岁", while from "1岁" and to "3岁" yields "1岁-3岁".
            	if(!BkStringUtil.isEmpty(from)){
            		displayAge.append(from+"-");
            	}else{
            		displayAge.append("0岁");
            	}
            	displayAge.append(to);
            
            	// The exact text "0岁以上" (zero years and up) is replaced with "不限" (no limit).
            	if("0岁以上".equals(displayAge.toString())){
            		displayAge = new StringBuffer("不限");
            	}
            	
            	tv_age.setText(displayAge);
            	age_ll.setVisibility(View.VISIBLE);
            }
            
            setComment();

            buttonTese.setVisibility(View.GONE);

            // Each HTML section is loaded with a null base URL as UTF-8 text, and its container is
            // shown only when the HTML is non-empty.
            if (fuwu().yingyeshijian != null && !fuwu().yingyeshijian.isEmpty())
            {
                webViewYingyeshijian.loadDataWithBaseURL(null,fuwu().yingyeshijian, "text/html", "UTF-8", null);
                shijian_ll.setVisibility(View.VISIBLE);
            }
            else{
                shijian_ll.setVisibility(View.GONE);
            }

            if (!BkStringUtil.isEmpty(fuwu().detail))
            {
                webViewTesejieshao.loadDataWithBaseURL(null,fuwu().detail, "text/html", "UTF-8", null);
                tese_ll.setVisibility(View.VISIBLE);
            }
            else{
                tese_ll.setVisibility(View.GONE);

            }

            // Cleared first so a reload does not append a second copy of the price rows.
            price_container.removeAllViews();

            if(fuwu().fuwuskus != null && fuwu().fuwuskus.size() > 0){
                for(int i = 0;i<fuwu().fuwuskus.size();i++){

                    View childView = View.inflate(getActivity(), R.layout.price_item_view, null);

                    TextView pricename_tv = (TextView) childView.findViewById(R.id.pricename_tv);

                    TextView pricenum_tv = (TextView) childView.findViewById(R.id.pricenum_tv);

                    pricename_tv.setText(fuwu().fuwuskus.get(i).name);

                    pricenum_tv.setText(fuwu().fuwuskus.get(i).price);

                    price_container.addView(childView);
                }


                price_ll.setVisibility(View.VISIBLE);
            }else{
                price_ll.setVisibility(View.GONE);
            }
            

            if (fuwu().zhuyi != null && !fuwu().zhuyi.isEmpty())
            {
                webViewZhuyi.loadDataWithBaseURL(null,fuwu().zhuyi, "text/html", "UTF-8", null);
                zhuyi_ll.setVisibility(View.VISIBLE);
            }
            else{
            	zhuyi_ll.setVisibility(View.GONE);
            }

            // A coupon value of 0 greys out the coupon row; any other value colours it pink and
            // attaches the coin animation if setAnim has loaded it.
            if(mBean.fuwu.coupon == 0){
            	
            	ivyouhui.setImageResource(R.mipmap.preferential_disabled_detail);
            	btnyouhui.setTextColor(getActivity().getResources().getColor(R.color.new_gray_1));
            }else{
            	
            	ivyouhui.setImageResource(R.mipmap.preferential_default_detail);
            	btnyouhui.setTextColor(getActivity().getResources().getColor(R.color.new_pink_1));
            	
            	if(animation!=null){
            		llyouhui.setAnimation(animation);
                }
            }
        }

        /**
         * Shows the address followed by the distance text, and hides the row when there is no
         * bean, no item or an empty display address.
         */
        private void setLength(){
            if (mBean != null && mBean.fuwu != null && !BkStringUtil.isEmpty(mBean.fuwu.getDisplayAddress()))
            {
            	textViewAddress.setText(mBean.fuwu.getDisplayAddress()+" "+getLength(mBean.fuwu));
                address_ll.setVisibility(View.VISIBLE);
            }
            else {
                address_ll.setVisibility(View.GONE);
            }
        }

        /**
         * The comment block is shown only when a comment object exists and comment_count is
         * non-zero; the holder's callbacks forward to the comment list and to the image gallery.
         */
        private void setComment()
        {            
            if (mBean == null || mBean.comment == null)
            {
                ll_comment.setVisibility(View.GONE);
            }
            else if(mBean.comment_count == 0){
                ll_comment.setVisibility(View.GONE);
            }
            else
            {
                ll_comment.setVisibility(View.VISIBLE);
                final CommentHuodongHolder holder = new CommentHuodongHolder(ll_comment, getActivity());
                
                holder.listener = new CommentHuodongHolder.CommentCellHolderListener() {
                    
                    @Override
                    public void onMoreClicked() {
                        onMoreCommentClicked();
                    }
                    
                    @Override
                    public void onImageClicked(int index) {
                        ImageGalleryActivity.show(getActivity(), holder.comment.getImages(), "", index);    
                    }
                };
                holder.setComment(mBean.comment,mBean.comment_count);
            }
        }

        /**
         * Distance from the current location to the item's display coordinates, with
         * StringUtil.safeString applied to the result before it is appended.
         */
        private String getLength(Fuwu fuwu)
        {
        	return StringUtil.safeString(TwUtil.setLength(loc,fuwu.getDisplayLat(),fuwu.getDisplayLng()));
        }

        @Override
        public void onBackClicked(View view)
        {
            super.onBackClicked(view);
        }

        public void onMoreCommentClicked(View view){
            onMoreCommentClicked();
        }
        
        /**
         * Passes the stored comment_count through, so it requires a loaded bean.
         */
        public void onMoreCommentClicked(){
            CommentListActivity.show(getActivity(), fuwu(),"fuwu",fuwu().id,mBean.comment_count);
        }

        /**
         * Each category button opens a nearby list for its tag string, centred on the item's
         * coordinates and address, and does nothing before data loads.
         */
        public void onCanyinClicked(View view){
        	if (mBean == null) return;
        	GrowFenleiListActivity_4.show(getActivity(), "gtag_canyin", fuwu().lat, fuwu().lng,fuwu().address);
        }

        public void onYouleClicked(View view){
        	if (mBean == null) return;
        	GrowFenleiListActivity_4.show(getActivity(), "gtag_youle", fuwu().lat, fuwu().lng,fuwu().address);
        }

        public void onXingquClicked(View view){
        	if (mBean == null) return;
        	GrowFenleiListActivity_4.show(getActivity(), "gtag_xingqu", fuwu().lat, fuwu().lng,fuwu().address);
        }

        /**
         * Unlike the category buttons, this passes the display address rather than the raw
         * address.
         */
        public void onYanchuClicked(View view){
        	if (mBean == null) return;
        	YanchuListActivity.show(getActivity(), fuwu().lat,fuwu().lng,fuwu().getDisplayAddress());
        }

        public void onZhishiClicked(View view){
        	if (mBean == null) return;
        	GrowFenleiListActivity_4.show(getActivity(), "gtag_zhishi", fuwu().lat, fuwu().lng,fuwu().address);
        }

        public void onZiranClicked(View view){
        	if (mBean == null) return;
        	GrowFenleiListActivity_4.show(getActivity(), "gtag_ziran", fuwu().lat, fuwu().lng,fuwu().address);
        }

        /**
         * Opens the dialer with the number pre-filled; ACTION_DIAL needs no call permission
         * because the user still confirms.
         */
        public void onPhoneClicked(View view){
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+fuwu().phone));
            getActivity().startActivity(intent);
        }

        public void onTeseClicked(View view){

        }
        
        /*
         * 跳转到地图
         */
        
        public void onAddressClicked(View view){
        	// Returns early when the item is missing, when the display address is the literal
        	// "多个地址" (multiple addresses), or when both coordinates are 0.
        	if (mBean == null || mBean.fuwu == null)
        	{
        		return;
        	}
            Fuwu fuwu = mBean.fuwu;
            if (fuwu().getDisplayAddress() != null && fuwu().getDisplayAddress().equals("多个地址"))
        	{
        		return;
        	}
            // A point counts as valid if either coordinate is non-zero.
            if (fuwu().lat != 0 || fuwu().lng !=0)
        	{
        		Shop shop = fuwu().getShop();
        		MapUserActivity.show(getActivity(),shop);
        	}
        }
        
        public void OnButtonShare(View view)
        {
            if (weixinShareDialog != null)
            {
                weixinShareDialog.show();
            }
        }
        
        /**
         * The title falls back from the display name to the item title and then to defaultString;
         * the image uses the display image's small variant.
         */
        public void prepareShareToCircle()
        {
        	String title = StringUtil.getNoNullString(fuwu().getDisplayName(),fuwu().title);

        	if (StringUtil.isEmpty(title))
        	{
        		title = defaultString;
        	}

        	String imageUrl = fuwu().getDisplayImg().s();
        	
        	shareToCircle(getActivity(), title,"", imageUrl,mShareUrl);
        }
        
        public void prepareShareToFriend()
        {
            String title =  StringUtil.getNoNullString(fuwu().getDisplayName(),fuwu().title);

            String imageUrl = fuwu().getDisplayImg().s();

            shareToFriend(getActivity(), defaultString,title, imageUrl,mShareUrl);
        }
        
        
        /**
         * Sends the share through ShareUtil and then closes the dialog, so weixinShareDialog must
         * already exist, which holds because only its buttons lead here.
         */
        public void shareToCircle(Context context,String title,String content,String imageUrl,String url){

        	ShareUtil.share_wx(context, ShareUtil.ShareType.circle,title,  content, imageUrl, url);
        	weixinShareDialog.dismiss();        	
        }

        public void shareToFriend(Context context,String title,String content,String imageUrl,String url){

        	ShareUtil.share_wx(context, ShareUtil.ShareType.friend,title, content, imageUrl, url);
        	weixinShareDialog.dismiss();         	
        }
        
        /**
         * Rebuilt after each successful load; both buttons check that the required app package is
         * installed before requesting a share URL.
         */
        private void initShareWindow()
        {
            if (fuwu() == null)
            {
                return;
            }

            weixinShareDialog = new WeixinShareAlertDialog(getActivity());                    
            weixinShareDialog.setShareToCircleListener(new View.OnClickListener() {

                public void onClick(View v) 
                {
                    if(!TwUtil.isAppInstalled(getActivity(), "com.tencent.mm")){
                        Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startGetUrl(ShareUtil.ShareType.circle);
                }
            });

            weixinShareDialog.setShareToFriendsListener(new View.OnClickListener() {

                public void onClick(View v) 
                {
                    if(!TwUtil.isAppInstalled(getActivity(), "com.tencent.mm")){
                        Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startGetUrl(ShareUtil.ShareType.friend);
                }

            });
        }
        
        /************
         * 优惠模块
         **********************/
        
        @ViewInject(click = "onYouhuiClicked", id = R.id.llyouhui)
        View llyouhui;
        
        @ViewInject(click = "onMoreCommentClicked", id = R.id.llpinglun)
        View llpinglun;
        
        @ViewInject(id = R.id.llcouponin)
        View llcouponin;
        
        @ViewInject(id = R.id.ivpinglun)
        ImageView ivpinglun;
        
        @ViewInject(id = R.id.ivyouhui)
        ImageView ivyouhui;
        
        @ViewInject(id = R.id.btnyouhui)
        TextView btnyouhui;
        
        @ViewInject(id = R.id.commentNum_tv)
        TextView commentNum_tv;
        
        @ViewInject(id = R.id.btnpinglun)
        TextView btnpinglun;
        
        String mShareUrl;
        
        /**
         * Returns early before data loads; a coupon value of 0 shows a toast, and any other value
         * opens the coupon center for this item id.
         */
        public void onYouhuiClicked(View view){
        	
        	if(mBean == null||mBean.fuwu == null){
        		return;
        	}
        	if(mBean.fuwu.coupon == 0){
        		
        		noCoupon();
        	}else{
        		
        		haveCoupon();
        	}
        }
        
        private void noCoupon(){
            showToast("目前还没有相关优惠哦！");
        }
        
        private void haveCoupon(){

        	CouponCenterActivity.show(getActivity(), "fuwu", mBean.fuwu.id);
        	  
        }

        /**
         * 事件部分
         **********************/
        
        public void onEventMainThread(Event.NewCommentChangedEvent event)
        {
            // Waits 300 ms before reloading after a new comment, then repeats the full fetch.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startGet();                    
                }
            }, 300);
        }

        /**
         * Account changes reload the page so per-user fields such as is_collected reflect the new
         * account.
         */
        public void onEventMainThread(Event.AccountChangedEvent event)
        {
            startGet();
        }
        
        public void onEventMainThread(Event.CellQuguoChangedEvent event)
        {
            startGet();
        }
        
        @Override
        public void onPause()
        {
        	// Cancelling here stops the coupon animation while the fragment is not in the
        	// foreground.
        	stopAnim();
        	super.onPause();
        }
        
        /**
         * Stores the new location and refreshes only the address and distance row, not the whole
         * page.
         */
        public void onEventMainThread(Event.LocationChangedEvent event)
        {
            loc = event.location;
            setLength();
        }
    }
}

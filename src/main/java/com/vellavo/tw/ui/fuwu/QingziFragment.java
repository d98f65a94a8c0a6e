/*
 * Fills five tag sections, each a FlowLayout of child tags, from five Gtag requests, and opens
 * list screens when a section or tag is tapped. startGet picks a date from FunHomeFragment.oldLong
 * and then sends all five requests at once. Each callback stores its Gtag in a public field and
 * rebuilds only its own section through setTags, so sections update in whatever order the replies
 * arrive. A refresh runs again when a CheckChangedEvent of worthgo arrives.
 */
package com.vellavo.tw.ui.fuwu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Gtag;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.grow.GrowFenleiListActivity_3;
import com.vellavo.tw.ui.grow.GrowFenleiListActivity_4;
import com.vellavo.tw.ui.huodong.FunHomeFragment;
import com.vellavo.tw.ui.yanchu.YanchuListActivity;
import com.vellavo.tw.util.PixelUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import myutil.util.BkDateUtil;

import renneren.com.o2o.base.Rpc;

import org.apmem.tools.layouts.FlowLayout;

public class QingziFragment extends FragmentBase {

    @ViewInject(R.id.fl_tags_youle) FlowLayout fl_tags_youle;
    @ViewInject(R.id.fl_tags_zhishi) FlowLayout fl_tags_zhishi;
    @ViewInject(R.id.fl_tags_jingdian)FlowLayout fl_tags_jingdian;
    @ViewInject(R.id.fl_tags_xingqu) FlowLayout fl_tags_xingqu;
    @ViewInject(R.id.fl_tags_tongqu) FlowLayout fl_tags_tongqu;


    public Gtag gtag_youle,gtag_zhishi,gtag_jingdian, gtag_xingqu, gtag_tongqu,gtag_yanchu;

	/**
	 * Every new instance carries arguments with the flag b set to false.
	 */
	public QingziFragment(){
	    Bundle args = new Bundle();
	    args.putBoolean("b", false);
	    this.setArguments(args);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		 setRootView(R.layout.qingzi_fragment);
	    // Binds both the @ViewInject fields and the @OnClick methods; it must run after
	    // setRootView and before startGet, whose callbacks write into the FlowLayout fields.
	    ViewUtils.inject(this , rootView);
	    init();
	    startGet(Rpc.RequestMode.Refresh);
		return rootView;
	}
	
	void init(){
		
	}
	
	/**
	 * Formats a millisecond time as yyyy-MM-dd before handing it to the String overload.
	 */
	void startGet(Rpc.RequestMode refreshmode, long startTime){
        startGet(refreshmode , BkDateUtil.date2String(startTime, "yyyy-MM-dd"));
    }
    
    void startGet(Rpc.RequestMode refreshmode){
        	// An oldLong of 0 sends an empty date string; any other value is formatted as a date
        	// and requested as Refresh.
        	if (FunHomeFragment.oldLong == 0) {
                startGet(refreshmode , "");
        	}else{
                startGet(Rpc.RequestMode.Refresh, FunHomeFragment.oldLong);
        	}
    }
    
    
    
    void startGet(Rpc.RequestMode refreshmode, String time){
    	
    	 //悠乐
    	  MyProtocol.startGetGtag(getActivity(), rpc, "gtag_youle", null,  new MyProtocol.GetGtagsRpcResultListener() {
              @Override
              public void onRpcResult(Rpc.RpcResult result, Gtag gtag) {
                  // A failed request shows the error and leaves that section's earlier tags in
                  // place.
                  if (result.isSucceed()) {
                gtag_youle = gtag;
                setTags("youle",gtag_youle , fl_tags_youle);
                  }else{
                      showError(result);
                  }
              }
        });
    	  //智识
    	  MyProtocol.startGetGtag(getActivity(), rpc, "gtag_zhishi", null,  new MyProtocol.GetGtagsRpcResultListener() {
              @Override
              public void onRpcResult(Rpc.RpcResult result, Gtag gtag) {
                  if (result.isSucceed()) {
                gtag_zhishi = gtag;
                setTags("zhishi",gtag_zhishi , fl_tags_zhishi);
                  }else{
                      showError(result);
                  }
              }
        });
    	  // The gtag_ziran key fills the jingdian field and section, and gtag_canyin below fills
    	  // the tongqu ones.
    	  MyProtocol.startGetGtag(getActivity(), rpc, "gtag_ziran", null,  new MyProtocol.GetGtagsRpcResultListener() {
              @Override
              public void onRpcResult(Rpc.RpcResult result, Gtag gtag) {
                  if (result.isSucceed()) {
                gtag_jingdian = gtag;
                setTags("ziran",gtag_jingdian , fl_tags_jingdian);
                  }else{
                      showError(result);
                  }
              }
        });
    	  MyProtocol.startGetGtag(getActivity(), rpc, "gtag_xingqu", null,  new MyProtocol.GetGtagsRpcResultListener() {
              @Override
              public void onRpcResult(Rpc.RpcResult result, Gtag gtag) {
                  if (result.isSucceed()) {
                gtag_xingqu = gtag;
                setTags("xingqu",gtag_xingqu , fl_tags_xingqu);
                  }else{
                      showError(result);
                  }
              }
        });
    	  MyProtocol.startGetGtag(getActivity(), rpc, "gtag_canyin", null,  new MyProtocol.GetGtagsRpcResultListener() {
              @Override
              public void onRpcResult(Rpc.RpcResult result, Gtag gtag) {
                  if (result.isSucceed()) {
                gtag_tongqu = gtag;
                setTags("canyin",gtag_tongqu , fl_tags_tongqu);
                  }else{
                      showError(result);
                  }
              }
        });
    }
    public void setTags(final String tagName,final Gtag tag, FlowLayout fl){
        // Clears the section first, so a repeated fetch replaces its tags rather than adding to
        // them; tag.sons is expected to be non-null.
        fl.removeAllViews();
        ArrayList<Gtag> tags=tag.sons;
        PixelUtils.dp2px(20);
        final Context context = getActivity();
        // Walks sons from last to first while inserting each view at index 0, so the shown order
        // matches sons. For [A, B, C] it adds C, then B before it, then A, giving A B C.
        for (int i = tags.size()-1; i>=0; i--) {
        	// The index is captured per view, so a tap opens the matching child of tag.
        	final int index = i;
            View view = View.inflate(context, R.layout.fuwu_tags, null);
            final Gtag tmp_tag = tags.get(i);
            ((TextView)view.findViewById(R.id.tv_tags)).setText(tmp_tag.gname);
            view.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
                  Map<String, String> map = new HashMap<String, String>();
                  map.put("category",tagName);//grow里面的分类，比如运动
                  map.put("gtag2", tag.gname);
                  GrowFenleiListActivity_3.show(context, tag.sons.get(index));
    				}
    			});
            fl.addView(view, 0);
        }
    }
    
    @OnClick(R.id.rl_youle)
    public void onYouleClicked(View view) {
    		// Each section header opens the category list with the same key its tags were fetched
    		// with.
    		GrowFenleiListActivity_4.show(getActivity(), "gtag_youle");
    }
    
    @OnClick(R.id.rl_zhishi)
    public void onZhishiClicked(View view) {
    		GrowFenleiListActivity_4.show(getActivity(), "gtag_zhishi");
    }
    
    @OnClick(R.id.rl_jingdian)
    public void onJingdianClicked(View view) {
    		GrowFenleiListActivity_4.show(getActivity(), "gtag_ziran");
    }
    
    @OnClick(R.id.rl_xingqu)
    public void onXingquClicked(View view) {
    		GrowFenleiListActivity_4.show(getActivity(), "gtag_xingqu");
    }
    @OnClick(R.id.rl_tonqu)
    public void onTongquClicked(View view) {
    		GrowFenleiListActivity_4.show(getActivity(), "gtag_canyin");
    }
    
    @OnClick(R.id.rl_yanchu)
    public void onYanchuClicked(View view) {
        // The yanchu entry has no tag section and opens the show list with zero and null
        // arguments.
        YanchuListActivity.show(getActivity() , 0, 0 , null);
    }
    
    public void onRefresh(){
    	refresh();
    }
    
    
    public void refresh(){
        // Reloads all five sections with oldLong formatted as a date.
        startGet(Rpc.RequestMode.Refresh, FunHomeFragment.oldLong);
    }
    
    
    public void onEventMainThread(Event.CheckChangedEvent event) {
    		// Only the worthgo value triggers a reload; other values are ignored.
    		if (event == Event.CheckChangedEvent.worthgo) {
    			refresh();
    		}
    }
}

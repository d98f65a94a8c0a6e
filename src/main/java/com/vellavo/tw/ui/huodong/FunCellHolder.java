/*
 * Binds one activity row. The constructor injects the views and sets the image's height ratio and
 * corner radius. setHuodong writes the source, image, name, join count, address with distance,
 * expired marker and tip text, and passes the price labels to setMoney. getDates is a static
 * helper that formats a begin-to-end date range for callers elsewhere.
 */
package com.vellavo.tw.ui.huodong;

import android.graphics.Paint;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.vellavo.tw.R;
import com.vellavo.tw.base.TwConst;
import com.vellavo.tw.model.Huodong;
import com.vellavo.tw.util.TwUtil;

import myutil.com.makeramen.roundedimageview.RoundedImageView;
import myutil.util.BkDateUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class FunCellHolder {
	@ViewInject(id=R.id.imageView)
	public RoundedImageView imageView;
	
	@ViewInject(id=R.id.textViewAddress)
	public TextView textViewAddress;
	
	@ViewInject(id=R.id.textViewName)
	public TextView textViewName;
	
	@ViewInject(id=R.id.tvFront)
	public TextView tvFront;
	
	@ViewInject(id=R.id.tv_address_length)
	public TextView tv_address_length;
	
	@ViewInject(id=R.id.tv_rmb)
	public TextView tv_rmb;
	
	@ViewInject(id=R.id.tv_twb)
	public TextView tv_twb;
	
	@ViewInject(id=R.id.tv_yj)
	public TextView tv_yj;
	
	@ViewInject(id=R.id.tv_hits)
	public TextView tv_hits;

    @ViewInject(id=R.id.tv_from)
    public TextView tv_from;

    @ViewInject(id = R.id.tip_tv)
    public TextView tip_tv;

	
	public FunCellHolder(View rootView){
		FinalActivity.initInjectedView(this, rootView);
		imageView.setHeightRatio(TwConst.DEFAULT_IMGAGE_RATIO);
     	imageView.setCornerRadiusDimen(R.dimen.corners_util);

	}
	
	
	public void setHuodong(Huodong mData,BDLocation location){
        // A non-zero goods_id marks the row as selected and shows from.name when from is present,
        // otherwise keeping the label's earlier text; zero unselects it and shows a fixed label.
        if(mData.goods_id!=0)
        {
            tv_from.setSelected(true);
            if (mData.from != null)
                tv_from.setText(mData.from.name);
        }else {
            tv_from.setSelected(false);
            tv_from.setText("童玩儿");
        }

		// The URL is cleared first so that a recycled row whose item has no img does not keep the
		// previous row's picture.
		imageView.setUrl("");
		if(mData != null && mData.img != null ) imageView.setUrl(mData.img.m());
		textViewName.setText(mData.name);
		// The join count appears only when goods_id is 0 and joins is above 0; otherwise the view
		// is GONE and takes no space.
		if(mData.joins>0&&mData.goods_id==0) {
            tv_hits.setText(mData.joins + "人参加");
            tv_hits.setVisibility(View.VISIBLE);
        }else
        {
            tv_hits.setText("");
            tv_hits.setVisibility(View.GONE);
        }
		
		// TwUtil.setLength turns the caller's location and the item's coordinates into text that
		// is appended after the address; the location is whatever the caller last received.
		String text=TwUtil.setLength(location,mData.lat, mData.lng);
		textViewAddress.setText(Html.fromHtml(mData.getDisplayAddress())+text);
		
		setMoney(mData);


		if(mData.expired==1)
		{
			tvFront.setVisibility(View.VISIBLE);
		}else
		{
			tvFront.setVisibility(View.GONE);
		}

        tip_tv.setText(mData.title);
	}
	
	/**
	 * All three labels start GONE so a recycled row never keeps old prices; with apply_allow 0
	 * they stay hidden and the free label below is never reached.
	 */
	private void setMoney(Huodong mData) {
		tv_rmb.setVisibility(View.GONE);
		tv_twb.setVisibility(View.GONE);
		tv_yj.setVisibility(View.GONE);
		
		if(mData.apply_allow==0){
			return;
		}
		
		// page counts how many of the cash and coin labels are shown, from 0 to 2.
		int page=0;
		if(mData.money_price>0){
			tv_rmb.setVisibility(View.VISIBLE);
			tv_rmb.setText("¥"+TwUtil.formatMoney(mData.money_price));
			page+=1;
		}
		if(mData.coin_price>0){
			tv_twb.setVisibility(View.VISIBLE);
			tv_twb.setText(mData.coin_price+"币");
			
			// The coin text is drawn at 11sp next to a cash price and at 12sp when it stands
			// alone.
			if (mData.money_price>0) {
				tv_twb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);	
			}else{
				tv_twb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);	
			}
			page+=1;
		}
		
		
		// The struck-through original price appears only with a cash price and no coin price, and
		// only when isSamePrice says the two differ. Example: money 80, coin 0 and original 100
		// show both the cash label and the struck original.
		if(mData.original_price>0 && page<2 && mData.money_price>0){
			if(TwUtil.isSamePrice(mData.money_price, mData.original_price)){
				tv_yj.setVisibility(View.GONE);
			}else{
				tv_yj.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);    
				tv_yj.setVisibility(View.VISIBLE);
				tv_yj.setText("¥"+TwUtil.formatMoney(mData.original_price));
				tv_yj.setVisibility(View.VISIBLE);
			}
		}
		
		// When both prices are 0, the cash label is reused to show a fixed text instead of an
		// amount.
		if(mData.money_price==0 && mData.coin_price==0){
			tv_rmb.setVisibility(View.VISIBLE);
			tv_rmb.setText("免费");
		}
	}
	
	/**
	 * Each date is formatted as yyyy.MM.dd only when it is positive, and the dash is added only
	 * when both are present. So a begin date alone gives just that date, and neither gives an
	 * empty string.
	 */
	public static CharSequence getDates(Huodong mData)
	{
		String begin = "";
		String end = "";
		int time = 0;
		if(mData.begin_time>0)
		{
			time+=1;
			begin = BkDateUtil.date2String(mData.begin_time, "yyyy.MM.dd");
		}
		if(mData.end_time>0)
		{
			time+=1;
			end = BkDateUtil.date2String(mData.end_time, "yyyy.MM.dd");
		}
		
		String fg = "";
		if (time>=2) {
			fg = "-";
		}
		
		return begin + fg +end;
	}
}

/*
 * Binds one place to the views of a list row: image, category icon, name, a "been there" checkbox,
 * up to two growth-value tags, and the address with a distance. The constructor injects the views
 * and keeps the check listener. setFuwu runs once per row bind and resets every view, including
 * clearing old tags, so a reused holder shows no leftovers. The checkbox toggles fuwu.quguo_byme
 * locally and reports the change to the listener only for registered users.
 */
package com.vellavo.tw.ui.fuwu;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.vellavo.tw.R;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.base.TwConst;
import com.vellavo.tw.model.Fuwu;
import com.vellavo.tw.ui.mine.LoginHomeActivity;
import com.vellavo.tw.view.HttpImageView;

import java.util.Locale;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class FuwuCellHolder{


    @ViewInject(id=R.id.imageView)
    private HttpImageView imageView;

    @ViewInject(id=R.id.imageViewGrowTag)
    public ImageView imageViewGrowTag;

    @ViewInject(id=R.id.textViewGrowValue)
    public TextView textViewGrowValue;

    @ViewInject(id=R.id.textViewName)
    public TextView textViewName;

    @ViewInject(id=R.id.checkboxQuguo)
    public CheckBox checkboxQuguo;

    @ViewInject(id=R.id.checkboxXiangQu)
    public CheckBox checkboxXiangQu;

    @ViewInject(id=R.id.textViewAddress)
    public TextView	textViewAddress;

    @ViewInject(id = R.id.tag_container)
    LinearLayout tag_container;

    /**
     * Receives the place id and the checkbox's new checked state.
     */
    public interface onCheckListener{

        public void onQuguoCheckListener(long id, boolean checked);
    }
    private onCheckListener checkListener;

    public FuwuCellHolder(View view, onCheckListener checkListener) {
        FinalActivity.initInjectedView(this, view);
        this.checkListener = checkListener;
        // The image height ratio is set once per holder, not on each bind.
        imageView.setHeightRatio(TwConst.DEFAULT_IMGAGE_RATIO);
    }

    /**
     * Caps the number of growth-value tags shown in a row.
     */
    int max = 2;
    /**
     * Updated on every bind so the click handler and addTagView use the latest context.
     */
    private Context mContext;
    public void setFuwu(Fuwu fuwu, BDLocation mCurrentLocation,
                        boolean home_page, Context mContext, double cLat, double cLng){
        this.mContext = mContext;
        imageView.setUrl(fuwu.img.m());

        checkboxQuguo.setChecked(fuwu.quguo_byme > 0);
        // Each bind sets a fresh listener that replaces the old one, so a reused holder acts on
        // the place it currently shows.
        checkboxQuguo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The local flag flips before the login check. For unregistered users it is put
                // back and the box unchecked, login opens, and the listener is not called.
                boolean qubyme = fuwu.quguo_byme > 0;
                fuwu.quguo_byme = (qubyme ? 0 : 1);
                checkboxQuguo.setChecked(fuwu.quguo_byme > 0);

                if(!MyApplication.app(FuwuCellHolder.this.mContext).isRegistered()){
                    fuwu.quguo_byme = (qubyme ? 1 : 0);
                    checkboxQuguo.setChecked(false);
                    LoginHomeActivity.show(FuwuCellHolder.this.mContext);
                    return;
                }

                // Reports the new state; toggling from unchecked, for example, sends (id, true).
                checkListener.onQuguoCheckListener(fuwu.id, checkboxQuguo.isChecked());
            }
        });


        imageViewGrowTag.setImageResource(fuwu.getGTagResId());
        textViewName.setText(fuwu.name);

        double latitude = 0;
        double longtitude = 0;
        String distanceStr = "";


        // A distance is computed only when the device location is known and both place coordinates
        // are non-zero. The else belongs to the inner if: cLat of 0 measures from the device
        // location, and any other cLat measures from (cLat, cLng).
        if(mCurrentLocation!=null) {
            latitude = fuwu.getDisplayLat();
            longtitude = fuwu.getDisplayLng();
            if (latitude != 0 && longtitude != 0)
                if (cLat == 0){
                    distanceStr = setDistance(latitude, longtitude, new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
                }else {
                    distanceStr = setDistance(latitude, longtitude, new LatLng(cLat,cLng));
                }
        }

        // Clearing first makes the child count start at 0, so the checks below stop after max tags
        // in the order hobby, cognition, fitness, outlook, social. For example, aihao=3, tineng=5,
        // shejiao=1 gives "+3 爱好" and "+5 体能", and shejiao is dropped.
        tag_container.removeAllViews();
        if(fuwu.gv_aihao>0 && tag_container.getChildCount()<max){
            addTagView(String.valueOf(fuwu.gv_aihao),"爱好");
        }
        if(fuwu.gv_renzhi>0 && tag_container.getChildCount()<max){
            addTagView(String.valueOf(fuwu.gv_renzhi),"认知");
        }
        if(fuwu.gv_tineng>0 && tag_container.getChildCount()<max){
            addTagView(String.valueOf(fuwu.gv_tineng),"体能");
        }
        if(fuwu.gv_yanjie>0 && tag_container.getChildCount()<max){
            addTagView(String.valueOf(fuwu.gv_yanjie),"眼界");
        }
        if(fuwu.gv_shejiao>0 && tag_container.getChildCount()<max){
            addTagView(String.valueOf(fuwu.gv_shejiao),"社交");
        }

        if(!TextUtils.isEmpty(distanceStr)) {
            // The address goes through Html.fromHtml, so any markup in it is rendered; the
            // distance is appended after "距您".
            this.textViewAddress.setText(Html.fromHtml(fuwu.getDisplayAddress() + " 距您" + distanceStr));
        }else{
            this.textViewAddress.setText(Html.fromHtml(fuwu.getDisplayAddress()));
        }
    }

    /**
     * DistanceUtil returns metres. At 1000 or more the value shows in km with one decimal, so 1530
     * gives "1.5km"; below that it is truncated, so 999.7 gives "999m". The default locale may use
     * a comma as the decimal separator.
     */
    private String setDistance(double latitude, double longtitude, LatLng mCurrentLocation) {
        double distance = DistanceUtil.getDistance(mCurrentLocation,new LatLng(latitude,longtitude));
        if(distance>=1000){
            return String.format(Locale.getDefault(),"%.1fkm",distance / 1000);
        }else {
            return String.format(Locale.getDefault(),"%dm",(int)distance);
        }
    }

    //添加tag标签
    private void addTagView(String num,String name){
        // Each tag view is inflated without a parent and then appended to the container.
        View tag_view = View.inflate(mContext,R.layout.tag_cell,null);
        TextView value_tv = (TextView) tag_view.findViewById(R.id.value_tv);
        TextView name_tv = (TextView)tag_view.findViewById(R.id.name_tv);
        value_tv.setText("+"+num);
        name_tv.setText(name);
        tag_container.addView(tag_view);
    }
}

/*
 * Binds one Wantgo record to a row with its service's icon and name and the service's positive
 * gv_* values. Unlike QuguoCellHolder, it reads the values from fuwu instead of the record's own
 * sums.
 */
package com.vellavo.tw.ui.wantgo;

import android.view.View;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.model.Fuwu;
import com.vellavo.tw.model.Wantgo;
import com.vellavo.tw.view.HttpImageView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class XiangquCellHolder {

    @ViewInject(id = R.id.imageView)
    public HttpImageView imageView;
    @ViewInject(id = R.id.textViewName)
    public TextView textViewName;
    @ViewInject(id = R.id.textViewPingjia)
    public TextView textViewPingjia;
    Wantgo wantgo;
    public XiangquCellHolder(View view) {
        FinalActivity.initInjectedView(this, view);
    }

    public void setWantgo(Wantgo wantgo){
        Fuwu service = wantgo.fuwu;
        this.wantgo = wantgo;
        imageView.setImageResource(service.getGTagResId());
        textViewName.setText(service.name);
        textViewPingjia.setText(service.name);
        // Each positive value adds a label with a trailing space, so gv_aihao 2 and gv_yanjie 1
        // give "爱好 +2 眼界 +1 ". The result replaces the name set on textViewPingjia above and is
        // empty when no value is positive.
        String pingjia ="";
        if(this.wantgo.fuwu.gv_aihao >0){
            pingjia += String.format("爱好 +%d ",this.wantgo.fuwu.gv_aihao);
        }
        if(this.wantgo.fuwu.gv_renzhi>0){
            pingjia += String.format("认知 +%d ",this.wantgo.fuwu.gv_renzhi);
        }
        if(this.wantgo.fuwu.gv_tineng>0){
            pingjia += String.format("体能 +%d ",this.wantgo.fuwu.gv_tineng);
        }
        if(this.wantgo.fuwu.gv_yanjie>0){
            pingjia += String.format("眼界 +%d ",this.wantgo.fuwu.gv_yanjie);
        }
        if(this.wantgo.fuwu.gv_shejiao>0){
            pingjia += String.format("社交 +%d ",this.wantgo.fuwu.gv_shejiao);
        }
        textViewPingjia.setText(pingjia);
    }
}

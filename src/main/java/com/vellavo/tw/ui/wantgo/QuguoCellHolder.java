/*
 * Binds one Wantgo record to a list row: its service's tag icon and name, a date, and a line of
 * the record's positive gv_*_sum values.
 */
package com.vellavo.tw.ui.wantgo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.model.Fuwu;
import com.vellavo.tw.model.Wantgo;

import myutil.util.BkDateUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class QuguoCellHolder {

    @ViewInject(id = R.id.imageView)
    public ImageView imageView;
    @ViewInject(id = R.id.textViewName)
    public TextView textViewName;
    @ViewInject(id = R.id.textViewTime)
    public TextView textViewTime;
    @ViewInject(id = R.id.textViewValue)
    public TextView textViewValue;

    Wantgo wantgo;
    public QuguoCellHolder(View view) {
        // Fills the annotated view fields from the row view; they are null until this runs.
        FinalActivity.initInjectedView(this, view);
    }

    public void setWantgo(Wantgo wantgo){
        Fuwu service = wantgo.fuwu;
        this.wantgo = wantgo;
        imageView.setImageResource(service.getGTagResId());
        textViewName.setText(service.name);

        // A gotime of 0 counts as unset, so the date falls back to z_t.
        if (this.wantgo.gotime == 0) {
            textViewTime.setText(BkDateUtil.date2String(this.wantgo.z_t));
        }else {
            textViewTime.setText(BkDateUtil.date2String(this.wantgo.gotime));
        }

        // Each positive sum adds a label and a trailing space, in a fixed order; sums of 3, 0 and
        // 2 for the first three give "爱好 +3 体能 +2 ". When no sum is positive the text is set
        // empty, which also clears a recycled row.
        String pingjia ="";
        if(this.wantgo.gv_aihao_sum >0){
            pingjia += String.format("爱好 +%d ",this.wantgo.gv_aihao_sum);
        }
        if(this.wantgo.gv_renzhi_sum>0){
            pingjia += String.format("认知 +%d ",this.wantgo.gv_renzhi_sum);
        }
        if(this.wantgo.gv_tineng_sum>0){
            pingjia += String.format("体能 +%d ",this.wantgo.gv_tineng_sum);
        }
        if(this.wantgo.gv_yanjie_sum>0){
            pingjia += String.format("眼界 +%d ",this.wantgo.gv_yanjie_sum);
        }
        if(this.wantgo.gv_shejiao_sum>0){
            pingjia += String.format("社交 +%d ",this.wantgo.gv_shejiao_sum);
        }
        textViewValue.setText(pingjia);
    }
}

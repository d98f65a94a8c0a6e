/*
 * Binds one visited-place row: the service's tag icon and name, a line of positive grow gains, and
 * a date.
 */
package com.vellavo.tw.ui.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.model.Fuwu;
import com.vellavo.tw.model.Wantgo;

import myutil.util.BkDateUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class KidQuguoCellHolder {
	@ViewInject(id = R.id.imageView)
	public ImageView imageView;

	@ViewInject(id = R.id.textViewName)
	public TextView textViewName;

	@ViewInject(id = R.id.textViewText)
	public TextView textViewText;

    @ViewInject(id = R.id.textViewGrowValue)
    public TextView textViewGrowValue;

	@ViewInject(id = R.id.textViewTime)
	public TextView textViewTime;

	public KidQuguoCellHolder(View rootView) {
		FinalActivity.initInjectedView(this, rootView);
	}

	/**
	 * w.fuwu is dereferenced before any view is set, so it must be non-null.
	 */
	public void setWantgo(Wantgo w) {
		Fuwu f = w.fuwu;
		imageView.setImageResource(f.getGTagResId());

		textViewName.setText(f.name);

        // Each positive sum adds its label, a plus sign, the count and a trailing space in a fixed
        // order. For example, aihao 2 and tineng 3 give "爱好 +2 体能 +3 ", and all zero sums leave
        // the text empty.
        String text = "";
        if (w.gv_aihao_sum > 0) {
            text = text + String.format("爱好 +%d ",w.gv_aihao_sum);
        }

        if (w.gv_renzhi_sum > 0) {
            text = text + String.format("认知 +%d ",w.gv_renzhi_sum);
        }

        if (w.gv_tineng_sum > 0) {
            text = text + String.format("体能 +%d ",w.gv_tineng_sum);
        }

        if (w.gv_yanjie_sum > 0) {
            text = text + String.format("眼界 +%d ",w.gv_yanjie_sum);
        }

        if (w.gv_shejiao_sum > 0) {
            text = text + String.format("社交 +%d ",w.gv_shejiao_sum);
        }

        textViewGrowValue.setText(text);

        // A zero gotime falls back to z_t for the shown date.
        if (w.gotime == 0) {
            textViewTime.setText(BkDateUtil.date2String(w.z_t));
        }else {
            textViewTime.setText(BkDateUtil.date2String(w.gotime));
        }
	}
}

/*
 * Binds one Zhuanti to a list cell: the constructor injects the image and title views and fixes
 * the image's height ratio, then setZhuanti fills them.
 */
package com.vellavo.tw.ui.zhuanti;

import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.vellavo.tw.R;
import com.vellavo.tw.base.TwConst;
import com.vellavo.tw.model.Zhuanti;
import com.vellavo.tw.view.HttpImageView;

public class ZhuantiCellHolder {
	
	@ViewInject(R.id.imageView) HttpImageView imageView;	
	@ViewInject(R.id.tv_title) TextView tv_title;	

	@SuppressWarnings("deprecation")
	public ZhuantiCellHolder(View v) {
		ViewUtils.inject(this, v);
		imageView.setHeightRatio(TwConst.DEFAULT_IMGAGE_RATIO);
	}
	
	public void setZhuanti(Zhuanti data) {
		if ( data != null)
		{
			// A null img leaves the image view showing whatever URL it was last given.
			if ( data.img != null)
				imageView.setUrl(data.img.l());
			tv_title.setText(data.title);
		}
	}
}

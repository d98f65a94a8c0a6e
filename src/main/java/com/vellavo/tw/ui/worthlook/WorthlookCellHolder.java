/*
 * Fills one Worthlook list cell: the constructor binds the annotated view fields from the given
 * cell view through xUtils injection, and setView then copies the item's image, title, source text
 * and hit count into them.
 */
package com.vellavo.tw.ui.worthlook;

import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.vellavo.tw.R;
import com.vellavo.tw.model.Worthlook;
import com.vellavo.tw.view.HttpImageView;

public class WorthlookCellHolder {

    public WorthlookCellHolder(View view) {
        // Injection has to happen here, before any setView call, because the annotated fields stay
        // null until ViewUtils fills them from this view.
        ViewUtils.inject(this, view);
    }

    @ViewInject(R.id.hiv_pic)
    HttpImageView hiv_pic;

    /**
     * A fixed height ratio, passed unchanged to the image view on every bind.
     */
    float ratio = 0.8602941F;

    @ViewInject(R.id.tv_title)
    TextView tv_title;

    @ViewInject(R.id.tv_from)
    TextView tv_from;

    @ViewInject(R.id.tv_percent)
    TextView tv_percent;

    public void setView(Worthlook worthlook) {
        hiv_pic.setUrl(worthlook.getImg().m());
        hiv_pic.setHeightRatio(ratio);

        tv_title.setText(worthlook.title);
        tv_from.setText(worthlook.getDisplayFrom());
        // The hit count is joined to a fixed prefix, so it shows as one string.
        tv_percent.setText("阅读" + worthlook.hits);
    }
}

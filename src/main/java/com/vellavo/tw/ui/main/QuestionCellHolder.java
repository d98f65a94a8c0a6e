/*
 * Binds a question row's views by injection when it is built, then setQuestion fills in the image,
 * the text and a name label.
 */
package com.vellavo.tw.ui.main;

import android.view.View;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.model.Question;
import com.vellavo.tw.view.HttpImageView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class QuestionCellHolder {
	@ViewInject(id = R.id.textViewShopName)  public TextView textViewShopName;
	@ViewInject(id = R.id.textViewText)    public TextView textViewText;
	@ViewInject(id = R.id.imageView)	 public HttpImageView imageView;
	
	public QuestionCellHolder(View v){
		FinalActivity.initInjectedView(this,v);
	}
	
	/**
	 * The name prefers fuwu over shop; if both are null the label keeps whatever text it had
	 * before.
	 */
	public void setQuestion(Question q){
		imageView.setUrl(q.img.l());
		textViewText.setText(q.text);
		if(q.fuwu!=null){
			textViewShopName.setText(q.fuwu.name);
		}else if(q.shop!=null){
			textViewShopName.setText(q.shop.name);
		}
	}
}

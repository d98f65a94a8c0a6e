/*
 * Binds one message row: the constructor injects the annotated child views from the row view, and
 * setMessage fills them from a Message. It picks a remote portrait or the default image, and it
 * shows the unread marker.
 */
package com.vellavo.tw.ui.message;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.model.Message;
import com.vellavo.tw.model.User;
import com.vellavo.tw.view.CircleImageView;

import myutil.util.BkDateUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.util.StringUtil;

public class MessageCellHolder {
	@ViewInject(id=R.id.portraitView)
	public CircleImageView portraitView;
	@ViewInject(id=R.id.portraitView_none)
	public ImageView portraitView_none;
	@ViewInject(id=R.id.textViewText)
	public TextView textViewText;
	@ViewInject(id=R.id.textViewTitle)
	public  TextView textViewTitle;
	@ViewInject(id=R.id.textViewTime)
	public TextView textViewTime;
	@ViewInject(id=R.id.imageViewRead)
	public ImageView imageViewRead;
	@ViewInject(id=R.id.buttonDelete)
	public Button buttonDelete;
	
	public void setMessage(Message message)
	{
		User sender = message.sender;
		// The default image is used when there is no sender, getAnyKid returns nothing, or the
		// portrait string is empty. Only one of the two portrait views is visible at a time, so
		// each branch hides the other.
		if(sender == null || sender.getAnyKid() == null || StringUtil.isEmpty(sender.getAnyKid().portrait.s()))
		{
			portraitView_none.setImageResource(R.mipmap.portrait_default);
			portraitView_none.setVisibility(View.VISIBLE);
			portraitView.setVisibility(View.GONE);
		}
		else
		{
			portraitView.setUrl(sender.getAnyKid().portrait.s());
			portraitView_none.setVisibility(View.GONE);
			portraitView.setVisibility(View.VISIBLE);
		}
	
		textViewText.setText(message.text);
		textViewTitle.setText(message.title);
		textViewTime.setText(BkDateUtil.getDateLikeCoin(message.z_t));
		// A read value of 0 shows the marker, and any other value hides it. INVISIBLE keeps the
		// marker's space, so the row layout does not shift.
		if(message.read ==0)
		{
			imageViewRead.setVisibility(View.VISIBLE);
		}
		else
		{
			imageViewRead.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/**
	 * This must run before setMessage, because every ViewInject field stays null until
	 * initInjectedView binds it by id within the given view.
	 */
	public MessageCellHolder(View view)
	{
		FinalActivity.initInjectedView(this, view);
	}
}

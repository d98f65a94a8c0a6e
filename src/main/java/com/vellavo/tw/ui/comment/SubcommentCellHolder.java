/*
 * Renders one reply under a comment as a single line: the sender name in colour, then 回复 and the
 * receiver's name in colour when a receiver is set, then a colon and the text, built as HTML for
 * Html.fromHtml.
 */
package com.vellavo.tw.ui.comment;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.model.Comment;
import com.vellavo.tw.model.Subcomment;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SubcommentCellHolder {

	public SubcommentCellHolder(View view, Context context) {
		super();
		FinalActivity.initInjectedView(this, view);
	}

	@ViewInject(id = R.id.textView)
	public TextView textView;

	public Subcomment subcomment;
	public Comment comment;
	public void setSubcomment(Subcomment subcomment, Comment comment) {
		this.subcomment = subcomment;
		this.comment = comment;
		String html = "<font color=\"#7582a5\">" + escape(this.subcomment.sender_name) + "</font>";
		// With receiver_id 0, only the sender and the text appear, as in "A:hi"; any other id
		// inserts 回复 and the receiver name.
		if (this.subcomment.receiver_id != 0) {
			html += " 回复 ";
			html += "<font color=\"#7582a5\">" + escape(this.subcomment.receiver_name) + "</font>";
		}
		html += ":";
		html += escape(this.subcomment.text);

		textView.setText(Html.fromHtml(html));
	}

	// user-supplied text must not be interpreted as markup
	private static String escape(String s) {
		// String.valueOf turns null into the text "null" before encoding, so a missing field shows
		// as that word instead of throwing.
		return TextUtils.htmlEncode(String.valueOf(s));
	}
}

/*
 * Binds one comment as the preview shown for an event: its text, a count label built from the
 * commentNum argument, a more button forwarded to listener, a grid of up to six images, and the
 * sender's nickname and avatar. The constructor injects the views and collects the six image
 * slots, so a tap on any slot reports its index 0 to 5 to listener. The image grid follows the
 * same count-based layout rules as CommentCellHolder.
 */
package com.vellavo.tw.ui.comment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.model.Comment;
import com.vellavo.tw.view.HttpImageView;
import com.vellavo.tw.view.PortraitImageView;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.model.MultiSizeImage;
import renneren.com.o2o.util.StringUtil;

public class CommentHuodongHolder {
	private Context mContext;

	public CommentHuodongHolder(View view, Context context) {
		super();
		this.mContext = context;
		// Must run before the slots are collected, or null entries would be added to imgViews.
		FinalActivity.initInjectedView(this, view);

		imgViews.add(img0);
		imgViews.add(img1);
		imgViews.add(img2);
		imgViews.add(img3);
		imgViews.add(img4);
		imgViews.add(img5);

		for (HttpImageView imgView : imgViews) {
			imgView.setHeightRatio(1.0);
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index is the slot's position in imgViews, which follows the order img0
					// to img5.
					int i = imgViews.indexOf(v);
					if (listener != null) {
						listener.onImageClicked(i);
					}
				}
			});
		}
	}

	ArrayList<HttpImageView> imgViews = new ArrayList<HttpImageView>();

	void setImage(HttpImageView view, MultiSizeImage image) {
		if (image != null)
			view.setUrl(image.s()); // thumbnail
		else
			view.setUrl(""); // clear
	}

    /* 取m大小的图片 */
    void setImageM(HttpImageView view, MultiSizeImage image) {
		if (image != null)
			view.setUrl(image.m());
		else
			view.setUrl(""); // clear
	}

    /* 单张大图，同样取m大小的图片 */
    void setImageL(HttpImageView view, MultiSizeImage image) {
        if (image != null)
            view.setUrl(image.m());
        else
            view.setUrl(""); // clear
    }

    @ViewInject(id = R.id.portraitView) public PortraitImageView portraitView;
    @ViewInject(id = R.id.portraitView_none) public ImageView portraitView_none;
    @ViewInject(id = R.id.comment_content_tv) public TextView comment_content_tv;
    @ViewInject(id = R.id.commentNum_tv) public TextView commentNum_tv;
    @ViewInject(id = R.id.buttonMoreComment) public TextView buttonMoreComment;
    @ViewInject(id = R.id.img0) public HttpImageView img0;
	@ViewInject(id = R.id.img1) public HttpImageView img1;
	@ViewInject(id = R.id.img2) public HttpImageView img2;
	@ViewInject(id = R.id.img3) public HttpImageView img3;
	@ViewInject(id = R.id.img4) public HttpImageView img4;
	@ViewInject(id = R.id.img5) public HttpImageView img5;
	@ViewInject(id = R.id.img012345) public View img012345;
    @ViewInject(id = R.id.img012) public View img012;
    @ViewInject(id = R.id.img345)  public View img345;
	@ViewInject(id = R.id.textViewCommentKidName) public TextView textViewCommentKidName;

	public Comment comment;
	public interface CommentCellHolderListener {
		void onMoreClicked();
		void onImageClicked(int j);
	}

	/**
	 * Must be set before the more button is tapped, since that handler calls it without a null
	 * check; image taps skip the call when it is null.
	 */
	public CommentCellHolderListener listener;


	/**
	 * commentNum is shown as given and is not derived from this comment; for example, 12 becomes
	 * "12条评价".
	 */
	public void setComment(Comment comment, int commentNum) {
		this.comment = comment;
		comment_content_tv.setText(this.comment.text);
		commentNum_tv.setText(commentNum + "条评价");
		buttonMoreComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onMoreClicked();
			}
		});

		int imgCount = this.comment.imgCount();
		// With no images the grid is hidden. One image goes to img0 at m size. Two go to img0 and
		// img1 at m size, and three or more are shown as thumbnails slot by slot.
		if (imgCount == 0) {
			img012345.setVisibility(View.GONE);
		} else if  (imgCount == 1) {
			img012345.setVisibility(View.VISIBLE);
			img012.setVisibility(View.VISIBLE);
			img345.setVisibility(View.GONE);
			img0.setVisibility(View.VISIBLE);
			img1.setVisibility(View.VISIBLE);
			img2.setVisibility(View.VISIBLE);
            setImageL(img0, this.comment.img0);
			setImage(img1, null);
			setImage(img2, null);
		}  else if (imgCount == 2 ) {
			img012345.setVisibility(View.VISIBLE);
			img012.setVisibility(View.VISIBLE);
			img345.setVisibility(View.GONE);
			img0.setVisibility(View.VISIBLE);
			img1.setVisibility(View.VISIBLE);
			img2.setVisibility(View.VISIBLE);
			setImageM(img0, this.comment.img0);
			setImageM(img1, this.comment.img1);
			setImage(img2, null);
		} else {
			img012345.setVisibility(View.VISIBLE);
            // Rows start hidden: the first reappears only when img0 is present and non-empty, and
            // the second only when img3 is.
            img012.setVisibility(View.GONE);
            img345.setVisibility(View.GONE);
            img0.setVisibility(View.VISIBLE);
            img1.setVisibility(View.VISIBLE);
            img2.setVisibility(View.VISIBLE);

			if (this.comment.img0 != null && !this.comment.img0.empty()) {
                img012.setVisibility(View.VISIBLE);
				img0.setVisibility(View.VISIBLE);
				img0.setUrl(this.comment.img0.s());
			} else {
				img0.setVisibility(View.INVISIBLE);
			}

			if (this.comment.img1 != null && !this.comment.img1.empty()) {
				img1.setVisibility(View.VISIBLE);
				img1.setUrl(this.comment.img1.s());
			} else {
				img1.setVisibility(View.INVISIBLE);
			}

			if (this.comment.img2 != null && !this.comment.img2.empty()) {
				img2.setVisibility(View.VISIBLE);
				img2.setUrl(this.comment.img2.s());
			} else {
				img2.setVisibility(View.INVISIBLE);
			}

            if (this.comment.img3 != null && !this.comment.img3.empty()) {
                img345.setVisibility(View.VISIBLE);
                img3.setVisibility(View.VISIBLE);
                img3.setUrl(this.comment.img3.s());
            } else {
                img3.setVisibility(View.INVISIBLE);
            }

			// Slots 4 and 5 are shown whenever the image object exists, without the empty() test
			// applied to slots 0 to 3.
			if (this.comment.img4 != null) {
				img4.setVisibility(View.VISIBLE);
				img4.setUrl(this.comment.img4.s());
			} else {
				img4.setVisibility(View.INVISIBLE);
			}

			if (this.comment.img5 != null) {
				img5.setVisibility(View.VISIBLE);
				img5.setUrl(this.comment.img5.s());
			} else {
				img5.setVisibility(View.INVISIBLE);
			}
		}

		// Without a sender the nickname text is left as it was; an empty nickname gives the
		// generic label.
		if (comment.sender != null) {
			if (!comment.sender.getAnyNickName().isEmpty()) {
				textViewCommentKidName.setText(comment.sender.getAnyNickName() + " " + "家长");
			} else {
				textViewCommentKidName.setText("网友家长说");
			}
		}

        // The avatar needs a sender, a portrait object and a non-empty small-size url; otherwise
        // the placeholder is shown instead.
        if (comment.sender != null && comment.sender.getAnyPortrait() != null && !StringUtil.isEmpty(comment.sender.getAnyPortrait().s())) {
            this.portraitView.setVisibility(View.VISIBLE);
            portraitView_none.setVisibility(View.GONE);
            portraitView.setUrl(comment.sender.getAnyPortrait().s());
        } else {
            portraitView.setVisibility(View.GONE);
            portraitView_none.setVisibility(View.VISIBLE);
        }

        // Half the width turns a square view into a circle; getWidth() returns 0 until the view
        // has been laid out.
        portraitView.setCornerRadius(portraitView.getWidth()/2);
	}
	
}

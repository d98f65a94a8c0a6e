/*
 * Binds one comment to a row view in one of six layouts, chosen by CommentType: comments listed
 * under a service, event or goods item, and the user's own comments on each of these kinds. The
 * constructor injects the views, collects the six image slots in imgViews and forwards a tap on
 * any slot to listener with its index. setComment first hides the type-dependent blocks through
 * setGone, then lays out the image grid by image count, and fills in the nickname, avatar, rating,
 * text, time and target name. Last, it decides which blocks the type shows. The bound comment is
 * kept in a field so that click handlers read the current one.
 */
package com.vellavo.tw.ui.comment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.model.Comment;
import com.vellavo.tw.ui.fuwu.FuwuDetailActivity;
import com.vellavo.tw.ui.worthbuy.GoodsDetailActivity;
import com.vellavo.tw.util.TwUtil;
import com.vellavo.tw.view.HttpImageView;

import java.util.ArrayList;

import myutil.com.makeramen.roundedimageview.RoundedImageView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.model.MultiSizeImage;
import renneren.com.o2o.util.StringUtil;

public class CommentCellHolder {
	private Context mContext;

	public CommentCellHolder(View view, Context context) {
		super();
		this.mContext = context;
		// Injection has to come before the list is filled; until initInjectedView runs the img
		// fields are null, and null entries would be added to imgViews.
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
					// indexOf compares by reference, so the reported index is the slot's position
					// in imgViews; for example, a tap on img3 reports 3 whatever comment is bound.
					int i = imgViews.indexOf(v);
					if (listener != null) {
						listener.onImageClicked(i);
					}
				}
			});
		}
	}

	/**
	 * Field initializers run before the constructor body, so this list already exists when the
	 * constructor adds the slots to it.
	 */
	ArrayList<HttpImageView> imgViews = new ArrayList<HttpImageView>();

	/**
	 * Passing null sets an empty url, so a slot does not keep an image from a comment bound
	 * earlier to the same holder.
	 */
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

    @ViewInject(id = R.id.portraitView) public RoundedImageView portraitView;
    @ViewInject(id = R.id.portraitView_none) public ImageView portraitView_none;
    @ViewInject(id = R.id.tv_name) public TextView tv_name;
    @ViewInject(id = R.id.textViewText)  public TextView textViewText;
    @ViewInject(id = R.id.textViewPingjia) public TextView textViewPingjia;
    @ViewInject(id = R.id.textViewTime) public TextView textViewTime;

    @ViewInject(id = R.id.img0) public HttpImageView img0;
	@ViewInject(id = R.id.img1) public HttpImageView img1;
	@ViewInject(id = R.id.img2) public HttpImageView img2;
	@ViewInject(id = R.id.img3) public HttpImageView img3;
	@ViewInject(id = R.id.img4) public HttpImageView img4;
	@ViewInject(id = R.id.img5) public HttpImageView img5;
	@ViewInject(id = R.id.img012345) public View img012345;
    @ViewInject(id = R.id.img012) public View img012;
    @ViewInject(id = R.id.img345)  public View img345;
	@ViewInject(id = R.id.textViewNickname) public TextView textViewNickname;
	@ViewInject(id = R.id.portrait_out) public View portrait_out;
	@ViewInject(id = R.id.buttonHuifu) public TextView buttonHuifu;

	@ViewInject(id = R.id.ll_comment_mine) public LinearLayout ll_comment_mine;
	@ViewInject(id = R.id.iv_face) public ImageView iv_face;
	@ViewInject(id = R.id.fuwu_tv) public TextView fuwu_tv;
	@ViewInject(id = R.id.ll_comment_notMine) public LinearLayout ll_comment_notMine;
	@ViewInject(id = R.id.iv_face_in) public ImageView iv_face_in;

	public Comment comment;
	/**
	 * onImageClicked receives the slot index 0 to 5 of the tapped image; the boolean returned by
	 * onHuifuClicked is discarded by the reply button handler.
	 */
	public interface CommentCellHolderListener {
		void onPortraitClicked();
		void onImageClicked(int j);
		boolean onHuifuClicked();
	}

	/**
	 * Must be set before the reply button is tapped, since that handler calls it without a null
	 * check; image taps skip the call when it is null.
	 */
	public CommentCellHolderListener listener;

	/**
	 * The type chooses both the data filled in and the blocks shown. List types show the sender's
	 * nickname and avatar, and Mine types a tappable target name. Fuwu types show the rating text,
	 * and huodong types a face icon.
	 */
	public enum CommentType {
		Mine_fuwu, Mine_huodong, List_fuwu, List_huodong, List_goods, Mine_goods;
	}

	public void setComment(Comment comment, CommentType commentType) {
        // Reset first, so a holder rebound with a different type does not keep blocks from the
        // previous bind; the switch at the end turns the needed ones back on.
        setGone();
		this.comment = comment;

		int imgCount = this.comment.imgCount();
		// With no images the whole grid is hidden. One image goes to img0 through setImageL, while
		// img1 and img2 stay visible but cleared. Two images go to img0 and img1 at m size, with
		// img2 cleared. Three or more use small thumbnails, placed slot by slot.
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
            // Both rows start hidden: img012 reappears only when img0 is present and non-empty,
            // and img345 only when img3 is. So with three or more images, a missing first image
            // hides the whole first row.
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
				// INVISIBLE, unlike GONE, keeps the slot's space, so the images that remain stay
				// in their columns; for example, with img0 to img3 set, img4 and img5 leave two
				// blank cells.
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

			if (this.comment.img4 != null && !this.comment.img4.empty()) {
				img4.setVisibility(View.VISIBLE);
				img4.setUrl(this.comment.img4.s());
			} else {
				img4.setVisibility(View.INVISIBLE);
			}

			if (this.comment.img5 != null && !this.comment.img5.empty()) {
				img5.setVisibility(View.VISIBLE);
				img5.setUrl(this.comment.img5.s());
			} else {
				img5.setVisibility(View.INVISIBLE);
			}
		}

		// A new listener replaces the previous one on every bind.
		buttonHuifu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onHuifuClicked();
			}
		});

		//头像赋值
        if (commentType == CommentType.List_fuwu || commentType == CommentType.List_huodong || CommentType.List_goods == commentType) {
            // Only the list types fill the nickname and avatar; the Mine types hide portrait_out
            // in the final switch. A missing sender or an empty nickname both give the generic
            // label.
            if (comment.sender != null) {
                if (!comment.sender.getAnyNickName().isEmpty()) {
                    // For example, a nickname N is shown as N, a space, and 家长.
                    textViewNickname.setText(comment.sender.getAnyNickName() + " " + "家长");
                } else {
                    textViewNickname.setText("网友家长说");
                }
            } else {
                textViewNickname.setText("网友家长说");
            }

            // The avatar needs a sender, a portrait object and a non-empty small-size url;
            // otherwise the placeholder view is shown in its place.
            if (comment.sender != null && comment.sender.getAnyPortrait() != null && !StringUtil.isEmpty(comment.sender.getAnyPortrait().s())) {
                portraitView.setUrl(comment.sender.getAnyPortrait().s());
                portraitView.setVisibility(View.VISIBLE);
                portraitView_none.setVisibility(View.GONE);
            } else {
                portraitView_none.setVisibility(View.VISIBLE);
                portraitView.setVisibility(View.GONE);
            }
        }


        //评分赋值
        if (commentType == CommentType.List_fuwu || commentType == CommentType.Mine_fuwu) {
            // Only fuwu types set this text; the other types hide textViewPingjia in the final
            // switch, so its old text is not seen.
            textViewPingjia.setText(comment.getDisplay_text());
        }
        else if(commentType == CommentType.List_huodong || commentType == CommentType.Mine_huodong) {
            // rating_zhi values 5, 3 and 1 select three face icons, and any other value, such as 0
            // or 4, clears both. Both views are set because List_huodong shows iv_face_in and
            // Mine_huodong shows iv_face.
            switch (comment.rating_zhi) {
                case 5:
                    iv_face_in.setImageResource(R.mipmap.chaozhi_small);
                    iv_face.setImageResource(R.mipmap.chaozhi_small);
                    break;
                case 3:
                    iv_face_in.setImageResource(R.mipmap.zhi_small);
                    iv_face.setImageResource(R.mipmap.zhi_small);
                    break;
                case 1:
                    iv_face_in.setImageResource(R.mipmap.buzhi_small);
                    iv_face.setImageResource(R.mipmap.buzhi_small);
                    break;
                default:
                    iv_face_in.setImageDrawable(null);
                    iv_face.setImageDrawable(null);
                    break;
            }
        }

        textViewText.setText(comment.text);
		textViewTime.setText(TwUtil.getDateToChi(comment.z_t));


        // For own comments, tv_name shows the target's name and opens its detail screen. The
        // handler reads the comment field at tap time, so it follows whatever comment was bound
        // last.
        if (commentType == CommentType.Mine_fuwu) {
            if (comment.fuwu != null) {
                tv_name.setText(comment.fuwu.name);
                tv_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FuwuDetailActivity.show(mContext, CommentCellHolder.this.comment.fuwu.id);
                    }
                });
            } else {
                // With no service attached, the name is emptied and the click handler removed.
                tv_name.setText("");
                tv_name.setOnClickListener(null);
            }
        } else if (commentType == CommentType.Mine_huodong) {
            if (comment.huodong != null) {
                tv_name.setText(comment.huodong.name);
                tv_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommentCellHolder.this.comment.huodong.gotoDetail(mContext);
                    }
                });
            }
        } else if (commentType == CommentType.Mine_goods) {
            if (comment.goods != null) {
                tv_name.setText(comment.goods.title);
                tv_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GoodsDetailActivity.show(mContext, CommentCellHolder.this.comment.goods.id);
                    }
                });
            }
        }
        // Final visibility per type. List types show ll_comment_notMine and portrait_out, and Mine
        // types show ll_comment_mine. textViewPingjia is visible only for fuwu types, iv_face_in
        // only for List_huodong and iv_face only for Mine_huodong. fuwu_tv is hidden in every
        // case.
        switch (commentType) {
            case List_fuwu:
                ll_comment_mine.setVisibility(View.GONE);
                iv_face.setVisibility(View.GONE);
                fuwu_tv.setVisibility(View.GONE);
                ll_comment_notMine.setVisibility(View.VISIBLE);
                portrait_out.setVisibility(View.VISIBLE);
                textViewPingjia.setVisibility(View.VISIBLE);
                iv_face_in.setVisibility(View.GONE);
                break;
            case List_huodong:
                ll_comment_mine.setVisibility(View.GONE);
                iv_face.setVisibility(View.GONE);
                fuwu_tv.setVisibility(View.GONE);
                ll_comment_notMine.setVisibility(View.VISIBLE);
                portrait_out.setVisibility(View.VISIBLE);
                textViewPingjia.setVisibility(View.GONE);
                iv_face_in.setVisibility(View.VISIBLE);
                break;
            case List_goods:
                ll_comment_mine.setVisibility(View.GONE);
                iv_face.setVisibility(View.GONE);
                fuwu_tv.setVisibility(View.GONE);
                ll_comment_notMine.setVisibility(View.VISIBLE);
                portrait_out.setVisibility(View.VISIBLE);
                textViewPingjia.setVisibility(View.GONE);
                iv_face_in.setVisibility(View.GONE);
                break;
            case Mine_fuwu:
                ll_comment_mine.setVisibility(View.VISIBLE);
                iv_face.setVisibility(View.GONE);
                fuwu_tv.setVisibility(View.GONE);
                ll_comment_notMine.setVisibility(View.GONE);
                portrait_out.setVisibility(View.GONE);
                textViewPingjia.setVisibility(View.VISIBLE);
                iv_face_in.setVisibility(View.GONE);
                break;
            case Mine_huodong:
                ll_comment_mine.setVisibility(View.VISIBLE);
                iv_face.setVisibility(View.VISIBLE);
                fuwu_tv.setVisibility(View.GONE);
                ll_comment_notMine.setVisibility(View.GONE);
                portrait_out.setVisibility(View.GONE);
                textViewPingjia.setVisibility(View.GONE);
                iv_face_in.setVisibility(View.GONE);
                break;
            case Mine_goods:
                ll_comment_mine.setVisibility(View.VISIBLE);
                iv_face.setVisibility(View.GONE);
                fuwu_tv.setVisibility(View.GONE);
                ll_comment_notMine.setVisibility(View.GONE);
                portrait_out.setVisibility(View.GONE);
                textViewPingjia.setVisibility(View.GONE);
                iv_face_in.setVisibility(View.GONE);
                break;
        }
	}

    /**
     * portraitView_none and portrait_out are not touched here; the avatar branch and the final
     * switch set them.
     */
    private void setGone() {
        ll_comment_mine.setVisibility(View.GONE);
        iv_face.setVisibility(View.GONE);
        fuwu_tv.setVisibility(View.GONE);
        ll_comment_notMine.setVisibility(View.GONE);
        portraitView.setVisibility(View.GONE);
        textViewPingjia.setVisibility(View.GONE);
        iv_face_in.setVisibility(View.GONE);
    }


}

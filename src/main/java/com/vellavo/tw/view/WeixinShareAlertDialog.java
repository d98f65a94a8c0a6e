/*
 * Builds a full-width popup from the share_window layout with two tappable rows, one for moments
 * and one for friends, and shows it pinned to the bottom of the screen. The constructor inflates
 * and wraps the view once; callers then attach row click listeners and an optional dismiss
 * listener before calling show(), and may call show() and dismiss() again on the same instance.
 */
package com.vellavo.tw.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.vellavo.tw.R;

public class WeixinShareAlertDialog {
    private PopupWindow shareWindow;
    private Context mContext;
    private LinearLayout ll_share_to_moments, ll_share_to_friend;
    private View share_window;

    public WeixinShareAlertDialog(Context context) {
        mContext = context;
        share_window = LayoutInflater.from(mContext).inflate(R.layout.share_window, null);
        ll_share_to_moments = (LinearLayout) share_window.findViewById(R.id.ll_share_to_moments);
        ll_share_to_friend = (LinearLayout) share_window.findViewById(R.id.ll_share_to_friend);
        // The last argument makes the popup focusable, so it receives key events such as back and
        // closes on them.
        shareWindow = new PopupWindow(share_window, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        shareWindow.setAnimationStyle(R.style.pop_animation);
    }


    public void setShareToCircleListener(View.OnClickListener listener) {
        ll_share_to_moments.setOnClickListener(listener);
    }

    public void setShareToFriendsListener(View.OnClickListener listener) {
        ll_share_to_friend.setOnClickListener(listener);
    }

    public void setDismissListener(PopupWindow.OnDismissListener listener) {
        shareWindow.setOnDismissListener(listener);
    }

    public boolean isShowing() {
        return shareWindow.isShowing();
    }

    public void show() {
        // A background drawable is set together with outside-touchable so that a tap outside the
        // popup dismisses it.
        shareWindow.setBackgroundDrawable(new BitmapDrawable());
        shareWindow.setOutsideTouchable(true);
        shareWindow.showAtLocation(share_window, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        shareWindow.dismiss();
    }
}

/*
 * Shows a modal dialog for sending a friend request to one given user. It displays that user's
 * portrait and nickname and lets the user type a verification message. On confirm it hands the
 * trimmed text to the subclass's onQuedingClicked(String), then closes; the close icon cancels
 * without calling it.
 */
package com.vellavo.tw.ui.mine_new;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.model.User;
import com.vellavo.tw.view.CircleImageView;

import net.tsz.afinal.annotation.view.ViewInject;

public abstract class MineAddFriendUserDialog extends Dialog {
    User user;

    protected MineAddFriendUserDialog(Context context,User user) {
        super(context);
        this.user=user;
    }

    @ViewInject(click = "onCancleClicked", id = R.id.iv_close)
    ImageView iv_close;
    @ViewInject(id = R.id.civImage)
    CircleImageView civImage;
    @ViewInject(id = R.id.tvName)
    TextView tvName;
    @ViewInject(id = R.id.et_yz)
    EditText et_yz;
    @ViewInject(click = "onQuedingClicked", id = R.id.tv_qd)
    TextView tv_qd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去掉Activity上面的标题
        View v=View.inflate(getContext(), R.layout.mine_friend_add_user,null);
        // Must come before setContentView on the next line, because Android rejects window
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(v);
        // Fills the view fields by findViewById, so it has to run before civImage and tvName are
        // used below.
        setView();
        civImage.setUrl(user.getAnyPortrait().s());
        tvName.setText(user.getAnyNickName());

        // Taps outside the dialog are ignored, so it closes through the close icon or confirm.
        setCanceledOnTouchOutside(false);
    }

    private void setView() {
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MineAddFriendUserDialog.this.cancel();
            }
        });
        civImage = (CircleImageView) findViewById(R.id.civImage);
        tvName = (TextView) findViewById(R.id.tvName);
        et_yz = (EditText) findViewById(R.id.et_yz);
        tv_qd = (TextView) findViewById(R.id.tv_qd);
        tv_qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onQuedingClicked();
            }
        });
    }

    public void onCancleClicked(View v) {
        cancel();
    }
    public void onQuedingClicked(){
        // Calls the subclass hook first, then dismisses; a blank entry arrives as an empty string,
        // not null.
        onQuedingClicked(et_yz.getText().toString().trim());
        dismiss();
    }
    public abstract void onQuedingClicked(String inputText);
}

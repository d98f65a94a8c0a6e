package com.vellavo.tw.ui.coin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The "not enough coins" alert. Its only button leads to the page for earning coins.
 */
public class CoinAlert {

    public static void showAlert(Context context) {
        showAlert(context, "童玩儿币不足");
    }

    public static void showAlert(final Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 去赚币
                ZhuanbiActivity.show(context);
            }
        });
        builder.show();
    }
}

package com.vellavo.tw.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Dialog for typing an order remark. The views are built in code: one multi-line EditText in an
 * AlertDialog with "确定" and "取消".
 */
public class RemarkDialogUtils {

    public interface RemarkListener {
        /**
         * Called on "确定" with the view the dialog was opened from and the remark as typed
         * (trimmed, may be empty).
         */
        void setRemark(View view, String remark);
    }

    /**
     * view is the remark field that was clicked. When it is a TextView, its text is the starting
     * remark and its hint becomes the edit box's hint.
     */
    public static void showRemarkDialogs(Context context, final View view, final RemarkListener listener) {
        final EditText editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        editText.setMinLines(3);
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            editText.setText(tv.getText());
            editText.setHint(tv.getHint());
            editText.setSelection(editText.getText().length());
        }

        new AlertDialog.Builder(context)
                .setTitle("备注")
                .setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.setRemark(view, editText.getText().toString().trim());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}

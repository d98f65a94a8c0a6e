/*
 * Builds the list dialog's view tree in code. create() stacks an optional grey title, the item
 * rows and the cancel row in one vertical LinearLayout with a white 8dp rounded background. A 1px
 * divider separates neighbouring rows. The window background is cleared so only the rounded layout
 * shows, and a touch outside the dialog cancels it.
 */
package com.vellavo.tw.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表选择对话框: a title, one row per item and a trailing "取消" row.
 * Clicking row i calls the listener with which = i (the cancel row gives which = items.length)
 * and then dismisses the dialog.
 */
public class CustomListAlertDialog extends Dialog {

    /**
     * Only Builder.create() makes instances; the title bar is turned off here because a window
     * feature has to be requested before setContentView.
     */
    private CustomListAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String[] items;
        private DialogInterface.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Null items still give a dialog with just the cancel row; a null listener makes every row
         * only dismiss.
         */
        public Builder setItems(String[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.listener = listener;
            return this;
        }

        public CustomListAlertDialog create() {
            final CustomListAlertDialog dialog = new CustomListAlertDialog(context);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(dp(8));
            root.setBackground(bg);

            if (title != null) {
                TextView titleView = makeRow(title);
                titleView.setTextColor(Color.parseColor("#999999"));
                // The title row has no click listener, so taps on it do nothing.
                titleView.setClickable(false);
                root.addView(titleView, rowParams());
            }
            String[] rows = items == null ? new String[0] : items;
            // Runs rows.length + 1 times, and the last index is the cancel row: with two items, i
            // = 0 and 1 are items and i = 2 shows "取消" and reports which = 2.
            for (int i = 0; i <= rows.length; i++) {
                // A divider is skipped only when this row would be the first view, that is when
                // there is no title and i is 0.
                if (title != null || i > 0) {
                    View line = new View(context);
                    line.setBackgroundColor(Color.parseColor("#DDDDDD"));
                    root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                // The anonymous listener needs this final copy, because i keeps changing.
                final int which = i;
                TextView row = makeRow(i < rows.length ? rows[i] : "取消");
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                        dialog.dismiss();
                    }
                });
                root.addView(row, rowParams());
            }

            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                // The window's own background is cleared so the GradientDrawable's rounded corners
                // are visible.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        private TextView makeRow(String text) {
            TextView row = new TextView(context);
            row.setText(text);
            row.setTextColor(Color.parseColor("#333333"));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setGravity(Gravity.CENTER);
            row.setClickable(true);
            return row;
        }

        private LinearLayout.LayoutParams rowParams() {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        }

        /**
         * Converts dp to pixels and truncates the result: at density 2, dp(48) is 96 px.
         */
        private int dp(float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }
}

/*
 * Builds a dialog without a title entirely in code: a white panel with rounded corners holding a
 * centred message, a hairline, and a row for two equal-width buttons with a divider between them.
 * Both buttons start hidden; each setter gives its button text and a click listener and shows it,
 * then updateDivider shows the divider only when both buttons are visible.
 */
package com.vellavo.tw.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认对话框: a message above two buttons, negative on the left, positive on the right.
 * A button is shown only once its text is set. Clicking a button only calls its listener;
 * the listener dismisses the dialog.
 */
public class CustomDialog extends Dialog {

    private final TextView messageView;
    private final Button negativeButton;
    private final Button positiveButton;
    private final View buttonDivider;

    public CustomDialog(Context context) {
        super(context);
        // Must precede setContentView; Android rejects window feature requests made after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        root.setBackground(bg);

        messageView = new TextView(context);
        messageView.setTextColor(Color.parseColor("#333333"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setGravity(Gravity.CENTER);
        messageView.setMinHeight(dp(80));
        messageView.setPadding(dp(20), dp(20), dp(20), dp(20));
        root.addView(messageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#DDDDDD"));
        // Height 1 is in pixels, not dp, so the line is a single pixel on every density.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        negativeButton = makeButton(context);
        positiveButton = makeButton(context);
        buttonDivider = new View(context);
        buttonDivider.setBackgroundColor(Color.parseColor("#DDDDDD"));
        // Hidden unless both buttons show, so a lone button does not get a line at its edge.
        buttonDivider.setVisibility(View.GONE);
        // Zero width with weight 1: a single visible button fills the row and two split it evenly,
        // since GONE views take no space.
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, dp(48), 1));
        buttons.addView(buttonDivider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, dp(48), 1));
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // Clears the window's own background so only the rounded white panel, corners
            // included, shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private Button makeButton(Context context) {
        Button button = new Button(context);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(Color.parseColor("#FF6D8C"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Hidden until its setter runs, so an unused button leaves no gap.
        button.setVisibility(View.GONE);
        return button;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(View.VISIBLE);
        updateDivider();
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(View.VISIBLE);
        updateDivider();
    }

    /**
     * Called by both setters; no method here hides a button again, so the divider only ever goes
     * from hidden to shown.
     */
    private void updateDivider() {
        boolean both = positiveButton.getVisibility() == View.VISIBLE
                && negativeButton.getVisibility() == View.VISIBLE;
        buttonDivider.setVisibility(both ? View.VISIBLE : View.GONE);
    }
}

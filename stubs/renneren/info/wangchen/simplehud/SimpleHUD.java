/**
 * Stand-in for the SimpleHUD library (renneren.info.wangchen.simplehud, not served): one HUD at a
 * time, a small dark rounded Dialog built in code (no resources) holding a spinner or a mark and a
 * message. Success and error messages dismiss themselves after a short delay; a loading message
 * stays until dismiss(), and its text can be changed while it shows.
 */
package renneren.info.wangchen.simplehud;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SimpleHUD {
	/** How long a success or error message stays, in milliseconds. */
	private static final long MESSAGE_DURATION = 1000;

	private static Dialog dialog;
	private static TextView messageView;
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final Runnable autoDismiss = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	public static void showLoadingMessage(Context context, String msg, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		show(context, null, msg, cancelable, cancelListener);
	}

	public static void showErrorMessage(Context context, String msg) {
		show(context, "\u2715", msg, true, null);
		handler.postDelayed(autoDismiss, MESSAGE_DURATION);
	}

	public static void showSuccessMessage(Context context, String msg) {
		show(context, "\u2713", msg, true, null);
		handler.postDelayed(autoDismiss, MESSAGE_DURATION);
	}

	public static void updateLoadingMessage(String msg) {
		if (dialog != null && messageView != null) {
			setMessage(msg);
		}
	}

	public static void dismiss() {
		handler.removeCallbacks(autoDismiss);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		messageView = null;
	}

	/** mark null shows a spinner instead of a mark. */
	private static void show(Context context, String mark, String msg, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		dismiss();

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		int pad = dp(context, 16);
		box.setPadding(pad, pad, pad, pad);
		box.setMinimumWidth(dp(context, 100));
		box.setMinimumHeight(dp(context, 100));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(dp(context, 8));
		box.setBackground(bg);

		if (mark == null) {
			ProgressBar spinner = new ProgressBar(context);
			spinner.setIndeterminate(true);
			box.addView(spinner, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));
		} else {
			TextView markView = new TextView(context);
			markView.setText(mark);
			markView.setTextColor(Color.WHITE);
			markView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
			markView.setGravity(Gravity.CENTER);
			box.addView(markView);
		}

		messageView = new TextView(context);
		messageView.setTextColor(Color.WHITE);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		messageView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = dp(context, 8);
		box.addView(messageView, lp);
		setMessage(msg);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(box);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setDimAmount(0f);
		}
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
	}

	private static void setMessage(String msg) {
		messageView.setText(msg);
		messageView.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);
	}

	private static int dp(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}

package com.dalvadex.common.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dh.platform.utils.ScreenUtil;

/**
 * A spinner in a small dark box over the activity while a request runs. The user cannot cancel it;
 * the code that shows it dismisses it.
 */
public class LoadingDialog extends Dialog {

    private final Activity activity;

    public LoadingDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        int padding = ScreenUtil.dp2px(activity, 20);
        FrameLayout box = new FrameLayout(activity);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#B3000000"));
        background.setCornerRadius(ScreenUtil.dp2px(activity, 8));
        box.setBackground(background);
        ProgressBar progressBar = new ProgressBar(activity);
        box.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(box);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.2f);
        }
    }

    /**
     * Shows the dialog unless it is already showing or the activity is closing.
     */
    public void showDialog() {
        if (activity == null || activity.isFinishing() || isShowing()) {
            return;
        }
        show();
    }

    /**
     * Hides the dialog if it is showing.
     */
    public void dismissDialog() {
        if (!isShowing()) {
            return;
        }
        try {
            dismiss();
        } catch (IllegalArgumentException e) {
            // The activity's window is already gone.
        }
    }
}

/*
 * Builds the loading dialog entirely in code: a rounded translucent black panel with a spinner
 * above a message. createLoadingDialog shows the dialog before returning, so the caller keeps the
 * returned Dialog and later passes it to closeDialog.
 */
package com.renberex.demo.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 黑色背景的加载框：转圈加一行文字
 */
public class LoadingBlackDialogUtils {

    /**
     * 创建并显示加载框。点外面不会关闭，返回键可以关闭。
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        int padding = dp(context, 20);

        GradientDrawable background = new GradientDrawable();
        // ARGB colour with alpha 0xCC, about 80% opaque black, so the content behind shows through
        // faintly.
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(context, 8));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        // Keeps short messages from shrinking the panel below 120dp wide.
        layout.setMinimumWidth(dp(context, 120));
        layout.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));

        TextView textView = new TextView(context);
        textView.setText(msg);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dp(context, 10);
        layout.addView(textView, textParams);

        Dialog dialog = new Dialog(context);
        // Must run before setContentView, because requesting a window feature after content has
        // been added throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            // Clears the dialog window's own background so that only the rounded panel is visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * 关闭加载框，null或已关闭时不做事
     */
    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Converts dp to pixels for the screen density and truncates the result; at density 3.0, 20dp
     * gives 60px.
     */
    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}

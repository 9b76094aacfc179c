/*
 * Builds the notice from resources looked up by name through PayWebDialog: a dialog with no title
 * and a transparent background, its title and message views, two buttons and a close mark. All
 * three clickables first share one listener that dismisses the dialog. The two button setters
 * change a button's text and, only when given a listener, replace that button's dismiss action.
 */
package com.dalvadex.pay.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * A two-button notice over the pay page (layout dalvadex_dialog_notice): a title, a message, a
 * negative button (dalvadex_dialog_btn_1) and a positive one (dalvadex_dialog_btn_2). A button
 * without a listener just closes the notice. When cancelable, the close mark and the back key
 * close it too; otherwise the close mark is hidden.
 */
public class NoticeDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final Button negativeButton;
    private final Button positiveButton;

    public NoticeDialog(Context context, boolean cancelable) {
        super(context);
        // This must run before setContentView, because Android rejects window features once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(PayWebDialog.getLayoutResId("dalvadex_dialog_notice", context));
        // The transparent window background hides the default dialog frame, so only the layout's
        // own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(cancelable);
        // Touches outside never close it, even when it is cancelable; only the back key (when
        // cancelable) and the buttons or close mark do.
        setCanceledOnTouchOutside(false);

        titleView = findViewById(PayWebDialog.getIdResId("dalvadex_dialog_title", context));
        messageView = findViewById(PayWebDialog.getIdResId("dalvadex_dialog_health_game_content", context));
        negativeButton = findViewById(PayWebDialog.getIdResId("dalvadex_dialog_btn_1", context));
        positiveButton = findViewById(PayWebDialog.getIdResId("dalvadex_dialog_btn_2", context));
        View closeView = findViewById(PayWebDialog.getIdResId("dalvadex_iv_close", context));

        // One shared listener: every view that is not given its own listener simply closes the
        // notice.
        View.OnClickListener dismissOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        negativeButton.setOnClickListener(dismissOnClick);
        positiveButton.setOnClickListener(dismissOnClick);
        closeView.setOnClickListener(dismissOnClick);
        // GONE instead of INVISIBLE, so a notice that is not cancelable leaves no empty space
        // where the mark was.
        closeView.setVisibility(cancelable ? View.VISIBLE : View.GONE);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setMessageText(String message) {
        messageView.setText(message);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        // A null listener keeps the constructor's dismiss action. A given listener replaces it, so
        // that listener must call dismiss itself if the notice should close.
        if (listener != null) {
            negativeButton.setOnClickListener(listener);
        }
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        if (listener != null) {
            positiveButton.setOnClickListener(listener);
        }
    }
}

/*
 * Shows a modal two-button notice whose title, text and button captions come from fragment
 * arguments. newInstance packs the four strings into a Bundle, and onCreate reads them back with
 * the same keys. onCreateView then inflates the layout, styles the window and binds the texts and
 * click handling. Views and drawables are resolved by name at runtime through the PayWebDialog
 * helpers using mActivity. After the dialog is dismissed, the second button reports success and
 * the first reports failure to the MessageListener.
 */
package com.dalvadex.login.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvadex.common.base.BaseDialogFragment;
import com.dalvadex.login.common.listener.MessageListener;
import com.dalvadex.pay.util.PayWebDialog;

public class AlertDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView titleView, contentView;
    private Button btn1, btn2;

    private String content, title, btn1Title, btn2Title;


    /**
     * The listener is optional; when it is unset, clicks only dismiss the dialog.
     */
    private MessageListener messageListener;

    public AlertDialog() {
    }

    /**
     * The arguments go in a Bundle so they are available again when the fragment is recreated. The
     * key strings here must match those read in onCreate.
     */
    public static AlertDialog newInstance(String title, String content, String btn1Title, String btn2Title) {
        Bundle args = new Bundle();
        args.putString("content", content);
        args.putString("diaolog_title", title);
        args.putString("btn1_title", btn1Title);
        args.putString("btn2_title", btn2Title);
        AlertDialog fragment = new AlertDialog();
        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments all four strings stay null, and onCreateView then hides both buttons.
        if (args != null) {
            content = args.getString("content");
            title = args.getString("diaolog_title");
            btn1Title = args.getString("btn1_title");
            btn2Title = args.getString("btn2_title");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(PayWebDialog.getLayoutResId("dalvadex_dialog_notice", mActivity), container, false);

        // The window gets a transparent background so the layout's own shape shows, and it is
        // centred with a dim amount of 0.3. FLAG_NOT_FOCUSABLE keeps the window from taking key
        // input focus.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();

            lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            window.setAttributes(lp);

            window.setDimAmount(0.3f);
        }
        // Neither an outside touch nor the back key closes this dialog, so it closes only through
        // a button.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        // The close icon gets a click listener but is hidden, and onClick has no branch for its
        // id.
        view.findViewById(PayWebDialog.getIdResId("dalvadex_iv_close", mActivity)).setOnClickListener(this);
        view.findViewById(PayWebDialog.getIdResId("dalvadex_iv_close", mActivity)).setVisibility(View.GONE);
        btn1 = view.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_btn_1", mActivity));
        btn2 = view.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_btn_2", mActivity));
        titleView = view.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_title", mActivity));
        contentView = view.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_health_game_content", mActivity));
        btn1.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_dialog_btn_fail", mActivity));
        btn2.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_dialog_btn_nor", mActivity));
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        contentView.setText(content);
        titleView.setText(title);
        btn1.setText(btn1Title);
        btn2.setText(btn2Title);
        // A button whose caption is empty or null is hidden, so passing an empty string gives a
        // one-button notice.
        if (TextUtils.isEmpty(btn1Title)) {
            btn1.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(btn2Title)) {
            btn2.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Repeats the view binding of onCreateView on the given root view, without the window setup or
     * the cancel settings.
     */
    private void bindViews(View decor) {

        decor.findViewById(PayWebDialog.getIdResId("dalvadex_iv_close", mActivity)).setOnClickListener(this);
        decor.findViewById(PayWebDialog.getIdResId("dalvadex_iv_close", mActivity)).setVisibility(View.GONE);
        btn1 = decor.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_btn_1", mActivity));
        btn2 = decor.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_btn_2", mActivity));
        titleView = decor.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_title", mActivity));
        contentView = decor.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_health_game_content", mActivity));
        btn1.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_dialog_btn_fail", mActivity));
        btn2.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_dialog_btn_nor", mActivity));
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        contentView.setText(content);
        titleView.setText(title);
        btn1.setText(btn1Title);
        btn2.setText(btn2Title);
        if (TextUtils.isEmpty(btn1Title)) {
            btn1.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(btn2Title)) {
            btn2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Ids are compared with lookups by resource name rather than R constants. The dialog is
        // dismissed before the listener runs.
        if (id == PayWebDialog.getIdResId("dalvadex_dialog_btn_2", mActivity)) {
            dismissDialog();

            if (messageListener != null){
                messageListener.onSuccess(0, "ok");
            }
        } else if (id == PayWebDialog.getIdResId("dalvadex_dialog_btn_1", mActivity)) {

                dismissDialog();
                if (messageListener != null){
                // The failure message is a fixed Chinese text saying that login was cancelled.
                messageListener.onFail("取消登录");
            }

        }

    }

    public void setMessageListener(MessageListener messageListener){
      this.messageListener = messageListener;
    }
}

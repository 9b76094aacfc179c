/*
 * Shows a general notice with a title, text, two buttons and an optional close icon, all set
 * through fragment arguments. newInstance stores the four strings and canCancel in a Bundle, and
 * onCreate reads them back. onCreateView inflates the same notice layout that AlertDialog uses,
 * styles the window and binds the views. Each control reports through its own ClickListener
 * method, and the dialog is dismissed after every callback.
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
import com.dalvadex.pay.util.PayWebDialog;

public class Dialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView titleView, contentView;
    private Button btn1, btn2;

    private String content, title, btn1Text, btn2Text;
    /**
     * When true, the close icon is shown; it does not change how the back key behaves.
     */
    private boolean canCancel;
    /**
     * The listener is optional; when it is null, clicks only dismiss the dialog.
     */
    private ClickListener clickListener;

    public Dialog() {

    }

    /**
     * The arguments go in a Bundle so they come back in onCreate after recreation; the keys must
     * match those read there.
     */
    public static Dialog newInstance(String title, String content, String btn1Text, String btn2Text, boolean canCancel) {
        Bundle args = new Bundle();
        args.putString("content", content);
        args.putString("title", title);
        args.putString("btn1", btn1Text);
        args.putString("btn2", btn2Text);
        args.putBoolean("canCancel", canCancel);
        Dialog fragment = new Dialog();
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
        if (args != null) {
            content = args.getString("content");
            title = args.getString("title");
            btn1Text = args.getString("btn1");
            btn2Text = args.getString("btn2");
            // A missing canCancel entry reads as false, which hides the close icon.
            canCancel = args.getBoolean("canCancel");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(PayWebDialog.getLayoutResId("dalvadex_dialog_notice", mActivity), container, false);
        // The window styling matches AlertDialog: transparent, centred, dim amount 0.3, and
        // FLAG_NOT_FOCUSABLE so the window does not take key input focus.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();

            lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            window.setAttributes(lp);

            window.setDimAmount(0.3f);
        }
        // Only outside touches are blocked. Unlike AlertDialog, setCancelable is not called here,
        // so the back key can still cancel the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        view.findViewById(PayWebDialog.getIdResId("dalvadex_iv_close", mActivity)).setOnClickListener(this);
        // The click listener is attached before the visibility choice, so the icon responds only
        // when canCancel has made it visible.
        if (canCancel) {
            view.findViewById(PayWebDialog.getIdResId("dalvadex_iv_close", mActivity)).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(PayWebDialog.getIdResId("dalvadex_iv_close", mActivity)).setVisibility(View.GONE);
        }

        titleView = view.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_title", mActivity));
        contentView = view.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_health_game_content", mActivity));
        btn1 = view.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_btn_1", mActivity));
        btn2 = view.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_btn_2", mActivity));
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        // Each text is set only when it is non-empty, so empty or null arguments keep the layout's
        // own text. Unlike in AlertDialog, the buttons are never hidden here.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }

        if (!TextUtils.isEmpty(btn1Text)) {
            btn1.setText(btn1Text);
        }
        if (!TextUtils.isEmpty(btn2Text)) {
            btn2.setText(btn2Text);
        }

        return view;
    }


    /**
     * Repeats the binding from onCreateView on the given root view and leaves the window
     * untouched.
     */
    private void bindViews(View decor) {
        decor.findViewById(PayWebDialog.getIdResId("dalvadex_iv_close", mActivity)).setOnClickListener(this);
        if (canCancel) {
            decor.findViewById(PayWebDialog.getIdResId("dalvadex_iv_close", mActivity)).setVisibility(View.VISIBLE);
        } else {
            decor.findViewById(PayWebDialog.getIdResId("dalvadex_iv_close", mActivity)).setVisibility(View.GONE);
        }
        titleView = decor.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_title", mActivity));
        contentView = decor.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_health_game_content", mActivity));
        btn1 = decor.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_btn_1", mActivity));
        btn2 = decor.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_btn_2", mActivity));
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }

        if (!TextUtils.isEmpty(btn1Text)) {
            btn1.setText(btn1Text);
        }
        if (!TextUtils.isEmpty(btn2Text)) {
            btn2.setText(btn2Text);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each branch calls the listener first and dismisses afterwards, the reverse of
        // AlertDialog's order. Cancelling with the back key triggers none of these callbacks.
        if (id == PayWebDialog.getIdResId("dalvadex_dialog_btn_1", mActivity)) {
            if (clickListener != null) {
                clickListener.onBtn1Clicked();
            }
            dismissDialog();

        } else if (id == PayWebDialog.getIdResId("dalvadex_dialog_btn_2", mActivity)) {

            if (clickListener != null) {
                clickListener.onBtn2Clicked();
            }
            dismissDialog();

        } else if (id == PayWebDialog.getIdResId("dalvadex_iv_close", mActivity)) {

            if (clickListener != null) {
                clickListener.onCancel();
            }
            dismissDialog();
        }


    }

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Callbacks for the two buttons and the close icon, one method per control.
     */
    public interface ClickListener {

        void onBtn1Clicked();


        void onBtn2Clicked();

        void onCancel();
    }
}

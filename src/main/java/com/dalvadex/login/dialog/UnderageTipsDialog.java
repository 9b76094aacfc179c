/*
 * Shows a centered, non-focusable dialog whose text comes from a "notice" string that newInstance
 * places in the fragment arguments and onCreate reads back. onCreateView inflates the layout by
 * name, styles the window and fills in the text. A click on the close control dismisses the dialog
 * and then notifies the optional DialogCallBack.
 */
package com.dalvadex.login.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvadex.common.base.BaseDialogFragment;
import com.dalvadex.pay.util.PayWebDialog;

/**
 * 未成年说明弹窗tips
 */
public class UnderageTipsDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Optional listener; when it is null, closing only dismisses the dialog.
     */
    private DialogCallBack callBack;

    private TextView contentView;

    /**
     * Starts empty and is replaced in onCreate by the "notice" argument, before initViews copies
     * it into contentView.
     */
    private String notice = "";

    public UnderageTipsDialog() {

    }

    /**
     * Stores the text under the "notice" key so it survives fragment recreation, because onCreate
     * reads it from the arguments and not from a field set here.
     */
    public static UnderageTipsDialog newInstance(String notice) {
        Bundle bundle = new Bundle();
        bundle.putString("notice", notice);
        UnderageTipsDialog dialog = new UnderageTipsDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            notice = bundle.getString("notice");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Layout and view ids are looked up by resource name at runtime through PayWebDialog
        // helpers instead of generated R constants.
        View view = inflater.inflate(PayWebDialog.getLayoutResId("dalvadex_dialog_underage_tips", mActivity), container, false);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);

            WindowManager.LayoutParams params = window.getAttributes();
            // FLAG_NOT_FOCUSABLE keeps the window from taking input focus, and a dim of 0.3
            // lightly darkens what lies behind the dialog.
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            window.setAttributes(params);
            window.setDimAmount(0.3f);
        }
        getDialog().setCanceledOnTouchOutside(false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        contentView = view.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_underage_content", mActivity));
        View closeView = view.findViewById(PayWebDialog.getIdResId("dalvadex_iv_close", mActivity));
        closeView.setOnClickListener(this);
        contentView.setText(notice);
    }

    @Override
    public void onClick(View v) {
        // The id is resolved by name again so it matches the id the listener was attached to in
        // initViews; the dialog is dismissed before the callback fires.
        if (v.getId() == PayWebDialog.getIdResId("dalvadex_iv_close", mActivity)) {
            dismissDialog();
            if (callBack != null) {
                callBack.onSuccess();
            }
        }

    }

    public void setDialogCallBack(DialogCallBack dialogCallBack) {
        this.callBack = dialogCallBack;
    }

    public interface DialogCallBack {

        void onSuccess();
    }
}

/*
 * Shows a centered confirm-or-cancel notice, created through newInstance with optional text that
 * replaces the layout's message when it is non-empty. onCreate copies that text from the
 * arguments, and onCreateView inflates the layout and routes both buttons to this class's onClick.
 * Only the first button reports to the listener, with code 0. The second button just dismisses, so
 * a caller waiting on the listener hears nothing in that case. IdcardDialog uses it to gate the
 * submission of a minor's ID.
 */
package com.dalvadex.login.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.support.annotation.Nullable;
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

public class NoticeDialog extends BaseDialogFragment implements View.OnClickListener {

    private String content;
    private TextView messageView;
    private MessageListener messageListener;
    private Button confirmButton;
    private Button cancelButton;

    public NoticeDialog() {
    }

    /**
     * Stores content under the "content" key, which onCreate reads back into the field.
     */
    public static NoticeDialog newInstance(String content) {
        Bundle b = new Bundle();
        b.putString("content", content);
        NoticeDialog d = new NoticeDialog();
        d.setArguments(b);
        return d;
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
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(PayWebDialog.getLayoutResId("dalvadex_dialog_notice", mActivity), container, false);


        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            // FLAG_NOT_FOCUSABLE: this window takes no key input.
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            window.setAttributes(params);
            window.setDimAmount(0.3f);
        }
        // Outside taps don't close the dialog. Unlike IdcardDialog, the back key is left enabled,
        // so back can dismiss it without any listener callback.
        getDialog().setCanceledOnTouchOutside(false);

        // The close icon is wired to onClick but then hidden. Its id matches neither branch in
        // onClick, so only the two buttons act.
        v.findViewById(PayWebDialog.getIdResId("dalvadex_iv_close", mActivity)).setOnClickListener(this);
        v.findViewById(PayWebDialog.getIdResId("dalvadex_iv_close", mActivity)).setVisibility(View.GONE);
        confirmButton = v.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_btn_1", mActivity));
        cancelButton = v.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_btn_2", mActivity));
        // The first, confirming button gets the drawable that IdcardDialog uses for its inactive
        // submit state, and the second gets the normal one. Both stay clickable.
        confirmButton.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_dialog_btn_fail", mActivity));
        cancelButton.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_dialog_btn_nor", mActivity));
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // An empty content keeps the layout's notice text.
        messageView = v.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_health_game_content", mActivity));
        if (!TextUtils.isEmpty(content)) {
            messageView.setText(content);
        }
        return v;
    }

    /**
     * Repeats the button binding from onCreateView, without the window settings or the message
     * text.
     */
    private void initViews(View v) {
        v.findViewById(PayWebDialog.getIdResId("dalvadex_iv_close", mActivity)).setOnClickListener(this);
        v.findViewById(PayWebDialog.getIdResId("dalvadex_iv_close", mActivity)).setVisibility(View.GONE);
        confirmButton = v.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_btn_1", mActivity));
        cancelButton = v.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_btn_2", mActivity));
        confirmButton.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_dialog_btn_fail", mActivity));
        cancelButton.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_dialog_btn_nor", mActivity));
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each click compares the view id with ids looked up by name at that moment. Confirm
        // dismisses first, then calls onSuccess(0, "ok") if a listener is set. The second button
        // only dismisses.
        int id = v.getId();
        if (id == PayWebDialog.getIdResId("dalvadex_dialog_btn_1", mActivity)) {
            dismissDialog();
            if (messageListener != null) {
                messageListener.onSuccess(0, "ok");
            }
        } else if (id == PayWebDialog.getIdResId("dalvadex_dialog_btn_2", mActivity)) {
            dismissDialog();
        }

    }

    /**
     * The listener may stay unset, because onClick checks it for null before calling it.
     */
    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }
}

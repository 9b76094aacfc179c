/*
 * Shows a tips notice with a text, a change button, an optional band button and a close icon, and
 * records analytics for the page and for button presses. newInstance stores the text and
 * needBandBtn in a Bundle, which onCreate reads back. onCreateView inflates this dialog's own
 * layout, styles the window, binds the views and tracks the page view. onClick dismisses the
 * dialog and reports which control was pressed through the nested MessageListener.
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
import android.widget.Button;
import android.widget.TextView;

import com.dh.platform.utils.AnalysisUtils;
import com.dalvadex.common.base.BaseDialogFragment;
import com.dalvadex.pay.util.PayWebDialog;

public class HealthGameTipsDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView contentView;
    private Button bandButton;
    /**
     * Controls whether the band button is shown; it is read from the arguments and is false when
     * absent.
     */
    private boolean needBandBtn;
    private String content;
    /**
     * The listener is optional; when it is null, clicks only dismiss the dialog and, for the two
     * buttons, record analytics.
     */
    private MessageListener messageListener;

    public HealthGameTipsDialog() {

    }

    public static HealthGameTipsDialog newInstance(String content, boolean needBandBtn) {
        Bundle args = new Bundle();
        args.putBoolean("needBandBtn", needBandBtn);
        args.putString("content", content);
        HealthGameTipsDialog fragment = new HealthGameTipsDialog();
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
        if (args != null){
            needBandBtn = args.getBoolean("needBandBtn");
            content = args.getString("content");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window styling matches the notice dialogs: transparent, centred, FLAG_NOT_FOCUSABLE
        // and a dim amount of 0.3.
        View view = inflater.inflate(PayWebDialog.getLayoutResId("dalvadex_dialog_health_game_tips", mActivity), container, false);

        Window window = getDialog().getWindow();
        if (window !=null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();

            lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            window.setAttributes(lp);

            window.setDimAmount(0.3f);
        }
        // Outside touches are ignored, and the back key keeps its default behaviour.
        getDialog().setCanceledOnTouchOutside(false);
        view.findViewById(PayWebDialog.getIdResId("dalvadex_iv_close", mActivity)).setOnClickListener(this);

        // The band button always gets the click listener, even when it is hidden just below.
        view.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_btn_change", mActivity)).setOnClickListener(this);
        view.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_btn_band", mActivity)).setOnClickListener(this);


        bandButton = view.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_btn_band", mActivity));
        contentView = view.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_health_game_content", mActivity));

        bandButton.setVisibility(needBandBtn ? View.VISIBLE : View.GONE);
        contentView.setText(content);
        // A page view under "pg_healthtips" is tracked each time the view is created, so every
        // recreation of the view counts again.
        AnalysisUtils.getInstance("pg_healthtips", "").trackPage(mActivity);

        return view;
    }


    /**
     * Repeats the view binding of onCreateView on the given root view, without the window setup or
     * the page tracking.
     */
    private void bindViews(View decor) {

        decor.findViewById(PayWebDialog.getIdResId("dalvadex_iv_close", mActivity)).setOnClickListener(this);

        decor.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_btn_change", mActivity)).setOnClickListener(this);
        decor.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_btn_band", mActivity)).setOnClickListener(this);

        bandButton = decor.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_btn_band", mActivity));
        contentView = decor.findViewById(PayWebDialog.getIdResId("dalvadex_dialog_health_game_content", mActivity));

        bandButton.setVisibility(needBandBtn ? View.VISIBLE : View.GONE);
        contentView.setText(content);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The close branch calls the listener and then dismisses. The two button branches dismiss
        // first, then track the button under the same page name, and then call the listener.
        if (id == PayWebDialog.getIdResId("dalvadex_iv_close", mActivity)) {
            if(messageListener != null) {
                messageListener.onCancel();
            }
            dismissDialog();

        } else if (id == PayWebDialog.getIdResId("dalvadex_dialog_btn_change", mActivity)) {
            dismissDialog();
            AnalysisUtils.getInstance("pg_healthtips", "btn_switch", "").trackButton(mActivity);
            if(messageListener != null) {
                messageListener.onChangeBtnClick();
            }
        } else if(id == PayWebDialog.getIdResId("dalvadex_dialog_btn_band", mActivity)) {
            dismissDialog();
            AnalysisUtils.getInstance("pg_healthtips", "btn_band", "").trackButton(mActivity);
            if(messageListener != null) {
                messageListener.onBandBtnClick();
            }
        }

    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * This interface is separate from the login MessageListener that AlertDialog uses, and has one
     * callback per control.
     */
    public interface MessageListener {
        void onCancel();

        void onChangeBtnClick();

        void onBandBtnClick();
    }


}

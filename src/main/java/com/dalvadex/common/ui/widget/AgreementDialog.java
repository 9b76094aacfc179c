/*
 * Shows a non-cancelable agreement dialog whose title and HTML body are set through setters before
 * it is shown, and reports the user's choice and any link tap through two listener interfaces. The
 * setters only store values, and onCreateView reads them once to fill the inflated layout. While
 * filling it, each HTML link becomes a styled span that calls the link listener instead of opening
 * the URL. onStart then centres the window at a fixed width.
 */
package com.dalvadex.common.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.platform.utils.ScreenUtil;

public class AgreementDialog extends DialogFragment {

    private String mTitle;
    private String contentHtml;
    AgreementDialog.OnLinkClickListener linkListener;
    private AgreementDialog.OnButtonClickListener buttonListener;

    /**
     * With cancel turned off, back presses and outside touches do not close the dialog, so only
     * the two buttons wired in onCreateView dismiss it.
     */
    public AgreementDialog() {
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the setter-supplied fields, including both listeners,
        // across configuration changes, since none of them is saved to a Bundle.
        setRetainInstance(true);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        final Activity activity = getActivity();
        int i, len;
        final View mView = inflater.inflate(DHResourceUtils.getLayout("dalvadex_dialog_agreement", activity), null, false);
        Window mWindow = dialog.getWindow();
        // It must be requested before the content view is set on the window.
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawableResource(DHResourceUtils.getDrawable("dalvadex_dialog_bg", activity));
        // Title and content are read only here, so a setter called after the view is built has no
        // effect until the view is recreated, and a null value leaves the layout's own text.
        if(mTitle != null){
            TextView mTitleView = mView.findViewById(DHResourceUtils.getId("dalvadex_tv_agreement_title", activity));
            mTitleView.setText(mTitle);
        }
        if(contentHtml != null){
            TextView mContentView = mView.findViewById(DHResourceUtils.getId("dalvadex_tv_agreement_content", activity));
            Spanned html = Html.fromHtml(contentHtml);
            SpannableStringBuilder builder = new SpannableStringBuilder(html);
            // Every <a> link in the HTML is replaced by a ClickableSpan using the same range and
            // flags. Clicks go to linkListener with the link's URL instead of opening it.
            // LinkMovementMethod below is what makes the spans respond to taps.
            final URLSpan[] urls = builder.getSpans(0, html.length(), URLSpan.class);
            for(i=0,len=urls.length; i<len; i++) {
                final URLSpan urlSpan = urls[i];
                int start = builder.getSpanStart(urlSpan);
                int end = builder.getSpanEnd(urlSpan);
                int flag = builder.getSpanFlags(urlSpan);
                builder.removeSpan(urlSpan);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // A color of 0 counts as unset and gives the fixed orange, so a fully
                        // transparent value from setColor also ends up orange. The color is read
                        // on each draw.
                        if(textColor != 0){
                            ds.setColor(textColor);
                        }else{
                            ds.setColor(Color.parseColor("#f68900"));
                        }
                        ds.setUnderlineText(false);
                    }
                    @Override
                    public void onClick(View widget) {
                        if(linkListener != null) {
                            linkListener.onLinkClick(urlSpan.getURL());
                        }
                    }
                };
                builder.setSpan(clickableSpan, start, end, flag);
            }
            mContentView.setText(builder);
            mContentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // agree is true only for the name ending in _agree. The listener, if set, is told first,
        // and the dialog is dismissed afterwards in every case.
        for(String name : new String[]{"dalvadex_agreement_btn_agree", "dalvadex_agreement_btn_cancel"}){
            final boolean agree = name.endsWith("_agree");
            mView.findViewById(DHResourceUtils.getId(name, activity)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(buttonListener != null){
                        buttonListener.onButtonClick(agree);
                    }
                    dismiss();
                }
            });
        }
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        final Activity activity = getActivity();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams params = window.getAttributes();
        // The width is 330dp converted to pixels and the height follows the content. Because this
        // runs in onStart, it is applied again each time the dialog starts.
        params.width = ScreenUtil.dp2px(activity, 330.0F);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    int textColor;
    public void setColor(int color) {
        textColor = color;
    }

    public void setColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // value fails here rather than at draw time.
        textColor = Color.parseColor(color);
    }

    public void setTitle(String title){
        this.mTitle = title;
    }

    public void setContent(String content){
        if(content != null){
            // If the marker text occurs after the first character, everything up to and including
            // it is replaced by a fixed lead-in plus <br/>. For example, "xy" + marker +
            // "<a>B</a>" becomes lead-in, <br/>, "<a>B</a>". At index 0, or when the marker is
            // absent, the content is kept unchanged.
            int i = content.indexOf("同意");
            if(i > 0){
                content = "请您在下一步前阅读并同意<br/>" + content.substring(i + "同意".length());
            }
        }
        this.contentHtml = content;
    }

    public void setOnLinkClickListener(AgreementDialog.OnLinkClickListener listener){
        this.linkListener = listener;
    }

    public void setOnButtonClickListener(AgreementDialog.OnButtonClickListener listener){
        this.buttonListener = listener;
    }

    public interface OnButtonClickListener{
        /**
         * ok is true for the agree button and false for the cancel button.
         */
        void onButtonClick(boolean ok);
    }
    public interface OnLinkClickListener{
        void onLinkClick(String url);
    }
}

package com.dalvadex.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.login.common.listener.MessageListener;
import com.dh.platform.utils.ScreenUtil;

/**
 * The agreement line of the login pages: a tick box the view draws at its left, then a text whose
 * links (from HTML &lt;a href&gt;) go to the link listener instead of a browser. A tap on a link opens
 * it; a tap anywhere else ticks or unticks the box, and the message listener hears of the change
 * (onSuccess ticked, onFail unticked). hideCheckBox turns the view into a plain text with links.
 */
public class AgreementTextView extends TextView {

    private static final String DEFAULT_LINK_COLOR = "#f68900";

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF boxRect = new RectF();
    private final Path tickPath = new Path();
    private final int boxSize;
    private final int boxGap;
    private int basePaddingLeft;

    private boolean checked = false;
    private boolean checkBoxShown = true;
    private int clickTextColor = Color.parseColor(DEFAULT_LINK_COLOR);
    private String shownText = "";
    private boolean shownAsHtml = true;

    private OnLinkClickedleListener linkListener;
    private MessageListener messageListener;

    public AgreementTextView(Context context) {
        this(context, null);
    }

    public AgreementTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxSize = ScreenUtil.dp2px(context, 14);
        boxGap = ScreenUtil.dp2px(context, 6);
        boxPaint.setStrokeWidth(ScreenUtil.dp2px(context, 1.5f));
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStrokeWidth(ScreenUtil.dp2px(context, 2));
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStrokeJoin(Paint.Join.ROUND);
        setHighlightColor(Color.TRANSPARENT);
        basePaddingLeft = getPaddingLeft();
        super.setPadding(basePaddingLeft + boxSize + boxGap, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    /**
     * Shows html; its &lt;a href&gt; links call the link listener.
     */
    public void setText(String html) {
        setText(html, true);
    }

    /**
     * Shows text, read as HTML (with links) when isHtml, else as it is.
     */
    public void setText(String text, boolean isHtml) {
        shownText = text == null ? "" : text;
        shownAsHtml = isHtml;
        render();
    }

    /**
     * Text colour, as Color.parseColor reads it ("#808080").
     */
    public void setTextColor(String color) {
        super.setTextColor(Color.parseColor(color));
    }

    /**
     * Colour of the links and of the ticked box, as Color.parseColor reads it ("#f68900").
     */
    public void setClickTextColor(String color) {
        clickTextColor = Color.parseColor(color);
        render();
        invalidate();
    }

    /**
     * Removes the tick box: the view is only the text.
     */
    public void hideCheckBox() {
        if (!checkBoxShown) {
            return;
        }
        checkBoxShown = false;
        super.setPadding(basePaddingLeft, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Ticks or unticks the box; a change is told to the message listener.
     */
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (messageListener != null) {
            if (checked) {
                messageListener.onSuccess(1, "agreed");
            } else {
                messageListener.onFail("not agreed");
            }
        }
    }

    public void setOnLinkClickedleListener(OnLinkClickedleListener listener) {
        this.linkListener = listener;
    }

    public void setMessageListener(MessageListener listener) {
        this.messageListener = listener;
    }

    /**
     * A tap: the link under it opens, else the box toggles (when shown).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            ClickableSpan link = linkAt(event.getX(), event.getY());
            if (link != null) {
                link.onClick(this);
            } else {
                performClick();
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        if (checkBoxShown) {
            setChecked(!checked);
        }
        return super.performClick();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        basePaddingLeft = left;
        super.setPadding(checkBoxShown ? left + boxSize + boxGap : left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!checkBoxShown) {
            return;
        }
        float centerY;
        Layout layout = getLayout();
        if (layout != null && layout.getLineCount() > 0) {
            centerY = getExtendedPaddingTop() + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f;
        } else {
            centerY = getHeight() / 2f;
        }
        float left = basePaddingLeft + getScrollX();
        float top = centerY - boxSize / 2f + getScrollY();
        boxRect.set(left, top, left + boxSize, top + boxSize);
        float radius = boxSize / 6f;
        if (checked) {
            boxPaint.setStyle(Paint.Style.FILL);
            boxPaint.setColor(clickTextColor);
            canvas.drawRoundRect(boxRect, radius, radius, boxPaint);
            tickPath.reset();
            tickPath.moveTo(left + boxSize * 0.22f, top + boxSize * 0.52f);
            tickPath.lineTo(left + boxSize * 0.43f, top + boxSize * 0.72f);
            tickPath.lineTo(left + boxSize * 0.78f, top + boxSize * 0.30f);
            canvas.drawPath(tickPath, tickPaint);
        } else {
            float inset = boxPaint.getStrokeWidth() / 2f;
            boxRect.inset(inset, inset);
            boxPaint.setStyle(Paint.Style.STROKE);
            boxPaint.setColor(Color.parseColor("#999999"));
            canvas.drawRoundRect(boxRect, radius, radius, boxPaint);
        }
    }

    private void render() {
        if (!shownAsHtml) {
            super.setText(shownText, BufferType.NORMAL);
            return;
        }
        Spanned html = Html.fromHtml(shownText);
        SpannableStringBuilder builder = new SpannableStringBuilder(html);
        URLSpan[] urls = builder.getSpans(0, builder.length(), URLSpan.class);
        for (URLSpan urlSpan : urls) {
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            int flags = builder.getSpanFlags(urlSpan);
            builder.removeSpan(urlSpan);
            builder.setSpan(new LinkSpan(urlSpan.getURL()), start, end, flags);
        }
        super.setText(builder, BufferType.SPANNABLE);
    }

    private ClickableSpan linkAt(float touchX, float touchY) {
        Layout layout = getLayout();
        CharSequence text = getText();
        if (layout == null || !(text instanceof Spanned)) {
            return null;
        }
        int x = (int) touchX - getTotalPaddingLeft() + getScrollX();
        int y = (int) touchY - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
        return links.length > 0 ? links[0] : null;
    }

    /**
     * A link of the text: coloured, not underlined, and sent to the link listener when tapped.
     */
    private class LinkSpan extends ClickableSpan {
        private final String url;

        LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(clickTextColor);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (linkListener != null) {
                linkListener.onLinkClicked(url);
            }
        }
    }

    public interface OnLinkClickedleListener {
        void onLinkClicked(String url);
    }
}

/*
 * Measures from the drawable's intrinsic size. The side the parent fixes exactly is kept, and the
 * other side is scaled using 64-bit math. Every other mix of modes falls back to ImageView's own
 * measuring.
 */
package com.renberex.demo.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 保持图片宽高比的ImageView：宽度确定时（match_parent或固定值）按图片比例算高度，
 * 高度确定时按比例算宽度。算出的一边可以超出父布局（居中放置时两端被裁掉）。
 * 图片没有固有尺寸（例如纯色）时占满父布局给的空间。
 */
public class HoldScaleImageView extends ImageView {

    public HoldScaleImageView(Context context) {
        super(context);
    }

    public HoldScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HoldScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        Drawable drawable = getDrawable();
        // Uses -1 when there is no drawable, so that case takes the same path as a drawable
        // without an intrinsic size, such as a plain colour, which reports -1.
        int drawableWidth = drawable == null ? -1 : drawable.getIntrinsicWidth();
        int drawableHeight = drawable == null ? -1 : drawable.getIntrinsicHeight();

        if (drawableWidth <= 0 || drawableHeight <= 0) {
            // When both modes are bounded (EXACTLY or AT_MOST), the view takes the whole offered
            // size; an UNSPECIFIED size carries no usable bound, so ImageView measures instead.
            if (widthMode != View.MeasureSpec.UNSPECIFIED && heightMode != View.MeasureSpec.UNSPECIFIED) {
                setMeasuredDimension(widthSize, heightSize);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
            return;
        }

        if (widthMode == View.MeasureSpec.EXACTLY && heightMode != View.MeasureSpec.EXACTLY) {
            // 以宽为主
            int height = (int) ((long) widthSize * drawableHeight / drawableWidth);
            setMeasuredDimension(widthSize, height);
        } else if (heightMode == View.MeasureSpec.EXACTLY && widthMode != View.MeasureSpec.EXACTLY) {
            // 以高为主
            int width = (int) ((long) heightSize * drawableWidth / drawableHeight);
            setMeasuredDimension(width, heightSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

/*
 * Forwards the plain and layout-inflation constructors to the X5 WebView and adds no behavior of
 * its own.
 */
package com.renberex.demo.utils.x5utils;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * 游戏页面用的X5 WebView，可以直接写在布局文件里。设置由使用的页面自己做。
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

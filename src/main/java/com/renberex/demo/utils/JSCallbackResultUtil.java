/*
 * Builds javascript: URLs that call into the page's NativeBridge object and loads them into an
 * X5WebView, escaping text so it can sit inside a single-quoted JavaScript string literal.
 */
package com.renberex.demo.utils;

import com.renberex.demo.utils.x5utils.X5WebView;

import java.util.Locale;

public class JSCallbackResultUtil {

    private static String getJSCallback(String callback, int callbackid, String result) {
        return "javascript:" + callback + "(" + callbackid + ",'" + escapeJsString(result) + "')";
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == '_' || c == '-' || c == '.' || c == ',' || c == ':') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private static String getJSDefaultCallback(int callbackid, String result) {
        return getJSCallback("NativeBridge.resultForCallback", callbackid, result);
    }

    public static void sendCallbackResult(X5WebView webView, int callbackid, final String result) {
        // An id of -1 means no callback is wanted, so nothing is logged or loaded.
        if (callbackid == -1) {
            return;
        }
        final String jsUrl = getJSDefaultCallback(callbackid, result);
        LOG.logI("JSCallbackResultUtil", "jsUrl=" + jsUrl);
        webView.loadUrl(jsUrl);
    }


    public static void UseJSMethod(X5WebView webView, final String result) {
        final String jsUrl = "javascript:NativeBridge.callbacks['" + escapeJsString(result) + "']()";
        LOG.logI("JSCallbackResultUtil", "UseJSMethod.jsUrl=" + jsUrl);
        webView.loadUrl(jsUrl);
    }
}

package com.dalvadex.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dh.logsdk.log.Log;

/**
 * Guards against repeated taps, and is the JS object "CDLAndroid" of the SDK's web pages (the
 * cashier, the user centre): the page's exec calls go to the page's callback.
 */
public class ClickUtils {

    private static final long FAST_DOUBLE_CLICK_MS = 800;
    private static final long FAST_CLICK_MS = 500;
    private static long lastClickTime = -FAST_DOUBLE_CLICK_MS;

    /** What a page's exec calls are handed to. */
    public interface WebCallback {
        void onExec(String action, String data);
    }

    private final Context context;
    private final WebCallback callback;

    public ClickUtils(Context context) {
        this.context = context;
        this.callback = null;
    }

    public ClickUtils(Activity activity, WebView webView, WebCallback callback) {
        this.context = activity;
        this.callback = callback;
    }

    /** True when this tap follows the previous one within 0.8 s. */
    public static synchronized boolean isFastDoubleClick(View view) {
        return tooSoon(FAST_DOUBLE_CLICK_MS);
    }

    /** True when this tap follows the previous one within 0.5 s. */
    public static synchronized boolean isFastClick(View view) {
        return tooSoon(FAST_CLICK_MS);
    }

    private static boolean tooSoon(long interval) {
        long now = android.os.SystemClock.uptimeMillis();
        boolean soon = now - lastClickTime < interval;
        if (!soon) {
            lastClickTime = now;
        }
        return soon;
    }

    /** A call from the page: the action and its data. */
    @JavascriptInterface
    public void exec(String action, String data) {
        if (callback != null) {
            callback.onExec(action, data);
            return;
        }
        Log.d("CDLAndroid exec " + action + ": " + data + " (" + context.getClass().getSimpleName() + ")");
    }
}

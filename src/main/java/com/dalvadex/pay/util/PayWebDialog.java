/*
 * Wraps a full-screen Dialog holding a WebView for payment pages, with a header, a loading bar and
 * an error panel that offers reload and close. Every URL the page navigates to or starts loading
 * is first offered to the WebPayListener; a true answer cancels or stops that load. The header
 * buttons and the error panel close through dismissDialog, which asks the close listener's onCheck
 * first. Callers load content with loadWithParams or postUrl, then call showDialog, and finally
 * destroyDialog. Static helpers look up layout, id and string resources by name in the host
 * package.
 */
package com.dalvadex.pay.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dalvadex.common.util.ClickUtils;
import com.dalvadex.login.account.LoginManager.LoginResultCallback;

import java.util.HashMap;

import org.apache.http.util.EncodingUtils;

public class PayWebDialog {
    private Dialog dialog;
    private View noDataView;
    WebView webView;
    private String initialUrl;
    private int theme = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
    Context context;
    WebPayListener listener;
    ProgressBar progressBar;
    private LoginResultCallback closeListener;
    private boolean hasHead;

    public PayWebDialog() {
    }

    private PayWebDialog(Context activity, WebPayListener listener) {
        this.listener = listener;
        this.context = activity;
        initDialog(this.theme);
    }

    /**
     * Builds the dialog with the given theme and always makes the header bar visible.
     */
    public PayWebDialog(Context activity, WebPayListener listener, int theme, boolean isHasHead) {
        this.listener = listener;
        this.context = activity;
        // 初始化Dialog，然后显示Dialog头部
        initDialog(theme);
        showTitleBar(true);
    }

    private PayWebDialog(Context activity, WebPayListener listener, boolean isHasHead) {
        this.listener = listener;
        this.context = activity;
        // 初始化Dialog， 然后根据是否有headTitle显示Dialog头部
        initDialog(theme);
        showTitleBar(isHasHead);
    }

    /**
     * Loads at once with no listener, so no URL is offered to handleUrl.
     */
    private PayWebDialog(Context activity, String webUrl) {
        this.context = activity;
        this.initialUrl = webUrl;
        initDialog(this.theme);
        this.webView.loadUrl(initialUrl);
    }

    private PayWebDialog(Context activity, String webUrl, WebPayListener listener, int theme) {
        this.listener = listener;
        this.context = activity;
        this.initialUrl = webUrl;
        initDialog(theme);
        webView.loadUrl(this.initialUrl);
    }

    /**
     * 根据参数显示Dialog头部
     *
     * @param showTitleBar
     */
    private void showTitleBar(boolean showTitleBar) {
        // Only ever makes the header visible; false leaves the layout's own visibility.
        if (showTitleBar) {
            View view = dialog.findViewById(getIdResId("layout_top", context)); // 头部，带有标题和关闭按钮
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set only by onReceivedError to the failing URL, and read by the reload button.
     */
    String currentUrl;

    /**
     * 设置错误界面的显示
     *
     * @param status true显示错误界面，false正常显示网页内容
     */
    private void setErrorPageVisible(boolean status) {
        // Keeps the error panel and the WebView in opposite states, so exactly one is visible.
        noDataView.setVisibility(status ? View.VISIBLE : View.GONE);
        webView.setVisibility(!status ? View.VISIBLE : View.GONE);
        Log.d("shouldShowErrorPage:" + status);
    }

    private void reloadUrl(WebView view, String url) {
        Log.d("reloadUrl:" + url);
        view.loadUrl(url);
    }

    /**
     * 初始化Dialog里面的所有控件
     *
     * @param theme
     */
    private void initDialog(int theme) {
        // The views are looked up only after setContentView. The order of steps is needed because
        // every findViewById below depends on the inflated layout.
        dialog = new Dialog(context, theme);
        // Android requires window features to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
        dialog.setContentView(getLayoutResId("dalvadex_pay_dialog_pay_webview", context)); // 设置布局
        dialog.getWindow().setSoftInputMode(
         WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //隐藏虚拟按键(下面的三个Android键)
        dialog.getWindow().getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                  View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                  View.SYSTEM_UI_FLAG_FULLSCREEN |
                  View.SYSTEM_UI_FLAG_IMMERSIVE
        );

        progressBar = (ProgressBar) this.dialog.findViewById(getIdResId("pb_loading", context));
        noDataView = this.dialog.findViewById(getIdResId("nodata_view", context));
        TextView reloadBtn = noDataView.findViewById(getIdResId("reload_btn", context));

        reloadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null context skips the network check and reloads straight away.
                if (context == null
                        || DHDeviceUtils.isNetConnected(context)) {
                    setErrorPageVisible(false);
                    reloadUrl(webView, currentUrl);
                } else {
                    DHUIHelper.ShowToast(context, "当前状态为无网络状态，请检查网络设置");
                }
            }
        });
        TextView cancelBtn = noDataView.findViewById(getIdResId("close_btn", context));
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        webView = (WebView) this.dialog.findViewById(getIdResId("webview", context));
        configWebView(webView); // 设置webview属性
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                String errorMsg = "errorCode:" + errorCode + ", desc:" + description + ", failingUrl:" + failingUrl;
                // Remembered so that the reload button retries this same URL.
                currentUrl = failingUrl;
                setErrorPageVisible(true);
                Log.d("onReceiveError: " + errorMsg);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                Log.d("onReceiveSSLError: " + error);
                // Cancelling rejects the certificate error, so that page load is aborted.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("dh url:" + url);
                // True stops the WebView from loading the URL. Null URLs and a missing listener
                // always load normally.
                return url != null && listener != null && listener.handleUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.v("onPageStarted --->>> " + url);
                // Also checked here because loads started with loadUrl, such as the first page, do
                // not pass through shouldOverrideUrlLoading. A URL may therefore reach handleUrl
                // in both callbacks.
                if (url != null && listener != null && listener.handleUrl(url)) {
                    view.stopLoading();
                } else {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.v("onPageFinished --->>> " + url);

                // Builds a script that runs as a javascript: URL after each page finishes. It
                // installs window.onerror to forward the error text to CDLAndroid.exec with
                // "jsError", but only when that bridge exists.
                String jsEmbed = "var logcatch = document.createElement(\"script\");";
                {
                    jsEmbed += "window.onerror = function(message, source, lineno, colno, error) {" +
                            "if(window.CDLAndroid != undefined){" +
                            "window.CDLAndroid.exec(\"jsError\",message+source+lineno+colno+error);}" +
                            "};";
                }
                jsEmbed += "document.body.appendChild(logcatch);";
                webView.loadUrl("javascript:" + jsEmbed);

                progressBar.setVisibility(View.GONE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String msg = "onConsoleMessage, msg:" + consoleMessage.message() + ", lineNumber: " + consoleMessage.lineNumber() + ", sourceId: " + consoleMessage.sourceId();
                Log.d(msg);
                return super.onConsoleMessage(consoleMessage);
            }
        });

        //拦截所有按键
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Every key, including Back, is consumed, so the only ways out are the on-screen
                // buttons.
                return true; //拦截
            }
        });
        dialog.findViewById(getIdResId("img_close", context)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // History is cleared even when onCheck goes on to refuse the dismiss.
                clearHistory();
                dismissDialog();
            }
        });
        dialog.findViewById(getIdResId("img_goback", context)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back steps through the WebView history; only on the first page does it try to
                // close.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    clearHistory();
                    dismissDialog();
                }
            }
        });

        // The name must match the object that the injected window.onerror script calls.
        addJsInterface(new ClickUtils(context), "CDLAndroid");
    }

    private void addJsInterface(Object object, String name) {
        if (webView != null) {
            webView.addJavascriptInterface(object, name);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configWebView(WebView view) {
        // Disables the cache, file access and password saving, and removes three interfaces the
        // system may add. It uses the webView field, which initDialog assigns just before passing
        // that same view.
        view.requestFocus();
        view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings settings = view.getSettings();
        settings.setSavePassword(false);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        // set cached policy
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 禁止访问本地文件
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // 移除系统默认注入的JS接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * @return The dialog object for page data
     */
    private Dialog getDialog() {
        return this.dialog;
    }

    // 加载URL，并以请求头带上设备公共参数
    public final void loadWithParams(String mWebUrl) throws Exception {
        this.initialUrl = mWebUrl;
        if (webView == null) {
            throw new Exception("webView is null");
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("from_ch", CacheManager.getString("dh_channelId"));
        headers.put("device_id", DHDeviceUtils.getDeviceMD5(context));
        headers.put("device_brand", DHDeviceUtils.GetBrand());
        headers.put("imei", DHDeviceUtils.GetPhoneIEMI(context) == null ? "" : DHDeviceUtils.GetPhoneIEMI(context));
        headers.put("network_type", DHDeviceUtils.GetNetTypeName(context));
        headers.put("network_operators", DHDeviceUtils.GetPhoneIESI(context));
        headers.put("device_model", DHDeviceUtils.GetPhoneModelName());
        headers.put("system_version", DHDeviceUtils.GetSystemVersionRelsase());
        headers.put("system_type", "android");
        headers.put("session_id", DHDeviceUtils.getStringRandom(32));
        headers.put("shumei_deviceid", CacheManager.getString("shumei_deviceid"));
        headers.put("package_name", context.getPackageName());
        webView.loadUrl(mWebUrl, headers);
    }

    public final void postUrl(String mWebUrl, PostParams postParams) throws Exception {
        if (webView == null) {
            throw new Exception("webView is null");
        }
        // The posted body is built from postParams.getPostData() through EncodingUtils.getBytes
        // with the charset name shown.
        webView.postUrl(mWebUrl, EncodingUtils.getBytes(postParams.getPostData(), "base64"));
    }

    public final void setCloseListener(LoginResultCallback closeListener) {
        this.closeListener = closeListener;
    }

    private void addJsBridge(Object object, String name) {
        if (webView != null) {
            webView.addJavascriptInterface(object, name);
        }
    }

    public final void clearHistory() {
        if (this.webView != null) {
            this.webView.clearHistory();
        } else {
            Log.d("tryClearHistory", "webView is null");
        }
    }

    /**
     * Acts only while the dialog is showing. With a close listener, it dismisses only when onCheck
     * returns true; without one, it always dismisses.
     */
    public final void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            if (closeListener != null && closeListener.onCheck(webView.getUrl())) {
                dialog.dismiss();
            } else if (closeListener == null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Dismisses directly, bypassing onCheck, then destroys the WebView, after which this instance
     * cannot load pages again.
     */
    public final void destroyDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        if (webView != null)
            webView.destroy(); // 释放WebView，避免内存泄漏
    }

    /**
     * Does nothing when the dialog is already showing or has never been built.
     */
    public final void showDialog() {
        if (dialog != null && !dialog.isShowing())
            dialog.show();
    }

    private static final String ID_TYPE = "id";
    private static final String LAYOUT_TYPE = "layout";
    private static final String STYLE_TYPE = "style";
    private static final String DRAWABLE_TYPE = "drawable";
    private static final String STRING_TYPE = "string";

    public static int getIdResId(String name, Context activity) {
        return findResId(name, ID_TYPE, activity);
    }

    public static int getLayoutResId(String name, Context activity) {
        return findResId(name, LAYOUT_TYPE, activity);
    }

    public static int getStyleResId(String name, Context activity) {
        return findResId(name, STYLE_TYPE, activity);
    }

    public static int getDrawableResId(String name, Context activity) {
        return findResId(name, DRAWABLE_TYPE, activity);
    }

    private static int getStringResId(String name, Context activity) {
        return findResId(name, STRING_TYPE, activity);
    }

    /**
     * A name that is not found gives id 0, and Resources.getString then throws
     * Resources.NotFoundException.
     */
    public static String getStringValue(String name, Context activity) {
        int nameId = getStringResId(name, activity);
        Resources rs = activity.getResources();
        return rs.getString(nameId);
    }

    /**
     * Calls getIdentifier up to three times and stops at the first non-zero id. count++ < 3 passes
     * for count 0, 1 and 2. A result of 0 means the resource was not found.
     */
    private static int findResId(final String name, String typeName, Context activity) {
        int id = 0;
        int count = 0;
        while (id == 0 && count++ < 3) {
            id = activity.getResources().getIdentifier(name, typeName, activity.getPackageName());
        }
        return id;
    }
}

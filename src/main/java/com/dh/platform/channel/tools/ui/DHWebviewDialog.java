/*
 * Builds the page dialog from a ShowWebViewBean, then sizes its window once it is shown. build()
 * creates exactly one WebView (the X5 or the system one) and leaves the other field null; the
 * back, forward, refresh, Back key and onStop branches all rely on that. Calls from the page go
 * through one ClickUtils bridge, are moved to the UI thread, and are dispatched by onPageExec.
 */
package com.dh.platform.channel.tools.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.common.util.ClickUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.tools.MessageListener;
import com.dh.platform.channel.tools.ShowWebViewBean;

import org.json.JSONObject;

/**
 * A web page over the game: the system WebView or the X5 one (bean.isUseX5webview), an optional
 * bottom bar (back/forward, refresh, close), in the game's orientation (bean.isLandscape: a
 * landscape page on a portrait screen, or the other way round, takes a 16:9 window). The page's
 * JS object CDLAndroid: exec("result", {"code":..,"msg":..}) reaches the bean's listener as
 * onSuccess(code, msg) and closes the page; exec("close", "") closes it.
 */
public class DHWebviewDialog extends Dialog {

	private final Activity activity;
	private final ShowWebViewBean bean;
	private android.webkit.WebView webView;
	private com.tencent.smtt.sdk.WebView x5WebView;

	private DHWebviewDialog(Activity activity, ShowWebViewBean bean) {
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.activity = activity;
		this.bean = bean;
		// build() runs in the constructor, so the page starts loading before show() is called.
		build();
	}

	public static void show(Activity activity, ShowWebViewBean bean) {
		if (activity == null || activity.isFinishing()) {
			Log.e("DHWebviewDialog: no activity to show " + bean.getUrl());
			return;
		}
		DHWebviewDialog dialog = new DHWebviewDialog(activity, bean);
		dialog.show();
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.MATCH_PARENT;
		boolean screenLandscape = screen.widthPixels > screen.heightPixels;
		if (bean.isLandscape() && !screenLandscape) {
			// A landscape page on a portrait screen keeps the full width and gets a 16:9 height,
			// e.g. widthPixels 1080 gives 1080*9/16 = 607.
			height = screen.widthPixels * 9 / 16;
		} else if (!bean.isLandscape() && screenLandscape) {
			// A portrait page on a landscape screen keeps the full height and gets a 9:16 width,
			// e.g. heightPixels 1080 gives a width of 607.
			width = screen.heightPixels * 9 / 16;
		}
		// When the page and screen orientations match, both sizes stay MATCH_PARENT, which keeps
		// the full-screen window of the theme.
		dialog.getWindow().setLayout(width, height);
	}

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	private void build() {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		// The same bridge is used by whichever WebView gets created below.
		ClickUtils bridge = new ClickUtils(activity, null, new ClickUtils.WebCallback() {
			@Override
			public void onExec(final String action, final String data) {
				// The page calls from its own thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// onPageExec may dismiss the dialog and call the listener, so it must run
						// on the UI thread.
						onPageExec(action, data);
					}
				});
			}
		});
		View page;
		if (bean.isUseX5webview()) {
			x5WebView = new com.tencent.smtt.sdk.WebView(activity);
			x5WebView.getSettings().setJavaScriptEnabled(true);
			x5WebView.getSettings().setDomStorageEnabled(true);
			x5WebView.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient());
			x5WebView.addJavascriptInterface(bridge, "CDLAndroid");
			page = x5WebView;
		} else {
			webView = new android.webkit.WebView(activity);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.setWebViewClient(new WebViewClient());
			webView.addJavascriptInterface(bridge, "CDLAndroid");
			page = webView;
		}
		// A height of 0 with weight 1 makes the page fill whatever height the bottom bar leaves.
		root.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		if (bean.isNeedBottomBar()) {
			LinearLayout bar = new LinearLayout(activity);
			bar.setOrientation(LinearLayout.HORIZONTAL);
			bar.setBackgroundColor(Color.LTGRAY);
			if (bean.isShowBackForwardBtn()) {
				addButton(bar, "后退", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (x5WebView != null && x5WebView.canGoBack()) {
							x5WebView.goBack();
						} else if (webView != null && webView.canGoBack()) {
							webView.goBack();
						}
					}
				});
				addButton(bar, "前进", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (x5WebView != null && x5WebView.canGoForward()) {
							x5WebView.goForward();
						} else if (webView != null && webView.canGoForward()) {
							webView.goForward();
						}
					}
				});
			}
			if (bean.isShowRefreshBtn()) {
				addButton(bar, "刷新", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (x5WebView != null) {
							x5WebView.reload();
						} else {
							// This branch relies on webView being set whenever x5WebView is null.
							webView.reload();
						}
					}
				});
			}
			// The close button is added whenever the bar is shown, whatever the other flags say.
			addButton(bar, "关闭", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		setContentView(root);

		Log.d("web page dialog: " + bean.getUrl() + (x5WebView != null ? " (X5)" : ""));
		if (x5WebView != null) {
			x5WebView.loadUrl(bean.getUrl());
		} else {
			webView.loadUrl(bean.getUrl());
		}
	}

	private void addButton(LinearLayout bar, String text, View.OnClickListener click) {
		TextView button = new TextView(activity);
		button.setText(text);
		button.setTextColor(Color.DKGRAY);
		button.setGravity(Gravity.CENTER);
		button.setPadding(16, 20, 16, 20);
		button.setOnClickListener(click);
		// Buttons have equal weights, so they split the bar's width evenly.
		bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
	}

	/**
	 * For "result", data that is not JSON is logged and an empty object is used instead. For
	 * example, '{"code":0,"msg":"ok"}' gives onSuccess(0, "ok"), and "abc" gives onSuccess(-1,
	 * ""). The dialog is dismissed before the listener is called.
	 */
	private void onPageExec(String action, String data) {
		if ("result".equals(action)) {
			JSONObject result = new JSONObject();
			try {
				result = new JSONObject(data);
			} catch (Exception e) {
				Log.e("web page result: " + data);
			}
			dismiss();
			MessageListener listener = bean.getListener();
			if (listener != null) {
				listener.onSuccess(result.optInt("code", -1), result.optString("msg"));
			}
		} else if ("close".equals(action)) {
			dismiss();
		} else if ("jsError".equals(action)) {
			// Page-reported JS errors go to DHLogger with the page's data wrapped as the log body.
			// Unknown actions are only logged at debug level.
			DHLogger.e("000000::SDK_CLIENT_WEB_JS_ERROR", "401", DHLogJson.Json().log(data).toJson());
		} else {
			Log.d("web page exec " + action + ": " + data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the page's history, and the dialog only closes when there is
		// nothing left to go back to.
		if (x5WebView != null && x5WebView.canGoBack()) {
			x5WebView.goBack();
		} else if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (x5WebView != null) {
			// Dialog.onStop runs on dismiss, so the one WebView that was created is destroyed
			// along with the dialog.
			x5WebView.destroy();
		} else {
			webView.destroy();
		}
	}
}

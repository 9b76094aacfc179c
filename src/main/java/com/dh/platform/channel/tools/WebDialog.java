/*
 * The layout is built in code: a close text at the top end and the web view below it. Page calls
 * arrive through the ClickUtils bridge, are moved to the UI thread, and are dispatched by
 * onPageExec. The answered flag ties the result and dismissal paths together, so the listener
 * hears at most one of onSuccess or onFail. The page starts loading in the constructor, so set the
 * listener right after constructing.
 */
package com.dh.platform.channel.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.common.util.ClickUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;

import org.json.JSONObject;

/**
 * A full-screen web page of the SDK (the account's unregister page) with a close button. The page
 * answers through its JS object CDLAndroid: exec("result", {"code":..,"msg":..}) reaches the
 * listener's onSuccess(code, msg) (the caller then dismisses the dialog), exec("close", "") closes
 * it. Closing it without a result (close button, BACK, "close") is onFail(-1, "用户取消").
 */
public class WebDialog extends Dialog {

	private final Activity activity;
	private final WebView webView;
	private MessageListener listener;
	/**
	 * Set by whichever comes first, a page result or a dismissal. A result after dismissal is
	 * ignored, and a dismissal after a result sends no onFail.
	 */
	private boolean answered;

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	public WebDialog(Activity activity, String url) {
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.activity = activity;

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		TextView close = new TextView(activity);
		close.setText("关闭");
		close.setTextColor(Color.DKGRAY);
		close.setGravity(Gravity.CENTER);
		close.setPadding(24, 16, 24, 16);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		closeParams.gravity = Gravity.END;
		root.addView(close, closeParams);

		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(new ClickUtils(activity, webView, new ClickUtils.WebCallback() {
			@Override
			public void onExec(final String action, final String data) {
				// The page calls from its own thread.
				WebDialog.this.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onPageExec(action, data);
					}
				});
			}
		}), "CDLAndroid");
		// A height of 0 with weight 1 makes the web view fill all the space below the close
		// button.
		root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);

		// Every way of closing ends here, including dismiss calls made by the caller after
		// onSuccess; the flag keeps those from also sending onFail.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!answered) {
					answered = true;
					if (listener != null) {
						listener.onFail(-1, "用户取消");
					}
				}
			}
		});
		Log.d("web dialog: " + url);
		webView.loadUrl(url);
	}

	public void setMessageListener(MessageListener listener) {
		this.listener = listener;
	}

	private void onPageExec(String action, String data) {
		if ("result".equals(action)) {
			if (answered) {
				return;
			}
			answered = true;
			JSONObject result = new JSONObject();
			// When data is not a JSON object, result stays empty. For example, data "x" gives
			// onSuccess(-1, ""), because optString defaults to "".
			try {
				result = new JSONObject(data);
			} catch (Exception e) {
				Log.e("web dialog result: " + data);
			}
			if (listener != null) {
				listener.onSuccess(result.optInt("code", -1), result.optString("msg"));
			} else {
				// With no listener, nobody would dismiss after a result, so the dialog closes
				// itself. answered is already true, so no onFail follows.
				dismiss();
			}
		} else if ("close".equals(action)) {
			dismiss();
		} else if ("jsError".equals(action)) {
			// Script errors of the page go only to the SDK log, never to the listener.
			DHLogger.e("000000::SDK_CLIENT_WEB_JS_ERROR", "401", DHLogJson.Json().log(data).toJson());
		} else {
			Log.d("web dialog exec " + action + ": " + data);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The web view is destroyed here, so this dialog instance should not be shown again after
		// it stops.
		webView.destroy();
	}

	@Override
	public void onBackPressed() {
		// BACK first walks back through the page history. Only on the first page does it close the
		// dialog, which reaches onFail(-1) through the dismiss listener if no result came yet.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}

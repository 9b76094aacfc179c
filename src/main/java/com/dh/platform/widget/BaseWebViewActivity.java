package com.dh.platform.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvadex.common.util.ClickUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;

/**
 * A full-screen web page of the SDK: it loads the address in the intent extra dh_web_url.
 * BACK goes back in the page's history first. The page's calls to its JS object arrive at
 * webCallback.
 */
public class BaseWebViewActivity extends Activity {

	public static final String EXTRA_URL = "dh_web_url";

	protected WebView mWebView;

	/** What the page's JS object reports: JS errors go to the SDK log. */
	protected ClickUtils.WebCallback webCallback = new ClickUtils.WebCallback() {
		@Override
		public void onExec(String action, String data) {
			if ("jsError".equals(action)) {
				DHLogger.e("000000::SDK_CLIENT_WEB_JS_ERROR", "401", DHLogJson.Json().log(data).toJson());
			} else {
				Log.d("web page exec " + action + ": " + data);
			}
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);
		String url = getIntent().getStringExtra(EXTRA_URL);
		Log.d("web page: " + url);
		mWebView.loadUrl(url);
	}

	@SuppressLint("JavascriptInterface")
	protected void addJavascriptInterface(Object bridge, String name) {
		mWebView.addJavascriptInterface(bridge, name);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		super.onDestroy();
	}
}

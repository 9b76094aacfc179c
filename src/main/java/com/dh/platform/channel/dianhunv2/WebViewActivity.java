package com.dh.platform.channel.dianhunv2;

import android.os.Bundle;

import com.dh.platform.WebJsBridge;
import com.dh.platform.widget.BaseWebViewActivity;

public class WebViewActivity extends BaseWebViewActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Exposes WebJsBridge to page scripts under the name CDLAndroid, after the base class has
		// created mWebView.
		addJavascriptInterface(new WebJsBridge(WebViewActivity.this,mWebView,webCallback),"CDLAndroid");
	}
}

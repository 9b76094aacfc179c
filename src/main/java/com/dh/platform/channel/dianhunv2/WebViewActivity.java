package com.dh.platform.channel.dianhunv2;

import android.os.Bundle;

import com.dalvadex.common.util.ClickUtils;
import com.dh.platform.widget.BaseWebViewActivity;

public class WebViewActivity extends BaseWebViewActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Exposes the bridge to page scripts under the name CDLAndroid, after the base class has
		// created mWebView.
		addJavascriptInterface(new ClickUtils(WebViewActivity.this,mWebView,webCallback),"CDLAndroid");
	}
}

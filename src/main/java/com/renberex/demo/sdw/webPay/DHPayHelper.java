/*
 * Hands out one shared IDHJS bridge: null arguments throw, and under a lock the cached DHJS is
 * reused while the same WebView is passed and is replaced when the WebView changes. On reuse, the
 * activity and id passed in are ignored.
 */
package com.renberex.demo.sdw.webPay;

import android.app.Activity;

import com.tencent.smtt.sdk.WebView;

/**
 * 支付相关
 */
public class DHPayHelper {

	public static final String JS_NAME = "CDLAndroid";
	public static final float VERSION = 1.0f ;

	private static final Object lock = new Object();
	private static IDHJS instance;
	private static WebView instanceWebView;

	public static IDHJS getInstance(Activity context, WebView webview,String activityId) {
		if(context == null || webview == null) {
			throw new RuntimeException("js load failed, no activity or webview loaded");
		}

		synchronized (lock) {
			if(null == instance || instanceWebView != webview) {
				instance = new DHJS(context,webview,activityId);
				instanceWebView = webview;
			}
			return instance;
		}
	}
}

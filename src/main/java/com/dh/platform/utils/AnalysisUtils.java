package com.dh.platform.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.dh.DALVADEXHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistics of the account SDK's screens: each track call sends one event through
 * DALVADEXHelper's analysis. An instance carries the page, the button and an extra value
 * (for example the guest id) that go with the event.
 */
public final class AnalysisUtils {

	/** A page was shown: page, extra. */
	private static final String EVENT_PAGE = "sdk_page_view";
	/** A button was tapped: page, button, extra. */
	private static final String EVENT_BUTTON = "sdk_button_click";
	/** A login was started: login_type ("" for a login with a saved token). */
	private static final String EVENT_LOGIN = "sdk_login";

	private final String page;
	private final String button;
	private final String extra;

	private AnalysisUtils(String page, String button, String extra) {
		this.page = page == null ? "" : page;
		this.button = button == null ? "" : button;
		this.extra = extra == null ? "" : extra;
	}

	public static AnalysisUtils getInstance() {
		return new AnalysisUtils("", "", "");
	}

	public static AnalysisUtils getInstance(String page, String extra) {
		return new AnalysisUtils(page, "", extra);
	}

	public static AnalysisUtils getInstance(String page, String button, String extra) {
		return new AnalysisUtils(page, button, extra);
	}

	public void trackPage(Activity activity) {
		Map<String, Object> properties = base();
		send(activity, EVENT_PAGE, properties);
	}

	public void trackButton(Activity activity) {
		Map<String, Object> properties = base();
		properties.put("button", button);
		send(activity, EVENT_BUTTON, properties);
	}

	/** A login with a saved token (history or automatic login). */
	public void trackLogin(Activity activity) {
		trackLogin(activity, "");
	}

	/** A login through one way: "account", "phone", "guest", "wechat", "qq", "taptap", "flashlogin". */
	public void trackLogin(Activity activity, String loginType) {
		Map<String, Object> properties = base();
		properties.put("login_type", loginType == null ? "" : loginType);
		send(activity, EVENT_LOGIN, properties);
	}

	/** The outcome of a code request or check: the event is codeEvent, result 0 success, 1 failure. */
	public void trackCode(Activity activity, String codeEvent, int result, String msg) {
		Map<String, Object> properties = base();
		properties.put("result", result);
		properties.put("msg", msg == null ? "" : msg);
		send(activity, codeEvent, properties);
	}

	/** The outcome of a start-up step: the event is initEvent, result 0 success, 1 failure. */
	public void trackInit(Activity activity, String initEvent, int result, String msg) {
		Map<String, Object> properties = base();
		properties.put("result", result);
		properties.put("msg", msg == null ? "" : msg);
		send(activity, initEvent, properties);
	}

	private Map<String, Object> base() {
		Map<String, Object> properties = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(page)) {
			properties.put("page", page);
		}
		if (!TextUtils.isEmpty(extra)) {
			properties.put("extra", extra);
		}
		return properties;
	}

	private static void send(Activity activity, String event, Map<String, Object> properties) {
		if (TextUtils.isEmpty(event)) {
			return;
		}
		DALVADEXHelper.getInstance().getAnalysis().trackEvent(activity, event, properties);
	}
}

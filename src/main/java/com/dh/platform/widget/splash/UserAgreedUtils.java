package com.dh.platform.widget.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalvadex.login.ui.protocol.ProtocolWebActivity;
import com.dh.logsdk.log.Log;
import com.dh.server.DHUrl;

/**
 * The agreements the user accepts: 0 the user agreement (config key dh_user_server), 1 the privacy
 * policy (dh_user_private), 2 the children's privacy guide (dh_child_private). Each address comes
 * from the config; an agreement is shown as its web page.
 */
public final class UserAgreedUtils {

	private static final String[] KEYS = {"dh_user_server", "dh_user_private", "dh_child_private"};
	private static final String[] NAMES = {"用户协议", "隐私政策", "儿童隐私保护指引"};

	private final Context context;

	private UserAgreedUtils(Context context) {
		this.context = context;
	}

	public static UserAgreedUtils getInstance(Context context) {
		return new UserAgreedUtils(context);
	}

	/**
	 * Opens the page of the agreement at index. False (nothing shown) for an unknown index or an
	 * agreement without an address.
	 */
	public boolean showLinkDialogByIndex(int index) {
		if (index < 0 || index >= KEYS.length) {
			Log.e("no agreement at index " + index);
			return false;
		}
		String url = getUrl(index);
		if (TextUtils.isEmpty(url)) {
			Log.e("no address configured for " + KEYS[index]);
			return false;
		}
		if (context instanceof Activity) {
			ProtocolWebActivity.jumpToProtocol(context, NAMES[index], url);
		} else {
			// Outside an activity the page needs a task of its own.
			Intent intent = new Intent(context, ProtocolWebActivity.class);
			intent.putExtra("title", NAMES[index]);
			intent.putExtra("url", url);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		return true;
	}

	/**
	 * Opens the page of the agreement with that config key (dh_user_server, dh_user_private,
	 * dh_child_private). False (nothing shown) for any other key or an agreement without an address.
	 */
	public boolean showLinkDialogByKey(String key) {
		for (int i = 0; i < KEYS.length; i++) {
			if (KEYS[i].equals(key)) {
				return showLinkDialogByIndex(i);
			}
		}
		Log.e("unknown agreement key: " + key);
		return false;
	}

	/**
	 * The agreement at index as an HTML link, &lt;a href="address"&gt;《name》&lt;/a&gt;; only 《name》
	 * when it has no address, "" for an unknown index.
	 */
	public String getLinkSpanHtmlByIndex(int index) {
		if (index < 0 || index >= KEYS.length) {
			return "";
		}
		String url = getUrl(index);
		if (TextUtils.isEmpty(url)) {
			return "《" + NAMES[index] + "》";
		}
		return "<a href=\"" + TextUtils.htmlEncode(url) + "\">《" + NAMES[index] + "》</a>";
	}

	private String getUrl(int index) {
		return DHUrl.queryUrl(context, KEYS[index], "");
	}
}

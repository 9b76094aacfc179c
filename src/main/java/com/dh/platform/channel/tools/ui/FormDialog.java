/*
 * Builds the whole form in code in onCreateView, while subclasses supply the title, the field
 * setup, the submit handling and the cancel text. Submit hands both trimmed field texts to
 * submit(). Close dismisses the dialog first and then reports the cancel. postForUser is a shared
 * POST helper that adds the app id and the signed-in user's account id and token.
 */
package com.dh.platform.channel.tools.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.common.base.BaseDialogFragment;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.channel.tools.MessageListener;
import com.dh.platform.utils.PlatformLoader;
import com.dh.server.DHUrl;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A tools dialog with a title, an optional tips line (argument "tips"), two fields and submit /
 * close; closing answers the message listener onFail(-2, cancelMessage()).
 */
public abstract class FormDialog extends BaseDialogFragment {

	/**
	 * It may be null, and every use in this class checks for that.
	 */
	protected MessageListener messageListener;

	/**
	 * The tips are kept in the fragment arguments, so they survive when the fragment is recreated.
	 */
	static <T extends FormDialog> T withTips(T dialog, String tips) {
		Bundle args = new Bundle();
		args.putString("tips", tips);
		dialog.setArguments(args);
		return dialog;
	}

	public void setMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}

	abstract String title();

	/** Hints and input types of the two fields. */
	abstract void configure(EditText first, EditText second);

	abstract void submit(String first, String second);

	abstract String cancelMessage();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Since neither Back nor a touch outside can dismiss the form, the close button is the
		// only way it ends with a cancel reported.
		getDialog().setCanceledOnTouchOutside(false);
		setCancelable(false);
		LinearLayout root = new LinearLayout(mActivity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(32, 24, 32, 24);
		TextView title = new TextView(mActivity);
		title.setText(title());
		title.setGravity(Gravity.CENTER);
		title.setTextSize(18);
		root.addView(title);
		// Missing arguments or an empty tips string add no tips line.
		String tips = getArguments() != null ? getArguments().getString("tips") : null;
		if (!TextUtils.isEmpty(tips)) {
			TextView tipsView = new TextView(mActivity);
			tipsView.setText(tips);
			root.addView(tipsView);
		}
		final EditText first = new EditText(mActivity);
		final EditText second = new EditText(mActivity);
		// Subclasses set hints and input types here, before the fields are added to the layout.
		configure(first, second);
		root.addView(first);
		root.addView(second);
		LinearLayout buttons = new LinearLayout(mActivity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button submit = new Button(mActivity);
		submit.setText("提交");
		buttons.addView(submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		Button close = new Button(mActivity);
		close.setText("关闭");
		buttons.addView(close, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons);

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(first.getText().toString().trim(), second.getText().toString().trim());
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
				if (messageListener != null) {
					messageListener.onFail(-2, cancelMessage());
				}
			}
		});
		return root;
	}

	/** POSTs params to loginHost + path for the signed-in user (appid, accountid, token added). */
	public static void postForUser(Activity activity, String path, Map<String, String> params, DHHttpCallBack<String> callBack) {
		// If the stored login result is not JSON, login is null and an empty account id and token
		// are sent.
		JSONObject login = DHJsonUtils.fromJson(PlatformLoader.getLoginResult(activity));
		// A copy is made so the caller's map is left untouched, and appid, accountid and token
		// overwrite any same keys in params.
		Map<String, String> all = new HashMap<String, String>(params);
		all.put("appid", CacheManager.getString("dh_appId"));
		all.put("accountid", login == null ? "" : login.optString("accountid"));
		all.put("token", login == null ? "" : login.optString("token"));
		// The URL is the configured loginHost followed by path, e.g. "/api/User/BindEmail".
		DHHttpUtils.post(activity, DHUrl.queryUrl(activity, "loginHost", "") + path, all, callBack);
	}
}

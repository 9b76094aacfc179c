package com.dh.platform.channel.tools.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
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
import com.dh.framework.utils.DHUIHelper;
import com.dh.platform.channel.tools.MessageListener;
import com.dh.platform.utils.PlatformLoader;
import com.dh.server.DHUrl;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds an email (and a nickname) to the signed-in user (server loginHost, /api/User/BindEmail).
 * postEmail answers onSuccess(1, info) when bound, onSuccess(0, the server's reason) when refused,
 * onFail(-1, reason) when the server cannot be reached. The dialog asks for the email and nickname
 * and posts them; closing it is onFail(-2, "用户取消").
 */
public class EmailBandDialog extends BaseDialogFragment {

	private MessageListener messageListener;

	public EmailBandDialog() {
	}

	/** tips: a line shown above the fields ("" for none). */
	public static EmailBandDialog newInstance(String tips) {
		Bundle args = new Bundle();
		args.putString("tips", tips);
		EmailBandDialog dialog = new EmailBandDialog();
		dialog.setArguments(args);
		return dialog;
	}

	/** The activity postEmail runs on when the dialog is not shown. */
	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setCanceledOnTouchOutside(false);
		setCancelable(false);
		LinearLayout root = new LinearLayout(mActivity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(32, 24, 32, 24);
		TextView title = new TextView(mActivity);
		title.setText("绑定邮箱");
		title.setGravity(Gravity.CENTER);
		title.setTextSize(18);
		root.addView(title);
		String tips = getArguments() != null ? getArguments().getString("tips") : null;
		if (!TextUtils.isEmpty(tips)) {
			TextView tipsView = new TextView(mActivity);
			tipsView.setText(tips);
			root.addView(tipsView);
		}
		final EditText email = new EditText(mActivity);
		email.setHint("请输入邮箱");
		email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		root.addView(email);
		final EditText nickname = new EditText(mActivity);
		nickname.setHint("昵称（选填）");
		root.addView(nickname);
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
				String address = email.getText().toString().trim();
				if (TextUtils.isEmpty(address)) {
					DHUIHelper.ShowToast(mActivity, "请输入邮箱");
					return;
				}
				postEmail(address, nickname.getText().toString().trim(), messageListener);
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
				if (messageListener != null) {
					messageListener.onFail(-2, "用户取消");
				}
			}
		});
		return root;
	}

	public void postEmail(String email, String nickname, final MessageListener listener) {
		JSONObject login = DHJsonUtils.fromJson(PlatformLoader.getLoginResult(mActivity));
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", CacheManager.getString("dh_appId"));
		params.put("accountid", login == null ? "" : login.optString("accountid"));
		params.put("token", login == null ? "" : login.optString("token"));
		params.put("email", email);
		params.put("nickname", nickname);
		String url = DHUrl.queryUrl(mActivity, "loginHost", "") + "/api/User/BindEmail";
		DHHttpUtils.post(mActivity, url, params, new DHHttpCallBack<String>(mActivity) {
			@Override
			public void onSuccess(String body) {
				super.onSuccess(body);
				JSONObject answer = DHJsonUtils.fromJson(body);
				if (listener == null) {
					return;
				}
				if (answer == null) {
					listener.onFail(-1, "返回数据异常");
				} else if (answer.optInt("resultCode") == 10000) {
					listener.onSuccess(1, answer.optString("resultInfo"));
				} else {
					if (isAdded()) {
						DHUIHelper.ShowToast(mActivity, answer.optString("resultInfo"));
					}
					listener.onSuccess(0, answer.optString("resultInfo"));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (listener != null) {
					listener.onFail(-1, "网络异常：" + strMsg);
				}
			}
		});
	}
}

package com.dh.platform.channel.tools.ui;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.platform.channel.tools.MessageListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds an email (and a nickname) to the signed-in user (server loginHost, /api/User/BindEmail).
 * postEmail answers onSuccess(1, info) when bound, onSuccess(0, the server's reason) when refused,
 * onFail(-1, reason) when the server cannot be reached. The dialog asks for the email and nickname
 * and posts them; closing it is onFail(-2, "用户取消").
 */
public class EmailBandDialog extends FormDialog {

	public EmailBandDialog() {
	}

	/** tips: a line shown above the fields ("" for none). */
	public static EmailBandDialog newInstance(String tips) {
		return withTips(new EmailBandDialog(), tips);
	}

	/** The activity postEmail runs on when the dialog is not shown. */
	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	@Override
	String title() {
		return "绑定邮箱";
	}

	@Override
	void configure(EditText email, EditText nickname) {
		email.setHint("请输入邮箱");
		email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		nickname.setHint("昵称（选填）");
	}

	@Override
	void submit(String email, String nickname) {
		if (TextUtils.isEmpty(email)) {
			DHUIHelper.ShowToast(mActivity, "请输入邮箱");
			return;
		}
		postEmail(email, nickname, messageListener);
	}

	@Override
	String cancelMessage() {
		return "用户取消";
	}

	public void postEmail(String email, String nickname, final MessageListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("nickname", nickname);
		postForUser(mActivity, "/api/User/BindEmail", params, new DHHttpCallBack<String>(mActivity) {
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

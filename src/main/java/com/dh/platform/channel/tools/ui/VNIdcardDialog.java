package com.dh.platform.channel.tools.ui;

import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHUIHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Real-name check outside China: the user's name and 12-digit citizen id go to the server
 * (loginHost, /api/User/RealNameVN) for the signed-in user. Answers: onSuccess(1, info) when
 * verified; onFail(-1, reason) when the server cannot be reached; onFail(-2, "取消验证") when the
 * dialog is closed. A refusal (a wrong id) shows the server's reason and keeps the dialog open.
 */
public class VNIdcardDialog extends FormDialog {

	public VNIdcardDialog() {
	}

	/** tips: a line shown above the fields ("" for none). */
	public static VNIdcardDialog newInstance(String tips) {
		return withTips(new VNIdcardDialog(), tips);
	}

	@Override
	String title() {
		return "实名认证";
	}

	@Override
	void configure(EditText name, EditText idcard) {
		name.setHint("请输入姓名");
		idcard.setHint("请输入证件号码");
		idcard.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	@Override
	String cancelMessage() {
		return "取消验证";
	}

	@Override
	void submit(String acName, String acCard) {
		if (TextUtils.isEmpty(acName) || TextUtils.isEmpty(acCard)) {
			DHUIHelper.ShowToast(mActivity, "请输入姓名和证件号码");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", acName);
		params.put("idcard", acCard);
		postForUser(mActivity, "/api/User/RealNameVN", params, new DHHttpCallBack<String>(mActivity) {
			@Override
			public void onSuccess(String body) {
				super.onSuccess(body);
				JSONObject answer = DHJsonUtils.fromJson(body);
				if (answer == null) {
					if (messageListener != null) {
						messageListener.onFail(-1, "返回数据异常");
					}
				} else if (answer.optInt("resultCode") == 10000) {
					if (messageListener != null) {
						messageListener.onSuccess(1, answer.optString("resultInfo"));
					}
				} else {
					DHUIHelper.ShowToast(mActivity, answer.optString("resultInfo"));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (messageListener != null) {
					messageListener.onFail(-1, "网络异常：" + strMsg);
				}
			}
		});
	}
}

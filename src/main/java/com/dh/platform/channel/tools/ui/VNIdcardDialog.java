package com.dh.platform.channel.tools.ui;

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
 * Real-name check outside China: the user's name and 12-digit citizen id go to the server
 * (loginHost, /api/User/RealNameVN) for the signed-in user. Answers: onSuccess(1, info) when
 * verified; onFail(-1, reason) when the server cannot be reached; onFail(-2, "取消验证") when the
 * dialog is closed. A refusal (a wrong id) shows the server's reason and keeps the dialog open.
 */
public class VNIdcardDialog extends BaseDialogFragment {

	private MessageListener messageListener;

	public VNIdcardDialog() {
	}

	/** tips: a line shown above the fields ("" for none). */
	public static VNIdcardDialog newInstance(String tips) {
		Bundle args = new Bundle();
		args.putString("tips", tips);
		VNIdcardDialog dialog = new VNIdcardDialog();
		dialog.setArguments(args);
		return dialog;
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
		title.setText("实名认证");
		title.setGravity(Gravity.CENTER);
		title.setTextSize(18);
		root.addView(title);
		String tips = getArguments() != null ? getArguments().getString("tips") : null;
		if (!TextUtils.isEmpty(tips)) {
			TextView tipsView = new TextView(mActivity);
			tipsView.setText(tips);
			root.addView(tipsView);
		}
		final EditText name = new EditText(mActivity);
		name.setHint("请输入姓名");
		root.addView(name);
		final EditText idcard = new EditText(mActivity);
		idcard.setHint("请输入证件号码");
		idcard.setInputType(InputType.TYPE_CLASS_NUMBER);
		root.addView(idcard);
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
				String acName = name.getText().toString().trim();
				String acCard = idcard.getText().toString().trim();
				if (TextUtils.isEmpty(acName) || TextUtils.isEmpty(acCard)) {
					DHUIHelper.ShowToast(mActivity, "请输入姓名和证件号码");
					return;
				}
				submit(acName, acCard);
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
				if (messageListener != null) {
					messageListener.onFail(-2, "取消验证");
				}
			}
		});
		return root;
	}

	private void submit(String acName, String acCard) {
		JSONObject login = DHJsonUtils.fromJson(PlatformLoader.getLoginResult(mActivity));
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", CacheManager.getString("dh_appId"));
		params.put("accountid", login == null ? "" : login.optString("accountid"));
		params.put("token", login == null ? "" : login.optString("token"));
		params.put("name", acName);
		params.put("idcard", acCard);
		String url = DHUrl.queryUrl(mActivity, "loginHost", "") + "/api/User/RealNameVN";
		DHHttpUtils.post(mActivity, url, params, new DHHttpCallBack<String>(mActivity) {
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

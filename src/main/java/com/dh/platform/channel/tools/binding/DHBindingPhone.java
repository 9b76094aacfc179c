/*
 * The send, query and bind calls each make one server request through request. That request turns
 * the body, or a network failure, into an Answer. answerTo then maps resultCode 10000 to result 0
 * and anything else to 1. delegate instead builds its own dialog in code and calls request from
 * its buttons. Every path ends in answer, which adds event_key and msg to the server's datum
 * before calling back.
 */
package com.dh.platform.channel.tools.binding;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.tools.ui.FormDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds a phone to the signed-in user with an SMS code (server loginHost, /api/User/BindPhone).
 * Every answer is (REQ_BIND_PHONE, 0|1, {"event_key", "msg", ...}):
 * send {"mobile"} sends the code; bind {"mobile", "code"} binds (+ "mobile" masked); query gives
 * "isBind" and the masked "mobile"; delegate shows the SDK's own binding dialog and answers when
 * the phone is bound or the dialog is closed.
 */
public final class DHBindingPhone {

	/**
	 * The request code of every answer this class sends, whatever the action.
	 */
	public static final int REQ_BIND_PHONE = 33;

	private DHBindingPhone() {
	}

	/** The server's answer: its resultCode, resultInfo and datum (an object, or null). */
	private interface Answer {
		void onAnswer(int resultCode, String resultInfo, JSONObject datum);
	}

	public static void send(Activity activity, JSONObject obj, IDHSDKCallback callback) {
		// obj must not be null. A missing "mobile" is sent as "", because optString defaults to
		// that.
		request(activity, "send", obj.optString("mobile"), "", answerTo("send", callback));
	}

	public static void query(Activity activity, JSONObject obj, IDHSDKCallback callback) {
		// obj is not read: the action alone identifies the query, and mobile and code go out
		// empty.
		request(activity, "query", "", "", answerTo("query", callback));
	}

	public static void bind(Activity activity, JSONObject obj, IDHSDKCallback callback) {
		request(activity, "bind", obj.optString("mobile"), obj.optString("code"), answerTo("bind", callback));
	}

	/**
	 * The dialog is not cancelable, so BACK and outside taps do not close it. The only exits are a
	 * successful bind and the close button, and both answer with event_key "delegate".
	 */
	public static void delegate(final Activity activity, JSONObject obj, final IDHSDKCallback callback) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(32, 24, 32, 24);
		TextView title = new TextView(activity);
		title.setText("绑定手机");
		title.setGravity(Gravity.CENTER);
		title.setTextSize(18);
		root.addView(title);
		final EditText mobile = new EditText(activity);
		mobile.setHint("请输入手机号");
		mobile.setInputType(InputType.TYPE_CLASS_PHONE);
		// Prefills the number from obj; the user can still edit it before sending.
		mobile.setText(obj.optString("mobile"));
		root.addView(mobile);
		final EditText code = new EditText(activity);
		code.setHint("请输入验证码");
		code.setInputType(InputType.TYPE_CLASS_NUMBER);
		root.addView(code);
		LinearLayout buttons = new LinearLayout(activity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button sendButton = addButton(buttons, "获取验证码");
		Button bindButton = addButton(buttons, "绑定");
		Button closeButton = addButton(buttons, "关闭");
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setContentView(root);
		dialog.setCancelable(false);

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sending a code only shows the server's text as a toast; the callback is not
				// told.
				request(activity, "send", mobile.getText().toString().trim(), "", new Answer() {
					@Override
					public void onAnswer(int resultCode, String resultInfo, JSONObject datum) {
						DHUIHelper.ShowToast(activity, resultInfo);
					}
				});
			}
		});
		bindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				request(activity, "bind", mobile.getText().toString().trim(), code.getText().toString().trim(), new Answer() {
					@Override
					public void onAnswer(int resultCode, String resultInfo, JSONObject datum) {
						DHUIHelper.ShowToast(activity, resultInfo);
						// Only resultCode 10000 closes the dialog and answers. Any other result,
						// including -1 from a network failure, only shows a toast and keeps the
						// dialog open for another try.
						if (resultCode == 10000) {
							dialog.dismiss();
							answer(callback, "delegate", 0, resultInfo, datum);
						}
					}
				});
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				answer(callback, "delegate", 1, "用户取消", null);
			}
		});
		dialog.show();
	}

	private static Button addButton(LinearLayout bar, String text) {
		Button button = new Button(bar.getContext());
		button.setText(text);
		// A width of 0 with weight 1 splits the bar evenly among the three buttons.
		bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return button;
	}

	private static Answer answerTo(final String eventKey, final IDHSDKCallback callback) {
		return new Answer() {
			@Override
			public void onAnswer(int resultCode, String resultInfo, JSONObject datum) {
				// For example, 10000 becomes 0, while a server error code or the -1 from request
				// becomes 1.
				answer(callback, eventKey, resultCode == 10000 ? 0 : 1, resultInfo, datum);
			}
		};
	}

	/** (REQ_BIND_PHONE, code, {"event_key", "msg", and the datum's fields}). */
	private static void answer(IDHSDKCallback callback, String eventKey, int code, String msg, JSONObject datum) {
		// The server's datum object itself is extended, and event_key and msg overwrite fields of
		// the same name. For example, a query datum {"isBind":1} goes out as
		// {"isBind":1,"event_key":"query","msg":...}.
		JSONObject data = datum != null ? datum : new JSONObject();
		try {
			data.put("event_key", eventKey);
			data.put("msg", msg);
		} catch (JSONException e) {
			Log.e("bind phone answer: " + e);
		}
		if (callback != null) {
			callback.onDALVADEXResult(REQ_BIND_PHONE, code, data.toString());
		}
	}

	/** POSTs the action for the signed-in user (from the recorded login); network failures answer -1. */
	private static void request(Activity activity, String action, String mobile, String code, final Answer answer) {
		// All three fields are always posted, with "" for any that the action does not use.
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", action);
		params.put("mobile", mobile);
		params.put("code", code);
		FormDialog.postForUser(activity, "/api/User/BindPhone", params, new DHHttpCallBack<String>(activity) {
			@Override
			public void onSuccess(String body) {
				super.onSuccess(body);
				JSONObject result = DHJsonUtils.fromJson(body);
				if (result == null) {
					// An unparsable body is treated like a network failure (-1), which answerTo
					// reports as 1.
					answer.onAnswer(-1, "返回数据异常", null);
				} else {
					// A body without resultCode reads as 0, which is not 10000, so it counts as a
					// failure.
					answer.onAnswer(result.optInt("resultCode"), result.optString("resultInfo"), result.optJSONObject("datum"));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				answer.onAnswer(-1, "网络异常：" + strMsg, null);
			}
		});
	}
}

/*
 * Polls a payment endpoint for one order's paid status on the activity's main looper. start queues
 * the first MSG_POLL, and each reply queues the next one after delayMillis unless the order is
 * paid, stopped or paused, up to maxAttempts polls in all. A paid result runs successCallback on
 * the UI thread. check sends a one-off MSG_CHECK whose Runnable runs after its reply.
 */
package com.dh.common.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.exception.DHException;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.logsdk.log.Log;
import com.dh.server.DHUrl;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PayChecker extends Handler {

	final static int MSG_POLL = 0;
	final static int MSG_CHECK = 1;
	final static long DEFAULT_DELAY = 2000;

	final Activity mActivity;
	final Runnable successCallback;
	/**
	 * These are the shared query parameters: the constructor adds op and gameid and start adds
	 * token and orderid, so every request posts this same map.
	 */
	final ConcurrentHashMap<String, String> requestParams;

	volatile String orderUrl;
	volatile boolean paid;
	volatile boolean running;
	volatile boolean stopped;
	volatile boolean paused;

	volatile int attempts;
	volatile int maxAttempts = 1696674719;
	volatile long delayMillis = DEFAULT_DELAY;

	public PayChecker(Activity activity, Runnable successCallback) {
		this(activity, successCallback, new ConcurrentHashMap<String, String>());
	}

	public PayChecker(Activity activity, Runnable successCallback,
			ConcurrentHashMap<String, String> requestParams) {
		// Binding to the main looper makes handleMessage run on the main thread whichever thread
		// calls start or check.
		super(activity.getMainLooper());
		this.requestParams = requestParams;
		this.requestParams.put("op", "queryorderstatusbyorder");
		this.requestParams.put("gameid", CacheManager.getString("dh_appId"));
		this.mActivity = activity;
		this.successCallback = successCallback;
	}

	public void stop() {
		running = false;
		// running is cleared on every call, but pending polls are removed only on the first call,
		// and a queued MSG_CHECK is not removed at all.
		if (stopped) {
			return;
		}
		stopped = true;
		removeMessages(MSG_POLL);
		Log.d("PayChecker close");
	}

	public void configure(String callLimit, String delay) {
		try {
			// Example: configure("5", "3000") polls every 3000 ms up to 5 times. Negative values
			// clamp to 0, and a bad callLimit keeps the new delay but leaves the old limit in
			// place.
			delayMillis = Math.max(0, Long.parseLong(delay));
			maxAttempts = Math.max(0, Integer.parseInt(callLimit));
		} catch (Throwable t) {
			new DHException(t).log();
		}
	}

	public void start(String token, String orderId) {
		attempts = 0;
		running = true;
		paid = false;
		stopped = false;
		paused = false;
		requestParams.put("token", token);
		requestParams.put("orderid", orderId);
		Log.d("PayChecker start: " + maxAttempts + " "
				+ delayMillis + " " + requestParams.get("orderid"));
		removeMessages(MSG_POLL);
		sendEmptyMessageDelayed(MSG_POLL, delayMillis);
	}

	public void check(Runnable callable) {
		Log.d("PayChecker check: " + requestParams.get("orderid"));
		// A check replaces any pending poll and its reply does not queue another, so polling stays
		// idle afterwards until start, or an onPause and onStart pair, posts a new poll.
		removeMessages(MSG_POLL);
		sendMessage(obtainMessage(MSG_CHECK, callable));
	}

	public void onPause() {
		paused = true;
		if (running) {
			removeMessages(MSG_POLL);
			Log.d("PayChecker onPause");
		}
	}

	public void onStart() {
		// Resumes only after onPause, so an onStart call without a prior pause does nothing.
		if (!paused) {
			return;
		}
		paused = false;
		if (running) {
			Log.d("PayChecker onStart");
			sendEmptyMessageDelayed(MSG_POLL, delayMillis);
		}
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isPaid() {
		return paid;
	}

	public boolean isStopped() {
		return stopped;
	}

	public boolean isPaused() {
		return paused;
	}

	// 轮询或主动查询订单支付状态
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_POLL:
			// With maxAttempts 5, the sixth poll returns here without sending a request, which
			// ends the loop.
			if (paid || stopped || paused
					|| maxAttempts <= attempts) {
				return;
			}
			synchronized (this) {
				attempts++;
			}
			break;
		case MSG_CHECK:
			break;
		default:
			return;
		}
		final int flag = msg.what;
		final Object caller = msg.obj;
		try {
			// If payHost cannot be resolved, no request is sent, so neither a retry nor the
			// check's Runnable follows.
			if(TextUtils.isEmpty(orderUrl)) {
			    final String host = DHUrl.queryUrl(mActivity, "payHost", null);
			    Log.d("PayChecker host: " + host);
                if (TextUtils.isEmpty(host)) {
                    return;
                }
                orderUrl = host + "/app_pay/OverseaPayAction.ashx";
            }
			DHHttpUtils.post(mActivity, orderUrl, requestParams,
					new DHHttpCallBack<String>() {

						@Override
						public void onSuccess(String content) {
							Log.d("PayChecker onSuccess: " + content);
							try {
								try {
									if (TextUtils.isEmpty(content)) {
										return;
									}
									JSONObject json = new JSONObject(content);

									// Only result 1 together with ispay "1" marks the order paid;
									// any other reply leaves paid false and lets polling continue.
									switch (json.optInt("result")) {
									case 1: {
										switch (json.optString("ispay")) {
										case "1":
											paid = true;
											running = false;
											break;
										}
										break;
									}
									}
								} catch (Throwable t) {
									new DHException(t).log();
								}
							} finally {
								// This sits in finally so that empty bodies and parse errors still
								// reach dispatchResult and keep the loop going.
								dispatchResult();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String msg) {
							Log.e("PayChecker onFailure: " + errorNo
									+ ", " + msg);
							dispatchResult();
						}

						private void dispatchResult() {
							try {
								switch (flag) {
								case MSG_POLL: {
									Log.e("PayChecker " + attempts + " "
											+ paid);
									if (paid) {
										mActivity
												.runOnUiThread(successCallback);
										return;
									}
									if (stopped || paused) {
										return;
									}
									Log.d("PayChecker delay " + delayMillis);
									sendEmptyMessageDelayed(MSG_POLL,
											delayMillis);
									break;
								}
								case MSG_CHECK: {
									Log.e("PayChecker check " + paid);
									if (caller instanceof Runnable) {
										mActivity.runOnUiThread((Runnable) caller);
									}
									break;
								}
								}
							} catch (Throwable t) {
								new DHException(t).log();
							}
						}
					});
		} catch (Throwable t) {
			new DHException(t).log();
		}
    }
}

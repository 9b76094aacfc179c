package com.dh.update;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.logsdk.log.Log;

import org.json.JSONObject;

/**
 * The anti-addiction heartbeat of a logged-in minor: it counts down the play time the login datum
 * allows (userinfo.indulge.remainTime, in minutes), a beat a minute, and when none is left it
 * answers (32, 0, {"action":"logout"}).
 */
public final class DHHeartbeatManager {

	static final long BEAT_MS = 60 * 1000L;

	private static Runnable beat;

	private DHHeartbeatManager() {
	}

	public static synchronized void autoStart(Activity activity, String loginDatum, final IDHSDKCallback callback) {
		stopHeartbeat();
		final int[] remain = {remainTime(loginDatum)};
		Log.d("heartbeat start, remainTime:" + remain[0]);
		beat = new Runnable() {
			@Override
			public void run() {
				remain[0]--;
				if (remain[0] > 0) {
					DHFramework.MAINLOOP_HANDLER.postDelayed(this, BEAT_MS);
				} else {
					stopHeartbeat();
					callback.onDALVADEXResult(32, 0, "{\"action\":\"logout\"}");
				}
			}
		};
		DHFramework.MAINLOOP_HANDLER.postDelayed(beat, BEAT_MS);
	}

	public static synchronized void stopHeartbeat() {
		if (beat != null) {
			DHFramework.MAINLOOP_HANDLER.removeCallbacks(beat);
			beat = null;
		}
	}

	/** The minutes left in the datum (userinfo may be an object or its JSON text). */
	private static int remainTime(String loginDatum) {
		JSONObject datum = DHJsonUtils.fromJson(loginDatum);
		if (datum == null) {
			return 0;
		}
		JSONObject userinfo = datum.optJSONObject("userinfo");
		if (userinfo == null) {
			userinfo = DHJsonUtils.fromJson(datum.optString("userinfo"));
		}
		JSONObject indulge = userinfo == null ? null : userinfo.optJSONObject("indulge");
		if (indulge == null && userinfo != null) {
			indulge = DHJsonUtils.fromJson(userinfo.optString("indulge"));
		}
		return indulge == null ? 0 : indulge.optInt("remainTime");
	}
}

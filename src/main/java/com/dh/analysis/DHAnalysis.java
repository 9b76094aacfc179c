/*
 * Forwards game statistics to the track log. trackEvent turns an event name and its properties
 * into one DHLogJson record and sends it through DHLogger.
 */
package com.dh.analysis;

import android.app.Activity;

import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;

import java.util.Map;

/**
 * Statistics of the game (DALVADEXHelper.getAnalysis()): each event goes to the track log.
 */
public final class DHAnalysis {

	private static final DHAnalysis INSTANCE = new DHAnalysis();

	private DHAnalysis() {
	}

	public static DHAnalysis getInstance() {
		return INSTANCE;
	}

	public void trackEvent(Activity activity, String event, Map<String, Object> properties) {
		DHLogJson json = DHLogJson.Json().log(event);
		if (properties != null) {
			for (Map.Entry<String, Object> entry : properties.entrySet()) {
				// Each value becomes text through String.valueOf, so a null value is sent as
				// "null" and a number in its decimal form.
				json.data(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		DHLogger.d(event, "101", json.toJson());
	}
}

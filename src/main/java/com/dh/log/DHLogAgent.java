/*
 * Records statistics events through one shared instance, writing each event as a debug record to
 * the logger registered under tag "101".
 */
package com.dh.log;

import android.content.Context;

import com.dh.log.base.util.DHLogJson;

/**
 * Statistics events: they go to the track log ("101").
 */
public final class DHLogAgent {

	private static final DHLogAgent INSTANCE = new DHLogAgent();

	private DHLogAgent() {
	}

	public static DHLogAgent getInstance() {
		return INSTANCE;
	}

	public void onEvent(Context context, String id, String label, String value) {
		// The event id also becomes the record's log text; label and value go into the data
		// object.
		DHLogger.d(id, "101", DHLogJson.Json().data("label", label).data("value", value).log(id).toJson());
	}
}

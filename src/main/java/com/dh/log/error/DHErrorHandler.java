/*
 * Sets log_type to "sdk" on each record of its logger before the record is stored and sent.
 */
package com.dh.log.error;

import com.dh.log.DHLogHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks the SDK log's records.
 */
public class DHErrorHandler implements DHLogHandler {

	@Override
	public void handle(JSONObject record) throws JSONException {
		record.put("log_type", "sdk");
	}
}

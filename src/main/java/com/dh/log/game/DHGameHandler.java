/*
 * Sets log_type to "track" on each record of its logger before the record is stored and sent.
 */
package com.dh.log.game;

import com.dh.log.DHLogHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks the track log's records.
 */
public class DHGameHandler implements DHLogHandler {

	@Override
	public void handle(JSONObject record) throws JSONException {
		record.put("log_type", "track");
	}
}

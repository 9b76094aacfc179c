package com.dh.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shapes a logger's records before they are written and sent.
 */
public interface DHLogHandler {
	void handle(JSONObject record) throws JSONException;
}

/*
 * Collects the base, data and log parts of one record in a builder and renders them as a single
 * JSON object text, which DHLogger.write later takes apart again.
 */
package com.dh.log.base.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a log record: DHLogJson.Json().base(k, v).data(k, v).log(text).toJson() gives
 * {"base":{...},"data":{...},"log":"..."}.
 */
public final class DHLogJson {

	private final JSONObject base = new JSONObject();
	private final JSONObject data = new JSONObject();
	private String log = "";

	private DHLogJson() {
	}

	public static DHLogJson Json() {
		return new DHLogJson();
	}

	public DHLogJson base(String key, Object value) {
		put(base, key, value);
		return this;
	}

	public DHLogJson data(String key, String value) {
		put(data, key, value);
		return this;
	}

	public DHLogJson log(String text) {
		// A null text is accepted and shows up as JSON null in toJson.
		log = text;
		return this;
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		put(json, "base", base);
		put(json, "data", data);
		put(json, "log", log);
		return json.toString();
	}

	/**
	 * Null becomes JSONObject.NULL so the key is kept, because a plain put of null would remove
	 * it; JSON errors such as a NaN value are rethrown unchecked.
	 */
	private static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value == null ? JSONObject.NULL : value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}

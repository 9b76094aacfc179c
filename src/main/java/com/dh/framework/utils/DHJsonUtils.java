/*
 * Shares one Gson instance for converting beans and uses org.json for plain objects, so that parse
 * errors come back as null instead of exceptions.
 */
package com.dh.framework.utils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers (Gson for beans, org.json for objects); a parse failure gives null.
 */
public final class DHJsonUtils {

	private static final Gson GSON = new Gson();

	private DHJsonUtils() {
	}

	public static JSONObject fromJson(String json) {
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Gson reports malformed input and type mismatches as RuntimeExceptions, so catching that type
	 * covers both.
	 */
	public static <T> T fromJson(String json, Class<T> type) {
		try {
			return GSON.fromJson(json, type);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static String toJson(Object object) {
		return GSON.toJson(object);
	}
}

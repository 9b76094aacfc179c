/*
 * Wraps one JSONObject in a fluent builder; its toString is the JSON text handed to a plug-in
 * call.
 */
package com.dh.framework.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON parameter of a plug-in call: DHPluginParam.Builder().put(k, v)...toString().
 */
public final class DHPluginParam {

	private DHPluginParam() {
	}

	public static Builder Builder() {
		return new Builder();
	}

	public static final class Builder {
		private final JSONObject json = new JSONObject();

		public Builder put(String key, Object value) {
			try {
				json.put(key, value);
			} catch (JSONException e) {
				// JSONObject.put rejects input such as a null key or a NaN number; that checked
				// error is rethrown unchecked so the chain stays fluent.
				throw new IllegalArgumentException(e);
			}
			return this;
		}

		@Override
		public String toString() {
			return json.toString();
		}
	}
}

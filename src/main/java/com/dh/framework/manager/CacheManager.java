package com.dh.framework.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide key/value cache of the SDK. At process start it holds the config values (as text)
 * and the values kept in the "dh_hot_setting" preferences; the code writes more as it runs.
 * Observers registered by plug-ins run once the cache is filled.
 */
public final class CacheManager {

	public static final String HOT_SETTING = "dh_hot_setting";

	private static final Map<String, String> CACHE = new ConcurrentHashMap<String, String>();
	private static final List<Observer> OBSERVERS = new CopyOnWriteArrayList<Observer>();

	private CacheManager() {
	}

	public interface Observer {
		void init(Context context);

		int initType();
	}

	public static void registerObserver(Observer observer) {
		OBSERVERS.add(observer);
	}

	/** Fills the cache from the config and the kept hot settings, then runs the observers. */
	public static void init(Context context, Bundle config) {
		CACHE.clear();
		for (String key : config.keySet()) {
			Object value = config.get(key);
			if (value != null) {
				CACHE.put(key, String.valueOf(value));
			}
		}
		SharedPreferences hot = context.getSharedPreferences(HOT_SETTING, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : hot.getAll().entrySet()) {
			if (entry.getValue() != null) {
				CACHE.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		for (Observer observer : OBSERVERS) {
			observer.init(context);
		}
	}

	/** The value, or "" when absent. */
	public static String getString(String key) {
		String value = CACHE.get(key);
		return value != null ? value : "";
	}

	/** Stores a value; null removes the key. */
	public static void put(String key, String value) {
		if (value == null) {
			CACHE.remove(key);
		} else {
			CACHE.put(key, value);
		}
	}
}

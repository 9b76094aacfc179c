/*
 * Keeps a concurrent map from each tag to its DHLogInit, filled by register when a logger is
 * built, and turns each d or e call into one JSON record for that logger. write merges the
 * logger's base with any base in the body, adds tag, event, level and time, and lets the logger's
 * handler shape the record. It then hands the record to the ExecutorManager pool, which appends it
 * to the logger's file and posts it to the logger's url. For a tag with no registered logger, a
 * call only reaches the console, so loggers must be built before records are written.
 */
package com.dh.log;

import com.dh.framework.manager.ExecutorManager;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Writes records to the logger registered under a tag ("401" SDK log, "101" track log):
 * event "NNNNNN::NAME", the DHLogJson body, the logger's base values. Records are appended to
 * the logger's file and sent to its address off the main thread.
 */
public final class DHLogger {

	private static final Map<String, DHLogInit> LOGGERS = new ConcurrentHashMap<String, DHLogInit>();

	private DHLogger() {
	}

	static void register(DHLogInit logger) {
		// A second logger built with the same tag replaces the first.
		LOGGERS.put(logger.tag, logger);
	}

	public static void d(String event, String tag, String json) {
		write("d", event, tag, json);
	}

	public static void e(String event, String tag, String json) {
		write("e", event, tag, json);
	}

	/**
	 * A plain message as an error record of the logger under tag (its body's log); with upload
	 * false only a console line.
	 */
	public static void e(String event, String tag, boolean upload, String msg) {
		if (upload) {
			write("e", event, tag, DHLogJson.Json().log(msg).toJson());
		} else {
			Log.e(event + " " + msg);
		}
	}

	/** A console line only. */
	public static void d(String msg) {
		Log.d(msg);
	}

	private static void write(String level, String event, String tag, String json) {
		// The console line comes before the tag lookup, so records for unregistered tags still
		// show up there.
		Log.d("DHLogger", level + " " + event + " " + json);
		final DHLogInit logger = LOGGERS.get(tag);
		if (logger == null) {
			return;
		}
		final JSONObject record = new JSONObject();
		try {
			JSONObject body = DHJsonUtils.fromJson(json);
			if (body == null) {
				// A body that is not JSON object text is kept whole as the record's log, e.g.
				// "oops" becomes {"log":"oops"}.
				body = new JSONObject().put("log", String.valueOf(json));
			}
			// The base is copied through its text so that keys added for one record never change
			// the logger's shared base; a key in both takes the body's value, e.g. base {a:1} with
			// body base {a:2} gives a:2.
			JSONObject base = new JSONObject(logger.base.toString());
			JSONObject extra = body.optJSONObject("base");
			// When the body has no base object, an empty iterator takes its place, so extra is
			// read only when it exists.
			for (Iterator<String> keys = extra != null ? extra.keys() : new JSONObject().keys(); keys.hasNext(); ) {
				String key = keys.next();
				base.put(key, extra.get(key));
			}
			record.put("tag", tag).put("event", event).put("level", level).put("time", System.currentTimeMillis())
					.put("base", base).put("data", body.optJSONObject("data") != null ? body.optJSONObject("data") : new JSONObject())
					.put("log", body.optString("log"));
			// The handler runs on the caller's thread before the record is queued, so its changes
			// appear in both the file line and the sent copy.
			if (logger.handler != null) {
				logger.handler.handle(record);
			}
		} catch (JSONException e) {
			Log.e("DHLogger record: " + e);
			// A record that cannot be built is dropped after a console line; nothing is written or
			// sent.
			return;
		}
		ExecutorManager.post(new Runnable() {
			@Override
			public void run() {
				keep(logger, record.toString());
				// Sending needs upload left on by config and a url that starts with "http"; the
				// file copy is written either way.
				if (logger.upload && logger.url != null && logger.url.startsWith("http")) {
					send(logger.url, record.toString());
				}
			}
		});
	}

	private static void keep(DHLogInit logger, String line) {
		if (logger.fileDirectory == null) {
			return;
		}
		// Each tag has its own append-only file with one JSON record per line, e.g. tag "401"
		// writes dhlog_401.log in fileDirectory.
		File file = new File(logger.fileDirectory, "dhlog_" + logger.tag + ".log");
		try (Writer out = new FileWriter(file, true)) {
			out.write(line);
			out.write('\n');
		} catch (IOException e) {
			Log.e("DHLogger file: " + e);
		}
	}

	private static void send(String url, String record) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(record.getBytes(StandardCharsets.UTF_8));
			}
			// getResponseCode sends the request and waits for the answer; the status itself is not
			// looked at.
			connection.getResponseCode();
			connection.disconnect();
		} catch (IOException e) {
			Log.e("DHLogger send: " + e);
		}
	}
}

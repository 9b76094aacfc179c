/*
 * Sends GET, form POST and JSON POST requests through HttpURLConnection on the ExecutorManager
 * pool, and brackets each one with callbacks posted to DHFramework.MAINLOOP_HANDLER. The public
 * methods only build the address or the body. request posts onStart to the main loop, runs the
 * exchange in the background, then posts onSuccess or onFailure when it ends. formEncode serves
 * both the query string and the form body, and read drains whichever stream the status picks.
 */
package com.dh.framework.utils;

import android.content.Context;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.ExecutorManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP requests of the SDK: they run off the main thread and answer their callback on it.
 */
public final class DHHttpUtils {

	private DHHttpUtils() {
	}

	/** GET with the params as the query string. */
	public static void get(Context context, String url, Map<String, String> params, DHHttpCallBack<?> callBack) {
		String query = formEncode(params);
		String address = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
		request(address, "GET", null, null, callBack);
	}

	/** POST of the params as a form. */
	public static void post(Context context, String url, Map<String, String> params, DHHttpCallBack<?> callBack) {
		request(url, "POST", "application/x-www-form-urlencoded; charset=UTF-8", formEncode(params), callBack);
	}

	/** POST of the params as a JSON object. */
	public static void postJson(Context context, String url, Map<String, String> params, DHHttpCallBack<?> callBack) {
		// A null map still sends the body "{}", so the body is written and Content-Type is set.
		String body = params == null ? "{}" : new JSONObject(params).toString();
		request(url, "POST", "application/json; charset=UTF-8", body, callBack);
	}

	/** The body reaches onSuccess as a String (callers type their callback with String). */
	@SuppressWarnings("unchecked")
	private static void request(final String url, final String method, final String contentType, final String body,
			DHHttpCallBack<?> answer) {
		final DHHttpCallBack<Object> callBack = (DHHttpCallBack<Object>) answer;
		// onStart is queued before the network task is submitted, and both later answers go to the
		// same main-loop handler, so onStart reaches the callback first.
		DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		ExecutorManager.post(new Runnable() {
			@Override
			public void run() {
				// -1 means no status was received, so a connection error reaches onFailure with
				// code -1 and the exception.
				int status = -1;
				String answer;
				Throwable error = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod(method);
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(15000);
					// GET passes a null body, so only POSTs switch to output mode and set
					// Content-Type; the body must be written before getResponseCode sends the
					// request.
					if (body != null) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", contentType);
						try (OutputStream out = connection.getOutputStream()) {
							out.write(body.getBytes(StandardCharsets.UTF_8));
						}
					}
					status = connection.getResponseCode();
					// Statuses of 400 and above carry their body on the error stream, which may be
					// null; the answer is then an empty string.
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					answer = in == null ? "" : read(in);
					connection.disconnect();
				} catch (Exception e) {
					error = e;
					// String.valueOf turns a null message into the text "null", so onFailure never
					// gets a null text.
					answer = String.valueOf(e.getMessage());
				}
				final int code = status;
				final String text = answer;
				final Throwable failure = error;
				DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
					@Override
					public void run() {
						// Only a 2xx status with no exception counts as success; a 3xx or 4xx
						// reaches onFailure with a null throwable and the body, e.g. 404 gives
						// (null, 404, body).
						if (failure == null && code >= 200 && code < 300) {
							callBack.onSuccess(text);
						} else {
							callBack.onFailure(failure, code, text);
						}
					}
				});
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = stream.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		}
	}

	private static String formEncode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// Pairs follow the map's iteration order and are URL-encoded as UTF-8; a null value
			// becomes the text "null", e.g. {a:"x y"} gives "a=x+y".
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				try {
					sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// Every Java platform must support UTF-8, so this path is not expected to run.
					throw new IllegalStateException(e);
				}
			}
		}
		return sb.toString();
	}
}

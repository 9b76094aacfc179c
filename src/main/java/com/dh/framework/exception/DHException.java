package com.dh.framework.exception;

import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;

/**
 * An exception the SDK caught; log() prints it and sends it to the error log.
 */
public class DHException extends Exception {

	public DHException(Throwable cause) {
		super(cause);
	}

	public void log() {
		String text = android.util.Log.getStackTraceString(getCause() != null ? getCause() : this);
		Log.e(text);
		DHLogger.e("000000::SDK_CLIENT_EXCEPTION", "401", DHLogJson.Json().log(text).toJson());
	}
}

package com.dh.platform.channel.tools;

/**
 * The answer of a tools dialog or request: a code and text on success, a code and text on failure.
 * What a code means is the dialog's own (see each).
 */
public interface MessageListener {

	void onSuccess(int code, String msg);

	void onFail(int code, String msg);
}

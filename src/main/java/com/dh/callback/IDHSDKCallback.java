package com.dh.callback;

/**
 * How the SDK answers the game: requestCode names the call (0 init, 1 login, 2 pay, 3 exit,
 * 4 logout, ...), resultCode is 0 for success and 1 for failure or cancel.
 */
public interface IDHSDKCallback {
	void onDALVADEXResult(int requestCode, int resultCode, String data);
}

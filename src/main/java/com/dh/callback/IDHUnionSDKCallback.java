package com.dh.callback;

/**
 * Callback of a plug-in call made through DHPlatform.exec; plug-ins answer it as they answer
 * IDHSDKCallback.
 */
public interface IDHUnionSDKCallback extends IDHSDKCallback {
}

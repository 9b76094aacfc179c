package com.dh.log.error;

import android.content.Context;
import android.os.Build;

/**
 * Base of the SDK log's records: the app and the device.
 */
public class DHErrorBaseInfo {

	final String package_name;
	final String os_version;
	final String dev_model;

	public DHErrorBaseInfo(Context context) {
		package_name = context.getPackageName();
		os_version = Build.VERSION.RELEASE;
		dev_model = Build.MODEL;
	}
}

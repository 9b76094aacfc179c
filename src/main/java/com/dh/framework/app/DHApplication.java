package com.dh.framework.app;

import com.dh.app.AppProxy;
import com.dh.framework.manager.InitManager;

/**
 * The framework's Application: the game's Application extends it. AppProxy hands its lifecycle
 * to DHProxyFactory, which forwards it to the configured channel applications; then the SDK
 * starts (InitManager).
 */
public class DHApplication extends AppProxy {

	@Override
	public void onCreate() {
		super.onCreate();
		InitManager.init(this);
	}
}

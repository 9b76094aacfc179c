package com.dh.framework.app;

import com.dh.app.AppProxy;

/**
 * The framework's Application: the game's Application extends it. AppProxy hands its lifecycle
 * to DHProxyFactory, which forwards it to the configured channel applications.
 */
public class DHApplication extends AppProxy {
}

/*
 * Stand-in for the TapTap anti-addiction UI SDK (not served by a package registry), written for
 * this project from its callers (TapApi, DHPlatform2taptap): what AntiAddictionUIKit answers
 * through (500 login allowed, 1001 switch account).
 */
package com.tapsdk.antiaddictionui;

import java.util.Map;

public interface AntiAddictionUICallback {
    void onCallback(int code, Map<String, Object> extras);
}

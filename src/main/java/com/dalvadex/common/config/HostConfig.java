package com.dalvadex.common.config;

import android.content.Context;

import com.dh.framework.DHFramework;
import com.dh.server.DHUrl;

/**
 * The account SDK's server addresses and switches, from the config: apiHost, loginHost,
 * registerHost, payUrl, payBackUrl, payCallbackUrl, underageTips, loginOpen, guestLogin,
 * register.
 */
public final class HostConfig {

    private static final HostConfig INSTANCE = new HostConfig();

    private HostConfig() {
    }

    public static HostConfig getInstance() {
        return INSTANCE;
    }

    /** Reads the config again (it may have been replaced since the SDK started). */
    public static void load() {
        DHFramework.getInstance().getConf(DHFramework.getInstance().getContext());
    }

    public static String getApiHost(Context context) {
        return DHUrl.queryUrl(context, "apiHost", "");
    }

    public static String getLoginHost(Context context) {
        return DHUrl.queryUrl(context, "loginHost", "");
    }

    public static String getRegisterHost(Context context) {
        return DHUrl.queryUrl(context, "registerHost", "");
    }

    /** The account pages' host (the login host). */
    public static String getHost(Context context) {
        return getLoginHost(context);
    }

    /** The account pages' base address (the login host). */
    public static String getBaseUrl(Context context) {
        return getLoginHost(context);
    }

    public static String getPayUrl(Context context) {
        return DHUrl.queryUrl(context, "payUrl", "");
    }

    public String getPayBackUrl(Context context) {
        return DHUrl.queryUrl(context, "payBackUrl", "");
    }

    public String getPayCallbackUrl() {
        return DHUrl.queryUrl(DHFramework.getInstance().getContext(), "payCallbackUrl", "");
    }

    /** The tips shown to minors before the login page; "" shows none. */
    public static String getUnderageTips(Context context) {
        return DHUrl.queryUrl(context, "underageTips", "");
    }

    public static boolean isLoginOpen() {
        return flag("loginOpen");
    }

    public static boolean isGuestLoginEnabled() {
        return flag("guestLogin");
    }

    public static boolean isRegisterEnabled() {
        return flag("register");
    }

    private static boolean flag(String key) {
        Context context = DHFramework.getInstance().getContext();
        return DHFramework.getInstance().getConf(context).DATA.getBoolean(key, true);
    }
}

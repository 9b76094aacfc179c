package com.dalvadex.common.config;

import android.content.Context;

import com.dh.framework.DHFramework;

/**
 * Which security check guards the login (config dh_security: "", "geetest" or "captcha") and
 * which extra login channels are on (config dh_channel_&lt;name&gt;, default on).
 */
public final class SecurityChecker {

    private static final SecurityChecker INSTANCE = new SecurityChecker();

    private SecurityChecker() {
    }

    public static SecurityChecker getInstance() {
        return INSTANCE;
    }

    public static String getSecurityName() {
        Context context = DHFramework.getInstance().getContext();
        String name = DHFramework.getInstance().getConf(context).DATA.getString("dh_security");
        return name != null ? name : "";
    }

    public boolean isChannelEnabled(Context context, String channel) {
        return DHFramework.getInstance().getConf(context).DATA.getBoolean("dh_channel_" + channel, true);
    }
}

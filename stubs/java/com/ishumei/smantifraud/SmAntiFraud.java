/*
 * Stand-in for the Shumei anti-fraud SDK (not served by a package registry), written for this
 * project from its caller (DHPlatform2shumei).
 *
 * What it does: create(context, option) gives the device its Shumei device id: a random id
 * generated once for the device and kept in the app's SharedPreferences (the stand-in collects
 * nothing from the device). The id then answers getDeviceId(), and the callback registered with
 * registerServerIdCallback gets it through onSuccess on the main looper (there is no Shumei server
 * to issue another, so the server id is the same). A create without a context or an organization
 * answers onError(-1) and leaves getDeviceId() empty. Nothing here is settable by tests.
 */
package com.ishumei.smantifraud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class SmAntiFraud {

    public interface IServerSmidCallback {
        void onSuccess(String serverId);

        void onError(int errCode);
    }

    public static class SmOption {
        private String appId;
        private String channel;
        private String publicKey;
        private Set<String> notCollect = Collections.emptySet();
        private String organization;

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public void setNotCollect(Set<String> notCollect) {
            this.notCollect = notCollect == null ? Collections.<String>emptySet() : new HashSet<>(notCollect);
        }

        public void setOrganization(String organization) {
            this.organization = organization;
        }
    }

    private static final String PREFS = "smantifraud_standin";
    private static final int ERROR_BAD_OPTION = -1;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static volatile IServerSmidCallback serverIdCallback;
    private static volatile String deviceId = "";

    private SmAntiFraud() {
    }

    public static void registerServerIdCallback(IServerSmidCallback callback) {
        serverIdCallback = callback;
    }

    public static void create(Context context, SmOption option) {
        final IServerSmidCallback callback = serverIdCallback;
        if (context == null || option == null || option.organization == null || option.organization.isEmpty()) {
            if (callback != null) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(ERROR_BAD_OPTION);
                    }
                });
            }
            return;
        }
        final String id = heldDeviceId(context);
        deviceId = id;
        if (callback != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(id);
                }
            });
        }
    }

    /** The device id after create; empty before. */
    public static String getDeviceId() {
        return deviceId;
    }

    private static synchronized String heldDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            byte[] data = new byte[32];
            RANDOM.nextBytes(data);
            StringBuilder sb = new StringBuilder("SM");
            for (byte b : data) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            id = sb.toString();
            prefs.edit().putString("deviceId", id).commit();
        }
        return id;
    }
}

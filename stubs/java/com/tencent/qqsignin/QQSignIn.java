/*
 * Stand-in for the QQ sign-in service (QQ Connect; not served by a package registry), written for
 * this project. Its only caller is the project's QQApi, and this is the whole API it uses:
 * create(appId, context) and login(activity, listener).
 *
 * What it does: login shows nothing (there is no QQ app to open) and answers through the listener
 * on the main looper. The user it signs in is the QQ user this stand-in holds for the device: an
 * openid for the app id, generated once and kept in the app's SharedPreferences, so the same
 * device signs in as the same QQ user every time. Each sign-in hands out a newly generated access
 * token: onComplete gets {"openid":..., "access_token":..., "expires_in":<seconds>}.
 *
 * Test-only setters (the user's or QQ's part; nothing in the project calls them):
 * setUserCancels(true) makes the user cancel (onCancel), setServiceError(msg) makes QQ refuse
 * (onError(-1, msg)). Both stay in force until set back (false / null).
 */
package com.tencent.qqsignin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public final class QQSignIn {

    public interface Listener {
        void onComplete(JSONObject response);

        void onError(int code, String message);

        void onCancel();
    }

    private static final String PREFS = "qq_signin_standin";
    private static final long TOKEN_LIFETIME_SECONDS = 90L * 24 * 3600;
    private static final int ERROR_REFUSED = -1;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static volatile boolean userCancels;
    private static volatile String serviceError;

    private final String appId;
    private final Context context;

    private QQSignIn(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    /** The sign-in service for this QQ app id, or null when no app id is given. */
    public static QQSignIn create(String appId, Context context) {
        if (appId == null || appId.isEmpty() || context == null) {
            return null;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new QQSignIn(appId, app);
    }

    public void login(Activity activity, final Listener listener) {
        final boolean cancel = userCancels;
        final String error = serviceError;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    listener.onCancel();
                } else if (error != null) {
                    listener.onError(ERROR_REFUSED, error);
                } else {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("openid", deviceOpenid());
                        response.put("access_token", randomHex(16));
                        response.put("expires_in", TOKEN_LIFETIME_SECONDS);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    listener.onComplete(response);
                }
            }
        });
    }

    /** Test only: the user cancels every QQ sign-in while this is true. */
    public static void setUserCancels(boolean cancels) {
        userCancels = cancels;
    }

    /** Test only: QQ refuses every sign-in with this message while it is not null. */
    public static void setServiceError(String message) {
        serviceError = message;
    }

    private String deviceOpenid() {
        synchronized (QQSignIn.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String key = "openid_" + appId;
            String openid = prefs.getString(key, null);
            if (openid == null) {
                openid = randomHex(16).toUpperCase();
                prefs.edit().putString(key, openid).commit();
            }
            return openid;
        }
    }

    private static String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        StringBuilder sb = new StringBuilder(bytes * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}

/*
 * Stand-in for the TapTap sign-in SDK (not served by a package registry), written for this project
 * from its callers (TapApi, DHPlatform2taptap, DHPlatform2taptap3).
 *
 * What it does: startTapLogin shows nothing (there is no TapTap app or page to open) and answers
 * through the registered callback on the main looper. The user it signs in is the TapTap user this
 * stand-in holds for the device: a unionid, a per-client openid and a display name generated once
 * and kept in the app's SharedPreferences, so the same device signs in as the same TapTap user
 * every time. Each sign-in hands out a newly generated AccessToken; the token and profile are then
 * "current" until logout().
 *
 * Only one login callback is held: registering another replaces it.
 *
 * Test-only setters (the user's or TapTap's part; nothing in the project calls them):
 * setUserCancels(true) makes the user cancel the sign-in (onLoginCancel), setServiceError(msg)
 * makes TapTap fail it (onLoginError). Both stay in force until set back (false / null).
 */
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;

public final class TapLoginHelper {

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    private static final String PREFS = "taptap_signin_standin";
    private static final String MAC_ALGORITHM = "hmac-sha-1";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static volatile String clientId;
    private static volatile TapLoginResultCallback loginCallback;
    private static volatile AccessToken currentAccessToken;
    private static volatile Profile currentProfile;

    private static volatile boolean userCancels;
    private static volatile String serviceError;

    private TapLoginHelper() {
    }

    /** An empty client id leaves the helper uninitialised: sign-ins then answer onLoginError. */
    public static void init(Context context, String clientId) {
        TapLoginHelper.clientId = (clientId == null || clientId.isEmpty()) ? null : clientId;
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        loginCallback = callback;
    }

    public static void startTapLogin(final Activity activity, String... permissions) {
        final TapLoginResultCallback callback = loginCallback;
        final String client = clientId;
        final boolean cancel = userCancels;
        final String error = serviceError;
        final Context context = activity.getApplicationContext() != null
                ? activity.getApplicationContext() : activity;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (client == null) {
                    callback.onLoginError(new AccountGlobalError("TapLoginHelper is not initialised with a client id"));
                } else if (cancel) {
                    callback.onLoginCancel();
                } else if (error != null) {
                    callback.onLoginError(new AccountGlobalError(error));
                } else {
                    Profile profile = deviceUser(context, client);
                    AccessToken token = new AccessToken(randomHex(24), randomHex(16), MAC_ALGORITHM, randomHex(20));
                    currentProfile = profile;
                    currentAccessToken = token;
                    callback.onLoginSuccess(token);
                }
            }
        });
    }

    /** The token of the signed-in user, or null when nobody is signed in. */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** The profile of the signed-in user, or null when nobody is signed in. */
    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void logout() {
        currentAccessToken = null;
        currentProfile = null;
    }

    /** Test only: the user cancels every sign-in while this is true. */
    public static void setUserCancels(boolean cancels) {
        userCancels = cancels;
    }

    /** Test only: TapTap fails every sign-in with this message while it is not null. */
    public static void setServiceError(String message) {
        serviceError = message;
    }

    private static synchronized Profile deviceUser(Context context, String client) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String unionid = prefs.getString("unionid", null);
        if (unionid == null) {
            unionid = randomHex(16);
            editor.putString("unionid", unionid);
        }
        String openidKey = "openid_" + client;
        String openid = prefs.getString(openidKey, null);
        if (openid == null) {
            openid = randomHex(16);
            editor.putString(openidKey, openid);
        }
        String name = prefs.getString("name", null);
        if (name == null) {
            name = "TapTap用户" + unionid.substring(0, 6);
            editor.putString("name", name);
        }
        editor.commit();
        return new Profile(name, "", openid, unionid);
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

/*
 * Stand-in for the TapTap anti-addiction UI SDK (not served by a package registry), written for
 * this project from its callers (TapApi, DHPlatform2taptap, DALVADEXPlatform). Both ways of
 * setting it up that the callers use are here: init(Activity, clientId, AntiAddictionFunctionConfig,
 * callback) and init(Activity, Config) + setAntiAddictionCallback.
 *
 * What it does: startup / startupWithTapTap check the player in and answer code 500 (login
 * allowed) on the main looper, with AntiAddictionKit then giving the age range the stand-in holds
 * for the player. It shows no window and enforces no time or payment limit. enterGame/leaveGame
 * only log (no time limit runs); exit() checks the player out. Only one callback is held: a
 * later init or setAntiAddictionCallback replaces it. Before init, startup answers nothing.
 *
 * Test-only (the player's part; nothing in the project calls it): userTapsSwitchAccount() is the
 * player pressing "switch account" on the kit's floating window; when the kit was set up with
 * showSwitchAccount(true) and a player is in, the player is checked out and the kit answers 1001.
 */
package com.tapsdk.antiaddictionui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;

import java.util.HashMap;

public final class AntiAddictionUIKit {

    private static final String TAG = "AntiAddictionStandIn";
    private static final int CODE_LOGIN_SUCCESS = 500;
    private static final int CODE_SWITCH_ACCOUNT = 1001;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static volatile boolean initialised;
    private static volatile boolean showSwitchAccount;
    private static volatile AntiAddictionUICallback callback;
    private static volatile String currentUser;

    private AntiAddictionUIKit() {
    }

    public static void init(Activity activity, String clientId, AntiAddictionFunctionConfig config,
                            AntiAddictionUICallback antiAddictionCallback) {
        initialised = clientId != null && !clientId.isEmpty();
        showSwitchAccount = config != null && config.isShowSwitchAccount();
        callback = antiAddictionCallback;
    }

    public static void init(Activity activity, Config config) {
        initialised = config != null && config.getClientId() != null && !config.getClientId().isEmpty();
        showSwitchAccount = config != null && config.isShowSwitchAccount();
    }

    public static void setAntiAddictionCallback(AntiAddictionUICallback antiAddictionCallback) {
        callback = antiAddictionCallback;
    }

    public static void startup(Activity activity, boolean useTapLogin, String userIdentifier) {
        checkIn(userIdentifier);
    }

    public static void startupWithTapTap(Activity activity, String userIdentifier) {
        checkIn(userIdentifier);
    }

    public static void enterGame() {
        Log.d(TAG, currentUser == null ? "enterGame: nobody checked in" : "enterGame: " + currentUser + " is playing");
    }

    public static void leaveGame() {
        Log.d(TAG, "leaveGame: " + currentUser + " stopped playing");
    }

    public static void exit() {
        currentUser = null;
        AntiAddictionKit.userLeft();
    }

    /** Test only: the player presses "switch account" on the kit's floating window. */
    public static void userTapsSwitchAccount() {
        if (!showSwitchAccount || currentUser == null) {
            Log.w(TAG, "no switch-account button: not enabled or nobody checked in");
            return;
        }
        exit();
        answer(CODE_SWITCH_ACCOUNT);
    }

    private static void checkIn(String userIdentifier) {
        if (!initialised) {
            Log.w(TAG, "startup before init: no answer");
            return;
        }
        if (userIdentifier == null || userIdentifier.isEmpty()) {
            Log.w(TAG, "startup without a user identifier: no answer");
            return;
        }
        currentUser = userIdentifier;
        AntiAddictionKit.userStarted(userIdentifier);
        answer(CODE_LOGIN_SUCCESS);
    }

    private static void answer(final int code) {
        final AntiAddictionUICallback target = callback;
        if (target == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                target.onCallback(code, new HashMap<String, Object>());
            }
        });
    }
}

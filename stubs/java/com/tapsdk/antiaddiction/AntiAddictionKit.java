/*
 * Stand-in for the TapTap anti-addiction SDK (not served by a package registry), written for this
 * project from its callers (TapApi, DHPlatform2taptap).
 *
 * It holds the age range of this device's player: 18 (adult) unless a test sets another.
 * currentUserAgeLimit() answers that range while a player started by AntiAddictionUIKit.startup /
 * startupWithTapTap is in, and -1 when nobody is.
 *
 * Test-only setter (the player's part; nothing in the project calls it): setUserAgeLimit(int),
 * e.g. 8 or 16 for a minor. It stays in force until set back.
 * userStarted / userLeft are the stand-in AntiAddictionUIKit's calls, not the project's.
 */
package com.tapsdk.antiaddiction;

public final class AntiAddictionKit {

    private static volatile int heldAgeLimit = 18;
    private static volatile String currentUser;

    private AntiAddictionKit() {
    }

    public static int currentUserAgeLimit() {
        return currentUser == null ? -1 : heldAgeLimit;
    }

    /** Test only: the age range this device's player has (for example 8 or 16 for a minor). */
    public static void setUserAgeLimit(int ageLimit) {
        heldAgeLimit = ageLimit;
    }

    /** Stand-in internal (AntiAddictionUIKit): the player with this identifier is in. */
    public static void userStarted(String userIdentifier) {
        currentUser = userIdentifier;
    }

    /** Stand-in internal (AntiAddictionUIKit): the player has left. */
    public static void userLeft() {
        currentUser = null;
    }
}

/*
 * Stand-in for the TapTap update SDK (not served by a package registry), written for this project
 * from its callers (DHPlatform2taptap, DHPlatform2taptap3): the answer when the player turns the
 * forced update down.
 */
package com.taptap.services.update;

public interface TapUpdateCallback {
    void onCancel();
}

/*
 * Stand-in for the TapTap sign-in SDK (not served by a package registry), written for this project
 * from its callers (TapApi, DHPlatform2taptap, DHPlatform2taptap3): the error a failed sign-in
 * answers with.
 */
package com.taptap.sdk;

public class AccountGlobalError {

    private final String message;

    AccountGlobalError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

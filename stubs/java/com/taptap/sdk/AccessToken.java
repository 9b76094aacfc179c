/*
 * Stand-in for the TapTap sign-in SDK (not served by a package registry), written for this project
 * from its callers (TapApi, DHPlatform2taptap). An AccessToken is the credential TapLoginHelper
 * hands out after a sign-in: every field is freshly generated for that sign-in.
 */
package com.taptap.sdk;

public class AccessToken {

    public String access_token;
    public String kid;
    public String mac_algorithm;
    public String mac_key;

    AccessToken(String accessToken, String kid, String macAlgorithm, String macKey) {
        this.access_token = accessToken;
        this.kid = kid;
        this.mac_algorithm = macAlgorithm;
        this.mac_key = macKey;
    }
}

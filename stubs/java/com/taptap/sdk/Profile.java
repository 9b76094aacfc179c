/*
 * Stand-in for the TapTap sign-in SDK (not served by a package registry), written for this project
 * from its callers (TapApi, DHPlatform2taptap). A Profile is the TapTap user TapLoginHelper holds
 * for this device: ids generated once and kept in the app's SharedPreferences.
 */
package com.taptap.sdk;

public class Profile {

    private final String name;
    private final String avatar;
    private final String openid;
    private final String unionid;

    Profile(String name, String avatar, String openid, String unionid) {
        this.name = name;
        this.avatar = avatar;
        this.openid = openid;
        this.unionid = unionid;
    }

    public String getName() {
        return name;
    }

    /** The user holds no picture in the stand-in: an empty address. */
    public String getAvatar() {
        return avatar;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }
}

/*
 * Stand-in for the TapTap anti-addiction SDK (not served by a package registry), written for this
 * project from its caller (DHPlatform2taptap): the settings AntiAddictionUIKit.init(Activity,
 * Config) takes. The getters are read by the stand-in AntiAddictionUIKit only.
 */
package com.tapsdk.antiaddiction;

public class Config {

    private final String clientId;
    private final boolean showSwitchAccount;

    private Config(Builder builder) {
        this.clientId = builder.clientId;
        this.showSwitchAccount = builder.showSwitchAccount;
    }

    public String getClientId() {
        return clientId;
    }

    public boolean isShowSwitchAccount() {
        return showSwitchAccount;
    }

    public static class Builder {
        private String clientId;
        private boolean showSwitchAccount;

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder showSwitchAccount(boolean show) {
            this.showSwitchAccount = show;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}

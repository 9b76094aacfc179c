/*
 * Stand-in for the TapTap anti-addiction SDK (not served by a package registry), written for this
 * project from its caller (TapApi): the switches AntiAddictionUIKit.init(Activity, String,
 * AntiAddictionFunctionConfig, AntiAddictionUICallback) takes. The stand-in enforces no payment or
 * online-time limit; it reads only isShowSwitchAccount().
 */
package com.tapsdk.antiaddiction.config;

public class AntiAddictionFunctionConfig {

    private final boolean paymentLimit;
    private final boolean onLineTimeLimit;
    private final boolean showSwitchAccount;

    private AntiAddictionFunctionConfig(Builder builder) {
        this.paymentLimit = builder.paymentLimit;
        this.onLineTimeLimit = builder.onLineTimeLimit;
        this.showSwitchAccount = builder.showSwitchAccount;
    }

    public boolean isShowSwitchAccount() {
        return showSwitchAccount;
    }

    public static class Builder {
        private boolean paymentLimit;
        private boolean onLineTimeLimit;
        private boolean showSwitchAccount;

        public Builder enablePaymentLimit(boolean enable) {
            this.paymentLimit = enable;
            return this;
        }

        public Builder enableOnLineTimeLimit(boolean enable) {
            this.onLineTimeLimit = enable;
            return this;
        }

        public Builder showSwitchAccount(boolean show) {
            this.showSwitchAccount = show;
            return this;
        }

        public AntiAddictionFunctionConfig build() {
            return new AntiAddictionFunctionConfig(this);
        }
    }
}

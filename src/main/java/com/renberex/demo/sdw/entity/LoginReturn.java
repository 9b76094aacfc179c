/*
 * Plain holder whose eight fields are all Strings stored without checks; since the field names are
 * the keys, renaming one (for example accountid to accountId) would stop that value from mapping
 * to its key.
 */
package com.renberex.demo.sdw.entity;

/**
 * SDK登录结果（onDALVADEXResult的data），字段名即JSON的键；这些值原样作为登录校验的参数
 */
public class LoginReturn {

    private String account;
    private String accountid;
    private String guestid;
    private String logintype;
    private String mobileinfo;
    private String token;
    /**
     * Kept as the SDK's own text, so no unit or time zone is assumed or parsed here.
     */
    private String timestamp;
    /**
     * Signature is only stored here; this class never recomputes or verifies it.
     */
    private String sign;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountid() {
        return accountid;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public String getGuestid() {
        return guestid;
    }

    public void setGuestid(String guestid) {
        this.guestid = guestid;
    }

    public String getLogintype() {
        return logintype;
    }

    public void setLogintype(String logintype) {
        this.logintype = logintype;
    }

    public String getMobileinfo() {
        return mobileinfo;
    }

    public void setMobileinfo(String mobileinfo) {
        this.mobileinfo = mobileinfo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}

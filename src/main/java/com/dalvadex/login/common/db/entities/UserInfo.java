package com.dalvadex.login.common.db.entities;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * One remembered account in the history list. Each field is a column of DHUserInfo, named after
 * the field; uid is the primary key.
 */
@Table(name = "DHUserInfo")
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private String uid;
    private String uname;
    private String token;
    /** Time of the login that stored the row, in milliseconds; the history is newest first. */
    private long time;
    private int loginType;
    /** Account text shown in the history list. */
    private String accountView;
    /** Columns added by older upgrade steps; nothing fills them now. */
    private String region;
    private String userinfo;

    public UserInfo() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getAccountView() {
        return accountView;
    }

    public void setAccountView(String accountView) {
        this.accountView = accountView;
    }
}

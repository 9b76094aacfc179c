/*
 * Plain fields for the check response; the user id arrives as a String, unlike the int id in
 * UserInfo, so copying it there needs a conversion.
 */
package com.renberex.demo.sdw.entity;

/**
 * 登录校验（thdha）的返回
 */
public class LoginReturnBean {

    /**
     * 1为成功
     */
    private int result;
    /**
     * 平台用户id
     */
    private String id;
    /**
     * Token issued by the check, separate from the SDK's own token held in LoginReturn.
     */
    private String token;
    /**
     * Opaque value from the check, kept unchanged as text.
     */
    private String fl;
    /**
     * 失败原因
     */
    private String msg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFl() {
        return fl;
    }

    public void setFl(String fl) {
        this.fl = fl;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

/*
 * Mutable holder for the logged-in platform user, with plain getters and setters and no checks, so
 * each value is whatever the last setter stored, and unset fields read 0 or null.
 */
package com.renberex.demo.sdw;

/**
 * 当前登录的平台用户（登录校验通过后由UserManager保存）
 */
public class UserInfo {

    /**
     * 平台用户id
     */
    private int id;
    /**
     * 登录校验返回的token
     */
    private String token;
    /**
     * Display nickname; like the other profile strings here, it stays null until its setter runs.
     */
    private String nick;
    /**
     * 性别：1男，2女，其他未知
     */
    private int sex;
    private String avatar;
    private String city;
    private String province;
    private String birthday;
    /**
     * 登录校验返回的fl，原样交给游戏页面
     */
    private String fl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    /**
     * Returns the stored code as is; nothing here maps 1 or 2 to a sex, so callers interpret the
     * number themselves.
     */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getFl() {
        return fl;
    }

    public void setFl(String fl) {
        this.fl = fl;
    }
}

/*
 * Reply to the page with the logged-in user's data: profile fields like those in UserInfo, plus a
 * channel, a timestamp in secheme and a token derived from them and otoken. Each field has its own
 * setter, so keeping token consistent with channel, uid, secheme and otoken is left to the code
 * that fills the object.
 */
package com.renberex.demo.sdw.entity;

/**
 * JS接口getUserInfo的返回（已登录时）
 */
public class PostInfoUserInfo {

    private int result;
    /**
     * Opaque value from the login check, kept unchanged as text.
     */
    private String fl;
    private int channel;
    /**
     * User id as an int, matching UserInfo.getId rather than the String id in LoginReturnBean.
     */
    private int uid;
    /**
     * 时间戳（秒）
     */
    private String secheme;
    /**
     * md5(渠道号+用户id+时间戳+otoken)
     */
    private String token;
    /**
     * 登录校验返回的token
     */
    private String otoken;
    /**
     * The profile fields from here on have the same types as in UserInfo, so they can be copied
     * across without conversion.
     */
    private int sex;
    private String nick;
    private String avatar;
    private String province;
    private String birthday;
    private String city;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getFl() {
        return fl;
    }

    public void setFl(String fl) {
        this.fl = fl;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getSecheme() {
        return secheme;
    }

    public void setSecheme(String secheme) {
        this.secheme = secheme;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOtoken() {
        return otoken;
    }

    public void setOtoken(String otoken) {
        this.otoken = otoken;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}

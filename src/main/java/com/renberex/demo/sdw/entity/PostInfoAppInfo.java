/*
 * Plain holder for the app and device details sent back to the page; unset int fields such as
 * channel or verCode read 0, and unset strings read null.
 */
package com.renberex.demo.sdw.entity;

/**
 * JS接口getAPPInfo的返回
 */
public class PostInfoAppInfo {

    private int result;
    private String imei;
    /**
     * An int here, while PostMicroAppInfo keeps its channel as a String.
     */
    private int channel;
    private String model;
    private String os;
    private String version;
    /**
     * Numeric build code, kept apart from the version name text in version.
     */
    private int verCode;
    private String networkType;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVerCode() {
        return verCode;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }
}

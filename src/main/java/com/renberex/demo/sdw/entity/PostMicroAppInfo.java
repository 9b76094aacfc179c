/*
 * Reply for the micro app query: a result, the channel as a String, a device id and a review
 * value, each set on its own.
 */
package com.renberex.demo.sdw.entity;

/**
 * JS接口getMicroAPPInfo的返回
 */
public class PostMicroAppInfo {

    private int result;
    private String channel;
    private String imei;
    /**
     * An int with no range check; if unset, it reads 0.
     */
    private int review;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getReview() {
        return review;
    }

    public void setReview(int review) {
        this.review = review;
    }
}

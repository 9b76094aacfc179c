/*
 * Plain holder for an int h5channel value and a cporder string, exposed through getters and
 * setters.
 */
package com.renberex.demo.sdw.entity;

public class H5ChannelBean {

    private int h5channel;
    private String cporder;

    public int getH5channel() {
        return h5channel;
    }

    public void setH5channel(int h5channel) {
        this.h5channel = h5channel;
    }

    public String getCporder() {
        return cporder;
    }

    public void setCporder(String cporder) {
        this.cporder = cporder;
    }
}

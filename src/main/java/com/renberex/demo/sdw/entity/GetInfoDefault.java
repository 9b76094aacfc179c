/*
 * Plain holder pairing an int callback id with an untyped args value, set and read through its
 * accessors.
 */
package com.renberex.demo.sdw.entity;

public class GetInfoDefault {

    private int callbackId;
    private Object args;

    public int getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(int callbackId) {
        this.callbackId = callbackId;
    }

    public Object getArgs() {
        return args;
    }

    public void setArgs(Object args) {
        this.args = args;
    }
}

/*
 * Failure reply holding only a result code and a message; if unset, result reads 0 and msg reads
 * null.
 */
package com.renberex.demo.sdw.entity;

/**
 * JS接口的失败返回
 */
public class PostInfoResultMsg {

    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

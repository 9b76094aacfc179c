/*
 * Generic wrapper holding one payload of type T in ret.
 */
package com.renberex.demo.sdw.net;

public class CommonHttpResponse<T> {

    private T ret;

    public T getRet() {
        return ret;
    }

    public void setRet(T ret) {
        this.ret = ret;
    }

}

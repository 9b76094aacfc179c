/*
 * Holds one SDK result as four independent values: a success flag, the request and result codes,
 * and the result data, which is kept as raw text and not parsed here.
 */
package com.renberex.demo.sdw.entity;

/**
 * 一次SDK回调（onDALVADEXResult）的结果
 */
public class DALVADEXCallbackBean {

    /**
     * Defaults to false, so a bean whose flag is never set reads as a failure.
     */
    private boolean isOk;
    private int requestCode;
    private int resultCode;
    private String resultData;

    public boolean isOk() {
        return isOk;
    }

    public void setIsOk(boolean isOk) {
        this.isOk = isOk;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultData() {
        return resultData;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }
}

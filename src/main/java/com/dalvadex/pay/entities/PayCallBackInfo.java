package com.dalvadex.pay.entities;

/**
 * A result of the cashier: its type and the data the page returned (the decoded jsonData).
 */
public class PayCallBackInfo {

    private PayCallBackType callBackType;
    private String result;

    public PayCallBackType getCallBackType() {
        return callBackType;
    }

    public void setCallBackType(PayCallBackType callBackType) {
        this.callBackType = callBackType;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}

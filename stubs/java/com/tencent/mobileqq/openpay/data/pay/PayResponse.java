/*
 * Stand-in for the QQ wallet pay SDK, written for this project (see
 * com.tencent.mobileqq.openpay.api.OpenApiFactory): the wallet's answer to a pay.
 */
package com.tencent.mobileqq.openpay.data.pay;

public class PayResponse {

    public String serialNumber;
    public int retCode;
    public String retMsg;

    public boolean isSuccess() {
        return retCode == 0;
    }
}

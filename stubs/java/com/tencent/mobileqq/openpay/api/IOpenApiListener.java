/*
 * Stand-in for the QQ wallet pay SDK, written for this project (see OpenApiFactory): receives the
 * wallet's answer.
 */
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public interface IOpenApiListener {

    void onOpenResponse(PayResponse response);
}

/*
 * Stand-in for the QQ wallet pay SDK, written for this project (see OpenApiFactory): the wallet an
 * app pays through.
 */
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {

    /** Sends the pay to the wallet; false when it is not taken (bad parameters, other app id). */
    boolean execApi(PayApi api, IOpenApiListener listener);
}

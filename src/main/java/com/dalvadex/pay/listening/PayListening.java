package com.dalvadex.pay.listening;

import com.dh.logsdk.log.Log;
import com.dalvadex.pay.entities.PayCallBackInfo;

/**
 * Receives the end of a pay. OnSuccess carries what the cashier reported (paid, given up or
 * failed, see PayCallBackType); OnFailure an error of the pay process itself. Subclasses call
 * super, which logs the result.
 */
public class PayListening {

    public void OnSuccess(PayCallBackInfo callBackInfo) {
        Log.d("pay result: " + callBackInfo.getCallBackType() + ", " + callBackInfo.getResult());
    }

    public void OnFailure(int errorNo, String strMsg) {
        Log.e("pay error: " + errorNo + ", " + strMsg);
    }
}

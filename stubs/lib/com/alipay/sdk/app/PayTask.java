// Plain stand-in for the Alipay payment service, written from this app's calls; see README.
// It never pays: every order is answered as cancelled by the user (unpaid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** The order info last passed to pay. */
    public static String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}

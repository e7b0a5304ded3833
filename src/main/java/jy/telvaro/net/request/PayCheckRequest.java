/*
 * Posts a PayCheck form for an order and the logged-in user from the constructor, so creating the
 * object sends the request.
 */
package jy.telvaro.net.request;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.activity.PaymentActivity;
import jy.telvaro.net.xmltools.XmlData;

public class PayCheckRequest {
    /**
     * 支付校验
     */

    public PayCheckRequest(final String orderId, final String orderAmt) {
        FormRequest client = new FormRequest();
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("userId", TelvaRo.getLoginUserId());
        params.put("orderId", orderId);
        params.put("orderAmt", orderAmt);
        client.post("PayCheck", params, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData data) {
                // Both outcomes build a QueryOrderTask for the same orderId; success passes
                // PaymentActivity.from, failure passes 1.
                new QueryOrderTask(PaymentActivity.from).buildRequest(orderId);
            }

            @Override
            public void onFailed(XmlData data, String msg) {
                // Also reached when send finds no network, since post sets this callback before
                // send reports the failure.
                new QueryOrderTask(1).buildRequest(orderId);
            }
        });
    }
}

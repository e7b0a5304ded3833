/*
 * Fetches an order by orderId and opens OrderInfoActivity with the response and the source value
 * as extras. The loading indicator is shown in buildRequest and dismissed in each callback.
 * Sources 1 and 2, used after payment confirmation and scan payment, also finish the current
 * Activity and any open payment and shopping cart pages before the order page starts.
 */
package jy.telvaro.net.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import jy.telvaro.TelvaRo;
import jy.telvaro.activity.OrderInfoActivity;
import jy.telvaro.activity.PaymentActivity;
import jy.telvaro.activity.ShoppingCartActivity;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

/**
 * @Des 查询订单信息
 */

public class QueryOrderTask extends BaseRequest {

    /**
     * Passed on as the from extra, and only the values 1 and 2 change what onSuccess does.
     */
    private int source = 0;
    /**
     * The Context that starts OrderInfoActivity; the one-argument constructor captures
     * TelvaRo.appContext at construction, not when the response arrives.
     */
    Context context;

    /**
     * With source 1 or 2, onSuccess casts TelvaRo.appContext to Activity, so it must be one when
     * the response arrives.
     */
    public QueryOrderTask(int source) {
        this.source = source;
        context = TelvaRo.appContext;
    }

    public QueryOrderTask(Context context, int source) {
        this.source = source;
        this.context = context;
    }

    @Override
    public void onFailure(String failureTitle) {
        CommonUtils.dismissLoading();
        if (!CommonUtils.isBlank(failureTitle)) {
            CommonUtils.showPrompt(failureTitle);
        }
    }

    @Override
    public void onSuccess(XmlData response) {
        CommonUtils.dismissLoading();
        // 来源为 1 或 2 时关闭当前页以及支付页、购物车页
        if (source == 1 || source == 2) {
            ((Activity) context).finish();
            // The static PaymentActivity and ShoppingCartActivity references are null-checked, so
            // a page that is not held is skipped.
            if (PaymentActivity.paymentActivity != null) {
                PaymentActivity.paymentActivity.finish();
            }
            if (ShoppingCartActivity.shoppingCartActivity != null) {
                ShoppingCartActivity.shoppingCartActivity.finish();
            }
        }

        Intent intent = new Intent(context, OrderInfoActivity.class);
        intent.putExtra("data", response);
        intent.putExtra("from", source);
        context.startActivity(intent);
    }

    @Override
    public void buildRequest(String... params) {
        CommonUtils.showLoading();
        writeHeader("QueryOrderInfo");
        xml += "<orderId>" + params[0] + "</orderId>";
        send();
    }

    @Override
    public void onError(XmlData errorResp) {
        CommonUtils.dismissLoading();
        CommonUtils.showPrompt(errorResp.getRespDesc());
    }

}

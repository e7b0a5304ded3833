/*
 * Posts a CreateOrder form through a FormRequest with this object as its callback, then opens
 * PaymentActivity with the reply or prompts the error.
 */
package jy.telvaro.net.request;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

import jy.telvaro.TelvaRo;
import jy.telvaro.activity.PaymentActivity;
import jy.telvaro.activity.qrcode.QrPayActivity;
import jy.telvaro.activity.shop.ProductOrderSureActivity;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

/**
 * 创建订单
 */
public class CreateOrderRequest implements BaseRequest.Callback {
    /**
     * Sent to PaymentActivity as "from"; 0, the default when setFrom is never called, is sent as
     * 1.
     */
    int from;

    public void setFrom(int from) {
        this.from = from;
    }

    FormRequest client = new FormRequest();

    public void createOrder(Map<String, Object> maps) {
        // Adds userId to the caller's own map, which keeps it after the call.
        maps.put("userId", TelvaRo.getLoginUserId());
        CommonUtils.showLoading();
        client.post("CreateOrder", maps, this);
    }

    @Override
    public void onComplete(XmlData data) {
        CommonUtils.dismissLoading();
        Intent intent = new Intent(TelvaRo.appContext, PaymentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("data", data);//创建订单的xml
        if (from == 0) {
            from = 1;
        }
        intent.putExtra("from", from);
        TelvaRo.appContext.startActivity(intent);
        // Only these two screens are closed after the payment screen starts; any other caller
        // stays open.
        if (TelvaRo.appContext instanceof ProductOrderSureActivity || TelvaRo.appContext instanceof QrPayActivity)
            ((Activity) TelvaRo.appContext).finish();
    }

    @Override
    public void onFailed(XmlData data, String msg) {
        CommonUtils.dismissLoading();
        // Server description wins over msg; when both are blank, as in the offline case where send
        // passes two nulls, nothing is shown.
        if (!CommonUtils.isBlank(data)) {
            msg = data.getRespDesc();
        }
        if (!CommonUtils.isBlank(msg)) {
            CommonUtils.showPrompt(msg);
        }
    }
}

/*
 * Starts a scan or code payment by posting form parameters to one of four endpoints chosen by the
 * scan type, and acts as its own FormRequest callback. For the two scan types, a successful reply
 * leads to an order query with source 2, which opens the order page. For the two code types, it
 * opens Ali_Wx_QrPayActivity with the returned code URL, amount and order id, plus the
 * construction-time orderDesc and the amount tag and desc set beforehand.
 */
package jy.telvaro.net.request;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.activity.qrcode.Ali_Wx_QrPayActivity;
import jy.telvaro.activity.qrcode.ZxingScanActivity;
import jy.telvaro.fragment.WeChat2DBarcodeFragment;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

public class ScanPayTask implements BaseRequest.Callback {

    FormRequest requester = new FormRequest();
    /**
     * The XmlData given at construction, read only for orderDesc; onComplete's response parameter
     * shadows it, which is why that method uses this.response.
     */
    XmlData response;
    int amountTag;
    String desc;
    ZxingScanActivity.SCAN_TYPE scanType;

    public ScanPayTask(XmlData response) {
        this.response = response;
    }

    public void setAmountTag(int amountTag) {
        this.amountTag = amountTag;
    }

    public void setDesc(String body) {
        this.desc = body;
    }

    public void requestPayment(HashMap<String, Object> params,
                               ZxingScanActivity.SCAN_TYPE type) {
        // scanType is stored here because onComplete switches on it to decide how to handle the
        // reply.
        this.scanType = type;
        // The caller's map is modified in place to add the current userId.
        params.put("userId", TelvaRo.getLoginUserId());
        String url = null;
        switch (type) {
            case ALIPAY_SCAN:
                url = "createAliPayTM";
                break;
            case ALIPAY_CODE:
                url = "createAliPaySM";
                break;
            case WECHAT_PAY_SCAN:
                url = "WechatCardPay";
                break;
            case WECHAT_PAY_CODE:
                url = "WechatQRPay";
                break;
        }
        requester.post(url, params, this);
    }

    @Override
    public void onFailed(XmlData errorResponse, String failureTitle) {
        CommonUtils.dismissLoading();
        if (!CommonUtils.isBlank(errorResponse)) {
            failureTitle = errorResponse.getRespDesc();
        }
        if (!CommonUtils.isBlank(failureTitle)) {
            CommonUtils.showPrompt(failureTitle);
        }
    }

    @Override
    public void onComplete(XmlData response) {
        switch (scanType) {
            case ALIPAY_SCAN:
            case WECHAT_PAY_SCAN:
                // 扫码支付成功
                QueryOrderTask task = new QueryOrderTask(2);
                task.buildRequest(response.getValue("orderId"));// 根据
                // orderId
                // 查询订单信息
                break;
            case ALIPAY_CODE:// 支付宝二维码
            case WECHAT_PAY_CODE:// 微信二维码
                CommonUtils.dismissLoading();
                Intent intent = new Intent(TelvaRo.appContext,
                        Ali_Wx_QrPayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("amount", response.getValue("orderAmt"));
                bundle.putString("goodsDes", this.response.getValue("orderDesc"));
                bundle.putString("url", response.getValue("codeUrl"));
                bundle.putString("data", response.getValue("orderId"));
                bundle.putInt("amount_tag", amountTag);
                bundle.putString("desc", desc);
                intent.putExtra("type", scanType);
                intent.putExtras(bundle);
                // The orderId is stored in WeChat2DBarcodeFragment's static field as well as
                // passed in the bundle.
                WeChat2DBarcodeFragment.orderId = response.getValue("orderId");
                TelvaRo.appContext.startActivity(intent);
                break;
        }
    }

}

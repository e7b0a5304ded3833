/*
 * Posts a payment confirmation form through FormRequest while a loading indicator shows, and on
 * success looks up the resulting order by its orderId so the order page opens. On failure it hides
 * the indicator and prompts the server's description, falling back to the given title.
 */
package jy.telvaro.net.request;

import java.util.HashMap;

import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

/**
 * @Des 支付验证
 */

public class ConfirmPaymentRequest {

    FormRequest requester = new FormRequest();

    public void confirmPayment(HashMap<String, Object> params) {
        CommonUtils.showLoading();
        requester.post("ConfirmPayment", params, new BaseRequest.Callback() {

            @Override
            public void onFailed(XmlData errorResponse, String failureTitle) {
                CommonUtils.dismissLoading();
                // A non-blank error response takes priority over failureTitle, and nothing is
                // shown if both are blank.
                if (!CommonUtils.isBlank(errorResponse)) {
                    failureTitle = errorResponse.getRespDesc();
                }
                if (!CommonUtils.isBlank(failureTitle)) {
                    CommonUtils.showPrompt(failureTitle);
                }
            }

            @Override
            public void onComplete(XmlData response) {
                // Source 1 makes QueryOrderTask finish TelvaRo.appContext as an Activity before
                // opening the order page.
                QueryOrderTask task = new QueryOrderTask(1);
                task.buildRequest(response.getValue("orderId"));// 根据
                // orderId
                // 查询订单信息
            }
        });
    }

}

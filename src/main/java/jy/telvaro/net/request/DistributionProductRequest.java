/*
 * Requests DistributionProduct for a kind and a product on behalf of the logged-in user, showing
 * the shared spinner meanwhile and passing outcomes to the callback.
 */
package jy.telvaro.net.request;

import jy.telvaro.TelvaRo;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

public class DistributionProductRequest extends BaseRequest {

    @Override
    public void onFailure(String msg) {
        // A blank message is dropped, so the callback only hears failures that carry text.
        if (!CommonUtils.isBlank(msg)) {
            callback.onFailed(null, msg);
        }
    }

    @Override
    public void buildRequest(String... params) {
        writeHeader("DistributionProduct");
        // params must hold at least two values: the kind id first, the product id second.
        xml += "<kindId>" + params[0] + "</kindId>";
        xml += "<productId>" + params[1] + "</productId>";
        xml += "<userId>" + TelvaRo.getLoginUserId() + "</userId>";
        send();
    }

    @Override
    public void onError(XmlData data) {
        callback.onFailed(data, null);
    }

    @Override
    public void onSuccess(XmlData data) {
        callback.onComplete(data);
    }

    @Override
    public void showLoading(boolean isShow) {
        if (isShow)
            CommonUtils.showLoading();
        else
            CommonUtils.dismissLoading();
    }
}

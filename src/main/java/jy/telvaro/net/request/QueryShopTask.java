/*
 * Requests a single store by the userId passed as the first argument, with a fixed appType. The
 * response or failure is forwarded to the inherited callback.
 */
package jy.telvaro.net.request;

import jy.telvaro.net.xmltools.XmlData;

public class QueryShopTask extends BaseRequest {

    @Override
    public void onFailure(String failureTitle) {
        callback.onFailed(null, failureTitle);
    }

    @Override
    public void onSuccess(XmlData response) {
        callback.onComplete(response);
    }

    @Override
    public void buildRequest(String... params) {
        writeHeader("QueryShop");
        xml += "<userId>" + params[0] + "</userId>";
        xml += "<appType>02</appType>";
        send();
    }

    @Override
    public void onError(XmlData errorResp) {
        callback.onFailed(errorResp, null);
    }

}

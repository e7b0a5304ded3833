/*
 * Requests one page of HotDistributionProduct for a board and forwards every outcome to the
 * callback, which must be set first.
 */
package jy.telvaro.net.request;

import jy.telvaro.net.xmltools.XmlData;

public class HotDistributionProductRequest extends BaseRequest {

    @Override
    public void onFailure(String msg) {
        callback.onFailed(null, msg);
    }


    @Override
    public void buildRequest(String... params) {
        writeHeader("HotDistributionProduct");
        // params[0] is the page and params[1] the board id; both are inserted as given.
        xml += "<page>" + params[0] + "</page>";
        xml += "<boardId>" + params[1] + "</boardId>";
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

}

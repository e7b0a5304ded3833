/*
 * Requests one page of the store list for the logged-in user, ten per page, and hands the response
 * or failure to the inherited callback.
 */
package jy.telvaro.net.request;

import jy.telvaro.TelvaRo;
import jy.telvaro.net.xmltools.XmlData;

/**
 * @Des 查询门店信息
 */

public class QueryShopListTask extends BaseRequest {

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
        writeHeader("QueryShopList");
        // params[0] is the page number, while the userId comes from the current login rather than
        // from the arguments.
        xml += "<page>" + params[0] + "</page>";
        xml += "<pageSize>10</pageSize>";
        xml += "<userId>" + TelvaRo.getLoginUserId() + "</userId>";
        send();
    }

    @Override
    public void onError(XmlData errorResp) {
        callback.onFailed(errorResp, null);
    }

}

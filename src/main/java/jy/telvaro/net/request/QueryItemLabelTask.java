/*
 * Builds a QueryItemLabel request from a label id and page with a fixed page size of 10. Results
 * and failures are forwarded to the inherited callback, and no loading indicator is shown.
 */
package jy.telvaro.net.request;

import jy.telvaro.net.xmltools.XmlData;

/**
 * @Des 查询专题商品
 */

public class QueryItemLabelTask extends BaseRequest {

    @Override
    public void onFailure(String failureTitle) {
        callback.onFailed(null, failureTitle);
    }

    @Override
    public void onSuccess(XmlData response) {
        callback.onComplete(response);
    }

    @Override
    public void showLoading(boolean isLoading) {

    }

    @Override
    public void buildRequest(String... params) {
        writeHeader("QueryItemLabel");
        // params must hold at least two values, label id then page, or the indexing throws.
        xml += "<labelId>" + params[0] + "</labelId>";
        xml += "<page>" + params[1] + "</page>";
        xml += "<pageSize>10</pageSize>";
        send();
    }

    /**
     * 异常情况下的处理
     *
     * @param errorResp errorResp
     */
    @Override
    public void onError(XmlData errorResp) {
        callback.onFailed(errorResp, null);
    }
}

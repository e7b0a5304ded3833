/*
 * Builds a QueryItemLabelList request for a label id and page number with a fixed page size of 10.
 * It passes the response or the failure to the inherited callback and shows no loading indicator.
 */
package jy.telvaro.net.request;

import jy.telvaro.net.xmltools.XmlData;

/**
 * @Des 查询专题商品列表
 */

public class QueryItemLabelListTask extends BaseRequest {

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
        writeHeader("QueryItemLabelList");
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
        // Sends the error response with a null title, while onFailure does the reverse, a null
        // response with the title.
        callback.onFailed(errorResp, null);
    }

}

/*
 * Builds a paged QueryProductList request whose filter element depends on the list type, either a
 * category id or a search keyword. Results and failures are forwarded to the inherited callback.
 */
package jy.telvaro.net.request;

import jy.telvaro.activity.ProductListActivity;
import jy.telvaro.net.xmltools.XmlData;

/**
 * @Des 商品列表
 */

public class QueryProductListTask extends BaseRequest {

    private ProductListActivity.TYPE type;

    public QueryProductListTask(ProductListActivity.TYPE type) {
        this.type = type;
    }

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
        writeHeader("QueryProductList");
        // params are the category id or keyword, then status, then page. For example, HOME_SEARCH
        // with ("shoes", "1", "2") adds keyword shoes, status 1 and page 2, with page size 10.
        switch (type) {
            case HOME_TYPE:
            case NONE:
                xml += "<CategoryId>" + params[0] + "</CategoryId>";
                break;
            case HOME_SEARCH:
                xml += "<keyword>" + params[0] + "</keyword>";
                break;
        }
        xml += "<status>" + params[1] + "</status>";
        xml += "<pageSize>10</pageSize>";
        xml += "<page>" + params[2] + "</page>";
        send();
    }

    @Override
    public void onError(XmlData errorResp) {
        callback.onFailed(errorResp, null);
    }

}

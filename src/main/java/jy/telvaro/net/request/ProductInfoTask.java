/*
 * Requests a product's details by productId, with an optional userId, and opens
 * ProductDetailsActivity with the whole response as its data extra. Failures and errors show a
 * prompt, and a loading indicator is shown during the call.
 */
package jy.telvaro.net.request;

import android.content.Intent;

import jy.telvaro.TelvaRo;
import jy.telvaro.activity.ProductDetailsActivity;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

/**
 * @Des 商品详情
 */

public class ProductInfoTask extends BaseRequest {

    @Override
    public void onFailure(String failureTitle) {
        CommonUtils.showPrompt(failureTitle);
    }

    @Override
    public void onSuccess(XmlData response) {
        Intent intent = new Intent(TelvaRo.appContext, ProductDetailsActivity.class);
        intent.putExtra("data", response);
        TelvaRo.appContext.startActivity(intent);
    }

    @Override
    public void showLoading(boolean isLoading) {
        if(isLoading){
            CommonUtils.showLoading();
        }else{
            CommonUtils.dismissLoading();
        }
    }

    @Override
    public void buildRequest(String... params) {
        writeHeader("GetProductInfo");
        xml += "<productId>" + params[0] + "</productId>";
        // A missing or blank second argument still sends an empty userId element, so the request
        // has the same shape either way.
        if(params.length > 1 && !CommonUtils.isBlank(params[1])){
            xml += "<userId>" + params[1] + "</userId>";
        }else{
            xml += "<userId></userId>";
        }
        send();
    }

    @Override
    public void onError(XmlData errorResp) {
        CommonUtils.showPrompt(errorResp.getRespDesc());
    }

}

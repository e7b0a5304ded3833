/*
 * Fetches product details for the logged-in user and, on success, opens AddSelfProductActivity
 * with the reply, while failures and server errors only show a prompt. The shared loading spinner
 * runs meanwhile, and the callback field is never used, so none needs to be set.
 */
package jy.telvaro.net.request;

import android.content.Intent;

import jy.telvaro.TelvaRo;
import jy.telvaro.activity.AddSelfProductActivity;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

public class AddProductInfoRequest extends BaseRequest {
    @Override
    public void buildRequest(String... params) {
        writeHeader("GetProductInfo");
        xml += "<productId>" + params[0] + "</productId>";
        xml += "<userId>" + TelvaRo.getLoginUserId() + "</userId>";
        send();
    }

    @Override
    public void showLoading(boolean isShow) {
        if (isShow)
            CommonUtils.showLoading();
        else
            CommonUtils.dismissLoading();
    }


    @Override
    public void onFailure(String msg) {
        CommonUtils.showPrompt(msg);
    }

    @Override
    public void onSuccess(XmlData data) {
        // The parsed reply reaches the new screen as the "data" extra, started from the context
        // held in TelvaRo.appContext.
        Intent intent = new Intent(TelvaRo.appContext, AddSelfProductActivity.class);
        intent.putExtra("data", data);
        TelvaRo.appContext.startActivity(intent);
    }

    @Override
    public void onError(XmlData data) {
        CommonUtils.showPrompt(data.getRespDesc());
    }
}

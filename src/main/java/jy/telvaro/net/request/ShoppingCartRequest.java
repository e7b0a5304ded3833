/*
 * Fetches the logged-in user's cart under the application name ShoppingCarList and feeds the reply
 * to the given ShoppingCartActivity, which must be non-null; failures and server errors make its
 * noProductLl view visible.
 */
package jy.telvaro.net.request;

import android.view.View;

import jy.telvaro.TelvaRo;
import jy.telvaro.activity.ShoppingCartActivity;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

/**
 * 获取购物车列表
 */
public class ShoppingCartRequest extends BaseRequest {

    ShoppingCartActivity activity;

    public ShoppingCartRequest(ShoppingCartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void buildRequest(String... params) {
        writeHeader("ShoppingCarList");
        xml += "<userId>" + TelvaRo.getLoginUserId() + "</userId>";
        send();
    }

    @Override
    public void onFailure(String msg) {
        // A blank message, null for example, shows no prompt but still reveals noProductLl.
        if (!CommonUtils.isBlank(msg)) {
            CommonUtils.showPrompt(msg);
        }
        activity.noProductLl.setVisibility(View.VISIBLE);

    }

    @Override
    public void onSuccess(XmlData data) {
        activity.setData(data);
    }

    @Override
    public void onError(XmlData data) {
        CommonUtils.showPrompt(data.getRespDesc());
        activity.noProductLl.setVisibility(View.VISIBLE);

    }

    @Override
    public void showLoading(boolean isShow) {
        // The base showLoading is empty; the shared CommonUtils spinner does the work.
        super.showLoading(isShow);
        if (isShow) {
            CommonUtils.showLoading();
        } else {
            CommonUtils.dismissLoading();
        }
    }
}

/*
 * Fetches product details with an empty userId and hands a successful reply to the fragment given
 * to the constructor, which must be non-null; failures are only logged.
 */
package jy.telvaro.net.request;

import jy.telvaro.TelvaRo;
import jy.telvaro.fragment.BaseFragment;
import jy.telvaro.net.xmltools.XmlData;

/**
 * description：获取产品详情
 */

public class FragmentProductInfoRequest extends BaseRequest {

    BaseFragment fragment;

    public FragmentProductInfoRequest(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void buildRequest(String... params) {
        writeHeader("GetProductInfo");
        xml += "<productId>" + params[0] + "</productId>";
        xml += "<userId></userId>";
        send();
    }

    @Override
    public void onFailure(String msg) {
        TelvaRo.logDebug("错误", msg);
    }

    @Override
    public void onSuccess(XmlData data) {
        fragment.setData(data);
    }

    @Override
    public void onError(XmlData data) {

    }
}

/*
 * Sends a request with no body, named by tag, as soon as it is constructed, routing every outcome
 * to the supplied callback.
 */
package jy.telvaro.net.request;

import jy.telvaro.net.xmltools.XmlData;

public class NamedRequest extends BaseRequest {

    String tag;

    public NamedRequest(String tag, BaseRequest.Callback callback) {
        this.tag = tag;
        // Stored before buildRequest runs, because send calls onFailed right away when offline.
        this.callback = callback;
        buildRequest();
    }

    public void buildRequest(String... params) {
        writeHeader(tag);
        send();
    }

    public void onFailure(String msg) {
        callback.onFailed(null, msg);
    }

    public void onSuccess(XmlData data) {
        callback.onComplete(data);
    }

    @Override
    public void onError(XmlData data) {

        callback.onFailed(data, null);
    }

}

/*
 * Requests the logged-in user's HistoryRecord and forwards every outcome to the callback, which
 * must be set before buildRequest since each handler calls it directly.
 */
package jy.telvaro.net.request;

import jy.telvaro.TelvaRo;
import jy.telvaro.net.xmltools.XmlData;

public class HistoryRecordRequest extends BaseRequest {

    @Override
    public void onFailure(String msg) {
        callback.onFailed(null, msg);
    }


    @Override
    public void buildRequest(String... params) {

        writeHeader("HistoryRecord");
        xml += "<userId>" + TelvaRo.getLoginUserId() + "</userId>";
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

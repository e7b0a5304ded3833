/*
 * Sends an operateNewsRead request for the logged-in user, optionally naming one msgId, and on
 * success updates MineFragment's unread count. Failures and errors are ignored.
 */
package jy.telvaro.net.request;

import jy.telvaro.TelvaRo;
import jy.telvaro.fragment.MineFragment;
import jy.telvaro.net.xmltools.XmlData;

/**
 * @Des 未读消息标记为已读
 */

public class MarkNewsReadTask extends BaseRequest {

    /**
     * Set by buildRequest only when a msgId is passed, and onSuccess uses it to choose between
     * decrementing the count and clearing it.
     */
    private String msgId = null;

    @Override
    public void onFailure(String failureTitle) {

    }

    @Override
    public void onSuccess(XmlData response) {
        String num = null;
        if (msgId != null) {
            // Decrements by one, so newsNum 3 gives "2"; if newsNum is 0, num stays null and the
            // count is set as cleared.
            if ((MineFragment.newsNum - 1 >= 0)) {
                num = "" + (MineFragment.newsNum - 1);
            }
            MineFragment.setNewsNum(num);
        } else {
            MineFragment.setNewsNum(null);
        }
    }

    @Override
    public void buildRequest(String... params) {
        writeHeader("operateNewsRead");
        xml += "<userId>" + TelvaRo.getLoginUserId() + "</userId>";
        if (params != null && params.length > 0) {
            xml += "<msgId>" + params[0] + "</msgId>";
            msgId = params[0];
        }
        xml += "<appType>02</appType>";
        send();
    }

    @Override
    public void onError(XmlData errorResp) {

    }
}

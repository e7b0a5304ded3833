package jy.telvaro.net;

import jy.telvaro.net.xmltools.XmlData;

/**
 * 请求结果回调: respCode 0000 走 onSuccess, 其它应答码走 onError, 发送或解析失败走 onFailure
 */
public interface RequestHandler {
    public void onSuccess(XmlData data);

    public void onError(XmlData data);

    public void onFailure(String msg);
}

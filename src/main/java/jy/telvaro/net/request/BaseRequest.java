/*
 * Base for the XML requests here: a subclass's buildRequest calls writeHeader, appends body
 * elements to xml, then calls send, which checks the network, closes the root element, encodes the
 * text with MessageCodec and runs it on a new HttpTask. Results return through the RequestHandler
 * methods each subclass implements, and many forward them to the Callback. writeHeader resets xml,
 * so it must run before any body is appended.
 */
package jy.telvaro.net.request;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.net.HttpTask;
import jy.telvaro.net.NetworkUtil;
import jy.telvaro.net.RequestHandler;
import jy.telvaro.net.xmltools.MessageCodec;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.PromptDialog;

public abstract class BaseRequest implements RequestHandler {
    /**
     * Request text under construction; replaced by writeHeader and closed with </HX> by send.
     */
    String xml;
    boolean cancelled;

    HttpTask httpTask;
    Callback callback;

    /**
     * Receives outcomes forwarded by subclasses; onFailed gets null data when only a message
     * exists, and both arguments null when send finds no network.
     */
    public interface Callback {
        public void onComplete(XmlData data);

        public void onFailed(XmlData data, String message);
    }

    public abstract void buildRequest(String... params);

    /**
     * Stops the running task if there is one and hides the loading indicator; the cancelled flag
     * stays true until the next send clears it.
     */
    public void cancel() {
        if (httpTask != null) {
            httpTask.cancel();
        }
        showLoading(false);
        cancelled = true;
    }

    protected void writeHeader(String application) {
        this.xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
        this.xml += "<HX application=\"" + application + ".Req\"";
        this.xml += " terminalVersion=\"001-" + CommonUtils.getStringRes(R.string.version) + "\"";
        this.xml += " terminalModel=\"" + Build.MODEL + "\"";
        this.xml += " terminalOs=\"" + "android" + Build.VERSION.RELEASE + "\"";
        this.xml += " terminalPhysicalNo=\"" + TelvaRo.pendingJumpUrl + "\"";
        this.xml += " terminalId=\"1.0.0\">";

    }

    public void send() {
        // Offline: no spinner is shown and nothing is sent; the refresh button calls retry, which
        // reruns this same check on the xml already built.
        if (!NetworkUtil.isNetworkAvailable(TelvaRo.appContext)) {
            if (callback != null) {
                callback.onFailed(null, null);
            }
            final PromptDialog dialog = new PromptDialog(TelvaRo.appContext, CommonUtils.getStringRes(R.string.net_not_open),
                    PromptDialog.THEME.OK_AND_CANCEL);
            dialog.show();
            dialog.setOkButton(CommonUtils.getStringRes(R.string.refresh), new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retry();
                    dialog.dismiss();
                }
            });

            dialog.setCancelButton(CommonUtils.getStringRes(R.string.go_now), new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    TelvaRo.appContext.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                }
            });
            return;
        }

        showLoading(true);

        // Lets retry reuse the same text: after one send xml already ends with </HX>, so a second
        // send does not close the root twice.
        if (!xml.endsWith("</HX>")) {
            xml = xml + "</HX>";
        }
        TelvaRo.logDebug("发送的请求报文===>>>" + xml);
        String encrypted = MessageCodec.encodeRequest(xml);
        TelvaRo.logDebug("发送的请求报文密文===>>>" + encrypted);
        httpTask = new HttpTask();
        httpTask.execute(encrypted, this, this);
        cancelled = false;
    }

    public void retry() {
        send();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void showLoading(boolean isShow) {
    }

}

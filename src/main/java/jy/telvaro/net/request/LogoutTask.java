/*
 * Sends a LoginOut request for the logged-in user under a blocking loading indicator. On success
 * it clears TelvaRo.userData and opens LoginActivity with a data extra of 2, while failures and
 * errors are shown as prompts.
 */
package jy.telvaro.net.request;

import android.content.Intent;

import jy.telvaro.TelvaRo;
import jy.telvaro.activity.LoginActivity;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

/**
 * @Des 退出登陆
 */
public class LogoutTask extends BaseRequest {

    @Override
    public void onFailure(String failureTitle) {
        CommonUtils.showPrompt(failureTitle);
    }

    @Override
    public void onSuccess(XmlData response) {
        TelvaRo.userData = null;
        Intent intent = new Intent(TelvaRo.appContext, LoginActivity.class);
        intent.putExtra("data",2);
        TelvaRo.appContext.startActivity(intent);
    }

    @Override
    public void showLoading(boolean isLoading) {
        if(isLoading){
            CommonUtils.showBlockingLoading();
        }else{
            CommonUtils.dismissLoading();
        }
    }

    @Override
    public void buildRequest(String... params) {
        writeHeader("LoginOut");
        // The user id is read while building the request, before onSuccess clears userData.
        xml += "<userId>" + TelvaRo.getLoginUserId() + "</userId>";
        send();
    }

    @Override
    public void onError(XmlData errorResp) {
        CommonUtils.showPrompt(errorResp.getRespDesc());
    }
}

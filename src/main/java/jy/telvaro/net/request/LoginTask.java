/*
 * Builds the UserLogin XML request from a phone number and password and attaches a device token
 * that is kept in preferences and reused while the same phone logs in again. The same token is
 * registered as the JPush alias before the request is sent. A successful response, or an error
 * with code 4001, is stored in TelvaRo's static user fields, and the phone and userId are saved to
 * preferences; other errors and failures show a dialog. On success, the previous
 * LoginActivity.userId is compared with the current login user id to choose between restarting at
 * MainActivity and returning to the login page.
 */
package jy.telvaro.net.request;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;
import java.util.UUID;

import jy.telvaro.ActivityStack;
import jy.telvaro.TelvaRo;
import jy.telvaro.activity.LoginActivity;
import jy.telvaro.activity.MainActivity;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.PromptDialog;

/**
 * @Des 登录接口
 */

public class LoginTask extends BaseRequest {

    /**
     * Reuses the stored uuid unless none is stored or the phone differs from the last saved phone.
     * In that case a fresh random UUID with its hyphens removed is stored, so logging in with a
     * new number yields a new 32-character token. The saved phone itself is only updated later, in
     * onSuccess or onError.
     */
    private String generateToken(String phone) {
        String uuid = CommonUtils.getPreference("uuid");
        String SPPhone = CommonUtils.getPreference("phone");
        if (CommonUtils.isBlank(uuid) || !phone.equals(SPPhone)) {
            uuid = UUID.randomUUID().toString();
            if (uuid != null) {
                uuid = uuid.replace("-", "").trim();
            }
            CommonUtils.putPreference("uuid", uuid);
        }
        return uuid;
    }

    @Override
    public void onFailure(String failureTitle) {
        new PromptDialog(TelvaRo.appContext, failureTitle, PromptDialog.THEME.SIMPLE_OK).show();
    }

    @Override
    public void onSuccess(XmlData response) {
        TelvaRo.userData = response;
        TelvaRo.status = response.getValue("status");
        TelvaRo.tradeType = response.getValue("role");
        TelvaRo.flag = response.getValue("collectedFlag");
        // LoginActivity.userId still holds the previous login's userId here, because it is only
        // overwritten at the end of this method.
        String object = LoginActivity.userId;
        if (!CommonUtils.isBlank(object) && !TelvaRo.getLoginUserId().equals(
                object)) {
            // 如果是不同userId登陆，显示MainActivity
            Intent intent = new Intent(TelvaRo.appContext, MainActivity.class);
            TelvaRo.appContext.startActivity(intent);
            ActivityStack.getInstance().finishAll();
        } else {
            // 否则回到 LoginActivity
            ActivityStack.getInstance().finishAbove(LoginActivity.class);
        }
        CommonUtils.putPreference("phone", response.getValue("mobile"));// phone
        CommonUtils.putPreference("userId", TelvaRo.getLoginUserId());// userId
        LoginActivity.userId = response.getValue("userId");
    }

    @Override
    public void showLoading(boolean isLoading) {
        if (isLoading) {
            CommonUtils.showLoading();
        } else {
            CommonUtils.dismissLoading();
        }
    }

    @Override
    public void buildRequest(String... params) {
        // params[0] is the phone and params[1] the password, and both are inserted into the XML
        // exactly as given.
        String uuid = generateToken(params[0]);
        writeHeader("UserLogin");
        xml += "<mobile>" + params[0] + "</mobile>";
        xml += "<password>" + params[1] + "</password>";
        xml += "<token>" + uuid + "</token>";
        xml += "<osMode></osMode>";
        // The alias registration result is not checked, because the callback body is empty.
        JPushInterface.setAlias(TelvaRo.appContext, uuid, new TagAliasCallback() {

            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
            }
        });
        send();
    }

    /**
     * 响应码为 4001 时保存用户信息并关闭登录页，否则提示错误
     *
     * @param errorResp errorResp
     */
    @Override
    public void onError(XmlData errorResp) {
        // Code 4001 is handled like a login: it stores the user data and closes the login page.
        // Unlike onSuccess, it leaves TelvaRo.flag and LoginActivity.userId unchanged.
        // TelvaRo.appContext must be a LoginActivity here or the cast throws.
        if ("4001".equals(errorResp.getRespCode())) {
            TelvaRo.userData = errorResp;
            TelvaRo.status = errorResp.getValue("status");
            TelvaRo.tradeType = errorResp.getValue("role");
            ((LoginActivity) TelvaRo.appContext).finish();
            CommonUtils.putPreference("phone", errorResp.getValue("mobile"));// phone
            CommonUtils.putPreference("userId", TelvaRo.getLoginUserId());// userId
            return;
        }
        new PromptDialog(TelvaRo.appContext, errorResp.getRespDesc(), PromptDialog.THEME.SIMPLE_OK).show();
    }

}

/*
 * Second step of resetting the login password. The phone number arrives in the "data" extra, is
 * shown masked, and a verification code is requested for it as soon as the views are built.
 * getMsnBtn asks for a code again for the same number, and psdEt opens a custom keyboard dialog
 * for the new password. signInBtn checks phone, password and SMS code before posting
 * UserResetLoginPwd with a digest instead of the plain password. On success, the prompt dialog's
 * OK button finishes activities back to LoginActivity.
 */
package jy.telvaro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import jy.telvaro.ActivityStack;
import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.DigestUtil;
import jy.telvaro.tools.InputState;
import jy.telvaro.views.PromptDialog;

public class ResetPsdActivity extends BaseActivity {
    /**
     * Label showing the masked number the code was sent to; the phone itself is always read from
     * the intent.
     */
    TextView userEt;
    /**
     * Its text is read as the new password at submit; it is filled through showKeyboardDialog, not
     * typed into directly.
     */
    Button psdEt;
    EditText msnMessage;
    TextView getMsnBtn;
    Button signInBtn;

    /**
     * Posts GetCheckCode with the number, empty orderId and orderType and codeType "02"; the
     * loading indicator stays up until either callback runs.
     */
    private void sendMac(String phone) {
        CommonUtils.showLoading();
        FormRequest request = new FormRequest();
        HashMap<String, Object> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("orderId", "");
        map.put("orderType", "");
        map.put("codeType", "02");
        request.post("GetCheckCode", map, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData data) {
                // The returned checkCode is stored in the global TelvaRo.searchKeyword.
                TelvaRo.searchKeyword = data.getValue("checkCode");
                CommonUtils.showToast(getString(R.string.send_mac_success));
                // The countdown is started with true only after a code was actually sent.
                CommonUtils.startCountdown(getMsnBtn, true);
                CommonUtils.dismissLoading();
            }

            @Override
            public void onFailed(XmlData data, String error) {
                CommonUtils.dismissLoading();
                // A parsed server description replaces the transport error text when a response
                // object exists.
                if (data != null) {
                    error = data.getRespDesc();
                }
                showToast(error);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_reset_psd;
    }

    @Override
    protected void createViews() {
        userEt = getViewById(userEt, R.id.reset_phone_tv);
        psdEt = getViewById(psdEt, R.id.sign_in_psd);
        msnMessage = getViewById(msnMessage, R.id.sign_in_message);
        getMsnBtn = getViewById(getMsnBtn, R.id.sign_in_get_msn);
        signInBtn = getViewById(signInBtn, R.id.sign_in);
        // Called with false both before and after the initial sendMac; only a successful send
        // calls it with true.
        CommonUtils.startCountdown(getMsnBtn, false);
        setClickListener(getMsnBtn, signInBtn, findViewById(R.id.header_img_left), psdEt);
        initHeader(getString(R.string.reset_login_psd));
        // The number is masked with CommonUtils.maskPhone before being placed into the mac_send_to
        // string.
        userEt.setText(getString(R.string.mac_send_to, CommonUtils.maskPhone(intent.getStringExtra("data"))));
        sendMac(intent.getStringExtra("data"));
        CommonUtils.startCountdown(getMsnBtn, false);
    }

    @Override
    protected void viewClick(View view) {
        switch (view.getId()) {
            case R.id.sign_in_get_msn:
                // Asking again reuses the number from the intent, since this screen has no
                // editable phone field.
                String user2 = intent.getStringExtra("data");
                if (CommonUtils.isValidPhone(user2)) {
                    sendMac(user2);
                }
                break;
            case R.id.sign_in_psd:
                // The flag is cleared before the keyboard dialog opens for psdEt.
                InputState.isPasswordInput = false;
                CommonUtils.showKeyboardDialog(mContext, psdEt, R.id.sign_in_psd, 16, true
                        , null, null, getString(R.string.input_password));
                break;
            case R.id.sign_in:
                String user = intent.getStringExtra("data");
                String psd = psdEt.getText().toString();
                String msn = msnMessage.getText().toString();
                // Checks run in order: phone and password validity, then spaces (the only case
                // with a toast here), then the SMS code. Failing any of them sends nothing.
                if (CommonUtils.isValidPhone(user) && CommonUtils.isValidPassword(psd)) {
                    if (psd.indexOf(" ")>=0){
                        showToast("密码不能包含空格");
                        return;
                    }
                    if (CommonUtils.isValidSmsCode(msn)) {
                        CommonUtils.showLoading();
                        FormRequest request = new FormRequest();
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("mobile", user);
                        // The password is sent as DigestUtil.digest of phone + password +
                        // sliceKeyAlphabet(phone, password), never as plain text.
                        map.put("newPassword", DigestUtil.digest(user + psd + CommonUtils.sliceKeyAlphabet(user, psd)));
                        map.put("checkCode", msn);
                        request.post("UserResetLoginPwd", map, new BaseRequest.Callback() {
                            @Override
                            public void onComplete(XmlData data) {
                                CommonUtils.dismissLoading();
                                //then see prompt dialog
                                PromptDialog dialog = new PromptDialog(mContext, getString(R.string.reset_login_psd_success), PromptDialog.THEME.SIMPLE_OK);
                                dialog.show();
                                dialog.setOkListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // OK finishes every activity above LoginActivity, so the
                                        // user lands back on login.
                                        ActivityStack.getInstance().finishUntil(LoginActivity.class);
                                    }
                                });
                            }

                            @Override
                            public void onFailed(XmlData data, String error) {
                                CommonUtils.dismissLoading();
                                // This check uses CommonUtils.isBlank on the response object,
                                // where sendMac compares it with null.
                                if (!CommonUtils.isBlank(data)) {
                                    error = data.getRespDesc();
                                }
                                // A blank error shows no prompt at all.
                                if (!CommonUtils.isBlank(error))
                                    CommonUtils.showPrompt(error);
                            }
                        });
                    }
                }
                break;
            case R.id.header_img_left:
                onBackPressed();
                break;
        }
    }
}

/*
 * Lets a signed-in user change the 6-digit payment password, confirmed by an SMS check code.
 * Tapping a password field opens a keyboard dialog in password mode. The code button posts
 * GetCheckCode for the stored mobile number, and the update button checks the fields before
 * posting UserUpdatePayPwd. Unlike the login-password screen, both passwords are hashed and then
 * RSA-encrypted with MessageCodec's public key, and the check code sent is a digest of what the
 * user typed.
 */
package jy.telvaro.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.MessageCodec;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.DigestUtil;
import jy.telvaro.tools.InputState;
import jy.telvaro.views.PromptDialog;

public class UpdatePayPswActivity extends BaseActivity implements
        android.view.View.OnClickListener {

    private ImageView rlReturn;
    private Button btnUpdate, etOldPsw, etNewPsw1, etNewPsw2;
    private RelativeLayout rootView;
    private boolean isStart=false;
    private EditText etMac;
    private Button btn_get_mac_register;

    /**
     * Clicks on the views registered here arrive in viewClick. The code button starts in the state
     * set by startCountdown with false, and the success callback calls it again with true.
     */
    @Override
    protected void createViews() {
        initHeader(getString(R.string.modify_pay_psw));
        btn_get_mac_register= (Button) findViewById(R.id.btn_get_mac_register);
        btn_get_mac_register.setOnClickListener(this);
        // The back button is the header's left image, looked up inside the header view found under
        // rootView.
        rlReturn = getViewById(getViewById(rootView,R.id.update_pay_psw_header),rlReturn,R.id.header_img_left);
        rlReturn.setOnClickListener(this);
        btnUpdate = (Button) findViewById(R.id.btn_update_pas_psw);
        btnUpdate.setOnClickListener(this);
        etOldPsw = (Button) findViewById(R.id.et_old_psw);
        etOldPsw.setOnClickListener(this);
        etNewPsw1 = (Button) findViewById(R.id.et_new_psw_1);
        etNewPsw1.setOnClickListener(this);
        etNewPsw2 = (Button) findViewById(R.id.et_new_psw_2);
        etNewPsw2.setOnClickListener(this);
        etMac = (EditText) findViewById(R.id.et_mac);
        etMac.setOnClickListener(this);
        CommonUtils.startCountdown(btn_get_mac_register, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_safe_update_pay_psw;
    }

    /**
     * Clicks are handled here rather than in onClick, with one branch per registered view. A click
     * on etMac matches no branch and does nothing.
     */
    @Override
    protected void viewClick(View v) {
        if (v == rlReturn) {
            onBackPressed();
        } else if (v == etOldPsw) {
            // The shared password-input flag is set before each dialog. The 6 passed here matches
            // the hint telling the user the pay password is six digits.
            InputState.isPasswordInput = true;
            CommonUtils.showKeyboardDialog(mContext, etOldPsw,
                    R.id.et_old_psw, 6, true, null, null,
                    "支付密码为6位数字组合");
        } else if (v == etNewPsw1) {
            InputState.isPasswordInput = true;
            CommonUtils.showKeyboardDialog(mContext, etNewPsw1,
                    R.id.et_new_psw_1, 6, true, null, null,
                    "支付密码为6位数字组合");
        } else if (v == etNewPsw2) {
            InputState.isPasswordInput = true;
            CommonUtils.showKeyboardDialog(mContext, etNewPsw2,
                    R.id.et_new_psw_2, 6, true, null, null,
                    "支付密码为6位数字组合");
        } else if (v == btn_get_mac_register) {
            String mobile = TelvaRo.userData.getValue("mobile");
            // If the stored mobile number fails isValidPhone, no request is sent and nothing here
            // tells the user.
            boolean valid = CommonUtils.isValidPhone(mobile);
            if (valid) {
                CommonUtils.showLoading();
                FormRequest form = new FormRequest();
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("mobile", mobile);
                params.put("orderId", "");
                params.put("orderType", "");
                params.put("codeType", "03");
                form.post("GetCheckCode", params, new BaseRequest.Callback() {
                    @Override
                    public void onComplete(XmlData data) {
                        CommonUtils.startCountdown(btn_get_mac_register, true);
                        // The code goes into the same static field the login-password screen uses.
                        // This screen's update request does not read it; it sends the typed code
                        // instead.
                        TelvaRo.searchKeyword = (data.getValue("checkCode"));
                        CommonUtils.dismissLoading();

                    }

                    @Override
                    public void onFailed(XmlData data, String errorMsg) {
                        // The server's response description takes priority over the transport
                        // message, and nothing is shown if both are blank.
                        if (!CommonUtils.isBlank(data)) {
                            errorMsg = data.getRespDesc();
                        }
                        if (!CommonUtils.isBlank(errorMsg)) {
                            showToast(errorMsg);
                        }
                        CommonUtils.dismissLoading();
                    }
                });
            }
        } else if (v == btnUpdate) {
            String oldPsw = etOldPsw.getText().toString();
            String newPsw1 = etNewPsw1.getText().toString();
            String newPsw2 = etNewPsw2.getText().toString();
            String macCode = etMac.getText().toString();
            // Unlike the login screen, the old pay password gets no length check. The new one must
            // pass isValidPassword; if it fails, the chain ends after the toast because no later
            // branch runs.
            if (oldPsw.equals("")) {
                CommonUtils.showToast("原支付密码不能为空!");
                return;
            } else if (newPsw1.equals("")) {
                CommonUtils.showToast("新支付密码不能为空!");
                return;
            }else if (!CommonUtils.isValidPassword(newPsw1)) {
                CommonUtils.showToast("您输入的密码过于简单，请重新输入");
            } else if (newPsw2.equals("")) {
                CommonUtils.showToast("确认密码不能为空!");
                return;
            } else if (!newPsw1.equals(newPsw2)) {
                CommonUtils.showToast("两次密码不一致");
                return;
            }else if (CommonUtils.isValidSmsCode(macCode)) {
                String mobile = TelvaRo.userData.getValue("mobile");
                FormRequest form = new FormRequest();
                CommonUtils.showLoading();
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("userId", TelvaRo.getLoginUserId());
                // The digest of mobile, password and the sliceKeyAlphabet value is turned into
                // bytes and RSA-encrypted. The new password below goes through the same steps, so
                // the server receives both in one form.
                params.put("payPassword", MessageCodec.rsaEncryptToString(DigestUtil.digest(mobile
                        + oldPsw + CommonUtils.sliceKeyAlphabet(mobile, oldPsw)).getBytes(),MessageCodec.publicKey()));//旧支付密码
                // The typed code is sent as a digest, not the value saved from GetCheckCode.
                params.put("checkCode", DigestUtil.digest(macCode));
                params.put("newPayPassword", MessageCodec.rsaEncryptToString(DigestUtil.digest(mobile
                        + newPsw1 + CommonUtils.sliceKeyAlphabet(mobile, newPsw1)).getBytes(),MessageCodec.publicKey()));//新支付密码
                form.post("UserUpdatePayPwd", params,
                        new BaseRequest.Callback() {
                            @Override
                            public void onComplete(XmlData data) {
                                CommonUtils.dismissLoading();
                                PromptDialog alertDialog = new PromptDialog(mContext, getString(R.string.pay_psd_change_success), PromptDialog.THEME.SIMPLE_OK_FINISH);
                                alertDialog.show();
                                // Called after show; it marks the success dialog as not
                                // cancelable.
                                alertDialog.setCancelable(false);

                            }

                            @Override
                            public void onFailed(XmlData data, String errorMsg) {
                                CommonUtils.dismissLoading();
                                if (!CommonUtils.isBlank(data)) {
                                    errorMsg = data.getRespDesc();
                                }
                                if (!CommonUtils.isBlank(errorMsg)) {
                                    // A failure prompt is shown only when some message text is
                                    // available.
                                    CommonUtils.showPrompt(errorMsg);
                                }
                            }
                        });
            }


        }
    }

}

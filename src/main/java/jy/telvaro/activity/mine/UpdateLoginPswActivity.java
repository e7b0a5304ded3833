/*
 * Lets a signed-in user change the login password, with an SMS check code as a second step. The
 * screen shows the stored mobile number. Tapping the code button posts GetCheckCode and saves the
 * returned checkCode in the static TelvaRo.searchKeyword. Tapping update checks the three password
 * fields in turn and then posts UserUpdateLoginPwd, sending whatever code that static field holds
 * at that moment. The password fields are Buttons that open a keyboard dialog rather than taking
 * typed input.
 */
package jy.telvaro.activity.mine;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.DigestUtil;
import jy.telvaro.tools.InputState;
import jy.telvaro.views.PromptDialog;

public class UpdateLoginPswActivity extends BaseActivity {

    private ImageView rlReturn;
    private TextView idnumber_tv;
    private TextView btn_get_mac_register;
    Button btnUpdate,etOldPsw,etNewPsw1,etNewPsw2;
    private EditText etMac;

    /**
     * Called once from createViews to bind views and wire listeners. Both requests later read the
     * mobile number back from idnumber_tv, so it must be filled here before any click.
     */
    private void init() {
        initHeader("修改登录密码");
        idnumber_tv = (TextView) findViewById(R.id.idnumber_tv);
        idnumber_tv.setText(TelvaRo.userData.getValue("mobile"));
        rlReturn = (ImageView) findViewById(R.id.header_img_left);
        rlReturn.setOnClickListener(this);
        btnUpdate = (Button) findViewById(R.id.btn_update_login_psw);
        btnUpdate.setOnClickListener(this);
        etOldPsw = (Button) findViewById(R.id.et_old_psw);
        etNewPsw1 = (Button) findViewById(R.id.et_new_psw_1);
        etNewPsw2 = (Button) findViewById(R.id.et_new_psw_2);
        etMac = (EditText) findViewById(R.id.et_mac);
        btn_get_mac_register = (TextView) findViewById(R.id.btn_get_mac_register);
        btn_get_mac_register.setOnClickListener(this);
        // Called with false at setup; the request callback calls it again with true once a code
        // has come back.
        CommonUtils.startCountdown(btn_get_mac_register, false);
        setClickListener(etOldPsw,etNewPsw1,etNewPsw2);
    }


    @Override
    protected void createViews() {
        init();
    }

    @Override
    protected int requestContentLayout() {
        return R.layout.safe_update_login_psw;
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first, so any handling in BaseActivity happens before the branches
        // below.
        super.onClick(v);
        if(v == rlReturn){
            onBackPressed();
        }else if (v==btn_get_mac_register){
            CommonUtils.showLoading();
            FormRequest form = new FormRequest();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("mobile",idnumber_tv.getText().toString());
            params.put("orderId", "");
            params.put("orderType", "");
            // This screen asks for code type "08", while the pay-password screen asks the same
            // GetCheckCode endpoint for "03".
            params.put("codeType", "08");
            form.post("GetCheckCode", params, new BaseRequest.Callback(){
                @Override
                public void onComplete(XmlData data) {
                    CommonUtils.startCountdown(btn_get_mac_register, true);
                    // The code is saved in a static app-wide field rather than on this screen. The
                    // update request below reads it back, and the pay-password screen writes to
                    // the same field.
                    TelvaRo.searchKeyword = data.getValue("checkCode");
                    CommonUtils.dismissLoading();
                }

                @Override
                public void onFailed(XmlData data, String errorMsg) {
                    // Shows the server's response description, or the transport error text when no
                    // response data came back.
                    showToast(CommonUtils.isBlank(data) ? errorMsg : data.getRespDesc());
                    CommonUtils.dismissLoading();
                }
            });
        }else if (v==btnUpdate){
            String oldPsw = etOldPsw.getText().toString();
            String newPsw1 = etNewPsw1.getText().toString();
            String newPsw2 = etNewPsw2.getText().toString();
            String macCode = etMac.getText().toString();
            // The checks run in this order and stop at the first failure, each with its own toast.
            // For example, an old password "abc12" (5 chars) stops at the length check, and a new
            // password "abc 123" stops at the space check. The space check needs no return because
            // no later branch runs once one has matched.
            if (oldPsw.equals("")) {
                CommonUtils.showToast("旧密码不能为空");
                return;
            }else if (oldPsw.length()<6){
                CommonUtils.showToast("旧密码不正确");
                return;
            }else if (newPsw1.equals("")) {
                CommonUtils.showToast("新密码不能为空");
                return;
            }else if (newPsw1.length()<6) {
                CommonUtils.showToast("密码不能少于6位");
                return;
            }else if (newPsw1.indexOf(" ") >= 0) {
                showToast("密码不能包含空格");
            }else if (newPsw2.equals("")) {
                CommonUtils.showToast("确认密码不能为空");
                return;
            }else if (!newPsw1.equals(newPsw2)) {
                CommonUtils.showToast("两次密码输入不一致");
                return;
            }else if(CommonUtils.isValidSmsCode(macCode)){
                String mobile = idnumber_tv.getText().toString();
                CommonUtils.showLoading();
                FormRequest form = new FormRequest();
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("mobile", idnumber_tv.getText().toString());
                // Each password is hashed together with the mobile number and a value derived from
                // both. For mobile "13800000000" and password "abc123", the digest input starts
                // with "13800000000abc123". The new password is hashed the same way.
                params.put("password", DigestUtil.digest(mobile + oldPsw + CommonUtils.sliceKeyAlphabet(mobile, oldPsw)));
                params.put("newPassword", DigestUtil.digest(mobile + newPsw1 + CommonUtils.sliceKeyAlphabet(mobile, newPsw1)));
                params.put("checkCode", TelvaRo.searchKeyword);
                params.put("userId", TelvaRo.getLoginUserId());
                form.post("UserUpdateLoginPwd", params, new BaseRequest.Callback() {
                    @Override
                    public void onComplete(XmlData data) {
                        CommonUtils.dismissLoading();
                        new PromptDialog(mContext, "密码修改成功", PromptDialog.THEME.SIMPLE_OK_FINISH).show();
                    }

                    @Override
                    public void onFailed(XmlData data, String errorMsg) {
                        CommonUtils.dismissLoading();
                        if (!CommonUtils.isBlank(data)) {
                            errorMsg = data.getRespDesc();
                        }
                        if (!CommonUtils.isBlank(errorMsg)) {
                            // The prompt appears only when there is text, so a failure with
                            // neither response data nor a message just hides the loader.
                            CommonUtils.showPrompt(errorMsg);
                        }
                    }
                });
            }

        }else if (v== etOldPsw){
            // Login-password fields clear this shared flag and pass 16 to the keyboard dialog,
            // whereas the pay-password screen sets the flag and passes 6.
            InputState.isPasswordInput = false;
            CommonUtils.showKeyboardDialog(mContext, etOldPsw, R.id.et_old_psw, 16, true, null, null, getString(R.string.input_password));
        }else if (v== etNewPsw1){
            InputState.isPasswordInput = false;
            CommonUtils.showKeyboardDialog(mContext, etNewPsw1, R.id.et_new_psw_1, 16, true, null, null, getString(R.string.input_password));
        }else if (v== etNewPsw2){
            InputState.isPasswordInput = false;
            CommonUtils.showKeyboardDialog(mContext, etNewPsw2, R.id.et_new_psw_2, 16, true, null, null, getString(R.string.input_password));
        }
    }

}

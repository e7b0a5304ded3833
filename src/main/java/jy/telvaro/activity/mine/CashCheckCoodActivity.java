/*
 * Collects an SMS verification code and submits either a balance withdrawal or a balance transfer,
 * then opens the resulting balance record. createViews reads the order details from the "data"
 * extra, shows the masked mobile number and requests a code right away. The confirm button calls
 * takeCash or transfer, chosen by the static CashActivity.isCash flag. Either one, on success,
 * hands its response to queryBalance, which fetches the record and replaces this screen with
 * QueryBalanceRecordActivity. The blocking loader raised before a submit stays up through that
 * second request and is dismissed in whichever callback ends the chain.
 */
package jy.telvaro.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
 * 提现或划转验证码
 */

public class CashCheckCoodActivity extends BaseActivity {
    /**
     * 发送内容tv
     */
    private TextView tv_phone;
    /**
     * 用户的手机号
     */
    private String phone = "";
    /**
     * 支付密码
     */
    private String pwd = "";
    /**
     * 发送验证码的按钮
     */
    private Button btn_get_mac_register;
    /**
     * 确认的按钮
     */
    private Button bindcard_ok_btn;
    /**
     * 填写验证码的edittext
     */
    private EditText et_register_mac;
    /**
     * 返回按钮
     */
    ImageView rlReturn;
    /**
     * 头部布局
     */
    private RelativeLayout rootHeader;
    /**
     * 交易类型
     */
    private String enterType = "";
    /**
     * 提现银行卡
     */
    private String bankCardNo;
    /**
     * 是否个人提现的标志位
     */
    private boolean isPersonal = true;

    /**
     * 查询余额记录
     */
    private void queryBalance(XmlData xmlData) {
        // Called only from the success callbacks of takeCash and transfer, with their response;
        // the balanceRecordId in that response identifies the record to fetch.
        FormRequest formRequest = new FormRequest();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("balanceRecordId", xmlData.getValue("balanceRecordId"));
        formRequest.post("QueryBalanceRecord", params, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData xmlData) {
                CommonUtils.dismissLoading();
                // Assigns the inherited intent field. CLEAR_TOP brings back an existing
                // QueryBalanceRecordActivity and clears the screens above it instead of stacking a
                // new one, and finish removes this screen as well.
                intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("data", xmlData);
                intent.putExtra("Tag", "02");
                // Here "desc" is the int 1 for the next screen, while this screen reads its own
                // "desc" extra as a boolean.
                intent.putExtra("desc", 1);
                preStartActivity(QueryBalanceRecordActivity.class, intent);
                finish();
            }

            @Override
            public void onFailed(XmlData xmlData, String errorMsg) {
                CommonUtils.dismissLoading();
                // A server response takes priority: its description replaces the transport error
                // message, and no prompt is shown when neither yields text.
                if (!CommonUtils.isBlank(xmlData)) {
                    errorMsg = xmlData.getRespDesc();
                }
                if (!CommonUtils.isBlank(errorMsg)) {
                    CommonUtils.showPrompt(errorMsg);
                }
            }
        });
    }

    /**
     * 用户获取验证码时发送的请求
     */
    private void sendMac() {
        CommonUtils.showBlockingLoading();
        FormRequest formRequest = new FormRequest();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", phone);
        params.put("orderId", "");
        params.put("orderType", "");
        // The code type follows the same CashActivity.isCash flag that viewClick uses to pick the
        // submit request, so the code is requested for the operation that will actually be
        // submitted.
        if (CashActivity.isCash) {
            params.put("codeType", "06");//提现
        } else {
            params.put("codeType", "05");//划转
        }

        formRequest.post("GetCheckCode", params, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData xmlData) {
                // The second argument is true here and false in onFailed, so startCountdown is
                // told whether the send succeeded.
                CommonUtils.startCountdown(btn_get_mac_register, true);
                TelvaRo.searchKeyword = xmlData.getValue("checkCode");
                CommonUtils.dismissLoading();
            }

            @Override
            public void onFailed(XmlData xmlData, String errorMsg) {
                // Uses the server description whenever a response object exists, otherwise the
                // transport message.
                showToast(xmlData != null ? xmlData.getRespDesc() : errorMsg);
                CommonUtils.startCountdown(btn_get_mac_register, false);
                CommonUtils.dismissLoading();
            }
        });
    }


    /**
     * 提现
     */
    private void takeCash() {
        CommonUtils.showBlockingLoading();
        // s receives the service name below, chosen together with the parameter names, because the
        // two requests name the same values differently: the card is sent as bankCardNo or
        // accountNo, and the price as amount or amt.
        String s = "";
        FormRequest formRequest = new FormRequest();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", TelvaRo.getLoginUserId());
        params.put("payPassword", pwd);
        // The typed code is sent through DigestUtil.digest rather than as entered; the payment
        // password is sent as passed in the "password" value of the data extra.
        params.put("checkCode", DigestUtil.digest(et_register_mac.getText().toString()));
        if (isPersonal) {
            s = "BalanceWithdraw";//个人提现
            params.put("bankCardNo", bankCardNo);
            params.put("amount", dataHolder.getValue("price"));
            params.put("enterType", enterType);
            params.put("withdrawFee", 0);
        } else {
            s = "CorporateWithdarwal";//企业提现
            params.put("accountNo", bankCardNo);
            params.put("amt", dataHolder.getValue("price"));
            params.put("bank", dataHolder.getValue("bank"));
            params.put("city", dataHolder.getValue("city"));
            params.put("companyName", dataHolder.getValue("companyName"));
            params.put("province", dataHolder.getValue("province"));
            params.put("branchName", dataHolder.getValue("branchName"));
        }
        formRequest.post(s, params, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData xmlData) {
                // Success does not dismiss the loader; queryBalance's callbacks do that.
                queryBalance(xmlData);
            }

            @Override
            public void onFailed(XmlData xmlData, String errorMsg) {
                CommonUtils.dismissLoading();
                if (!CommonUtils.isBlank(xmlData)) {
                    errorMsg = xmlData.getRespDesc();
                }
                if (!CommonUtils.isBlank(errorMsg)) {
                    CommonUtils.showPrompt(errorMsg);
                }
            }
        });
    }

    /**
     * 划转
     */
    private void transfer() {
        CommonUtils.showBlockingLoading();
        FormRequest formRequest = new FormRequest();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", TelvaRo.getLoginUserId());
        params.put("payPassword", pwd);
        params.put("checkCode", DigestUtil.digest(et_register_mac.getText().toString()));
        // The value the caller put into bankCardNo is what the transfer request receives under the
        // mobile key.
        params.put("mobile", bankCardNo);
        params.put("amount", dataHolder.getValue("price"));
        params.put("transferFee", 0);

        formRequest.post("BalanceTransfer", params, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData xmlData) {
                // As with a withdrawal, the loader stays up until queryBalance finishes.
                queryBalance(xmlData);
            }

            @Override
            public void onFailed(XmlData xmlData, String errorMsg) {
                CommonUtils.dismissLoading();
                if (!CommonUtils.isBlank(xmlData)) {
                    errorMsg = xmlData.getRespDesc();
                }
                if (!CommonUtils.isBlank(errorMsg)) {
                    CommonUtils.showPrompt(errorMsg);
                }
            }
        });
    }

    @Override
    protected void createViews() {
        // dataHolder and intent are inherited; the data extra is required, since getValue is
        // called on it in the lines that follow.
        dataHolder = (XmlData) intent.getSerializableExtra("data");
        // Defaults to true, so a caller that omits "desc" gets the personal withdrawal request.
        isPersonal = intent.getBooleanExtra("desc", true);
        // -------------------header------------
        initHeader("获取验证码");
        // ----------------------UI--------------
        phone = TelvaRo.userData.getValue("mobile");
        pwd = dataHolder.getValue("password");
        enterType = dataHolder.getValue("transType");
        bankCardNo = dataHolder.getValue("bankCardNo");
        // ---------发送内容tv------------
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_phone.setText(CommonUtils.maskString(phone, 3, 4));
        // -------------获取验证码按钮----------
        btn_get_mac_register = (Button) findViewById(R.id.btn_get_mac_register);
        btn_get_mac_register.setOnClickListener(this);
        // ----------------最后的确认按钮-------------
        bindcard_ok_btn = (Button) findViewById(R.id.bt_exit_login_wallet);
        bindcard_ok_btn.setOnClickListener(this);
        // ----------输入验证码的edittext-----
        et_register_mac = (EditText) findViewById(R.id.et_register_mac);

        rlReturn = getViewById(getViewById(rootHeader, R.id.addcard_last_header), rlReturn, R.id.header_img_left);
        rlReturn.setOnClickListener(this);
        // --------------------发送验证码的请求--------------
        sendMac();
    }

    @Override
    protected int requestContentLayout() {
        return R.layout.bankcard_add_last_layout;
    }

    @Override
    protected void viewClick(View v) {
        super.viewClick(v);
        if (v == rlReturn) {
            onBackPressed();
        } else if (v == bindcard_ok_btn) {
            // No request is made unless isValidSmsCode accepts the typed code.
            if (CommonUtils.isValidSmsCode(et_register_mac.getText().toString())) {
                if (CashActivity.isCash) {
                    takeCash();//提现
                } else {
                    transfer();//划转
                }
            }
        } else if (v == btn_get_mac_register) {
            // Resending is gated on isValidPhone, whereas the first request from createViews is
            // sent without that check.
            if (CommonUtils.isValidPhone(phone)) {
                sendMac();
            }
        }
    }
}

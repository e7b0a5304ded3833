/*
 * Lets the user either withdraw balance to a chosen bank card or transfer it to another account
 * identified by phone number, with the static isCash flag picking which panel createViews shows.
 * Each onResume calls queryInfo, which refreshes dataHolder and the balance labels, falling back
 * to the cached TelvaRo.userData when the request fails. A tap on either submit button is
 * validated in viewClick against dataHolder's balance, the PIN is digested and RSA-encrypted, and
 * takeCash sends it to CheckPayPwd. Only when that check succeeds are the card or recipient,
 * amount, encrypted password and transType packed into resultHolder and handed to
 * CashCheckCoodActivity.
 */
package jy.telvaro.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.AgreementActivity;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.activity.TempActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.net.xmltools.MessageCodec;
import jy.telvaro.tools.DigestUtil;
import jy.telvaro.tools.InputState;
import jy.telvaro.tools.PayDisplayUtils;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.PromptDialog;

/**
 * 账户提现
 */
public class CashActivity extends BaseActivity {
    private ImageView rl_return;// 左上方
    private Button bt_exit_login_wallet;// 提现
    private EditText et_cash_amount;// 提现金额
    private TextView acount_yuetixian_shouxu,// 手续费
            tx_to_tv,// 提现至
            acount_yuetixian_usermon,// 可提现余额
            acount_balance_will,// 待入账余额
            tixian_tishi_tv,// 该部分仅支持***
            tv_balance_use,// 可提现金额*可用余额
            zhuanzhang_geri_tv;
    private RelativeLayout rl_cash_bank,// 体现银行卡
            rel_drdz, // 单日到账
            rel_grdz, // 隔日到账
            balanceRl;
    private Button et_cash_pay_psw,// 支付密码
            et_zhuanzhang_pay_psw, // 转账账支付密码
            bt_zhuanzhang; // 转账按钮
    private LinearLayout bbm_cash_to_bank, bbm_cash_to_user; //提现至银行卡  转账至其他账户
    private ImageView bankcard_img, // 银行卡图标
            zhuanzhang_liji_img, // 转账立即图标
            zhuanzhang_geri_img; // 转账隔日图标
    /**
     * Holds the bank card record returned by the picker in onActivityResult; takeCash adds the
     * order fields to it, or creates a fresh XmlData when no card record is held, before passing
     * it on.
     */
    private XmlData resultHolder;
    private String payPassword = "";
    String sxf = "0", amount = "0";
    private EditText et_transfer_account, et_zhuanzhang_amount;
    private View view_line;
    private TextView tv_rule, reloadTv;

    /**
     * Static, so its value is shared by every instance and must be set before the views are
     * created; createViews reads it once to choose the withdrawal or transfer panel, and takeCash
     * reads it again to decide whether amount is sent and which transType is stored.
     */
    public static boolean isCash = true;// 默认进来是提现
    /**
     * Tapping rel_drdz sets this to "10" and rel_grdz to "20"; takeCash copies it into transType
     * only for withdrawals.
     */
    private String TAGTX = "10"; // 个人到银行卡代码为10

    /**
     * Overwritten from the picker's "desc" extra in onActivityResult; it decides whether the
     * number comes from bankCardNo or accountNo and is forwarded as "desc" to the next screen.
     */
    boolean isPersonal = true; // true 为个人账户，false 为企业账户
    private ProgressBar loadPb;
    String url = "https://h5.wallet.example/pages/staticExplainPage/cash_withdrawal_rule.jsp"; // 提现说明
    private WebView ruleWebview;

    @Override
    protected void createViews() {

        rl_return = getViewById(getViewById(rel_drdz, R.id.cash_header), rl_return, R.id.header_img_left);
        bbm_cash_to_bank = (LinearLayout) findViewById(R.id.bbm_cash_to_bank);
        bbm_cash_to_user = (LinearLayout) findViewById(R.id.bbm_cash_to_user);
        tixian_tishi_tv = (TextView) findViewById(R.id.tixian_tishi_tv);
        tv_balance_use = (TextView) findViewById(R.id.tv_balance_use);
        view_line = (View) findViewById(R.id.view_line);
        tv_rule = (TextView) findViewById(R.id.cash_rule_txt);
        // parseInt throws NumberFormatException if lowerFee is absent or not a whole number, so
        // the cached user data must carry it before this screen opens.
        sxf = Integer.parseInt(TelvaRo.userData.getValue("lowerFee")) + "";
        balanceRl = getViewById(balanceRl, R.id.balance_will);

        // 这里设置了顶部标题和显示
        if (isCash) {
            initHeader("提现");
            tv_balance_use.setText("可提现金额");
            tixian_tishi_tv.setText("该交易仅支持绑定的储蓄卡");
            bbm_cash_to_bank.setVisibility(View.VISIBLE);
            bbm_cash_to_user.setVisibility(View.GONE);

            // 传过来的提现标记为true
            reloadTv = getViewById(reloadTv, R.id.rule_reload);
            loadPb = getViewById(loadPb, R.id.rule_loading);
            ruleWebview = getViewById(ruleWebview, R.id.cash_rule_webview);

            // JavaScript is on for the rule page; the cache mode serves a cached copy when one
            // exists and goes to the network otherwise, and mixed content is allowed from API 21,
            // where that setting exists.
            WebSettings settings = ruleWebview.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            if (Build.VERSION.SDK_INT >= 21) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            ruleWebview.loadUrl(url);
            // The client keeps the spinner and reload text in step with loading: spinner shown
            // while loading, both hidden on finish, reload text shown on error so a tap can call
            // ruleWebview.reload through viewClick. The request-based onReceivedError is the form
            // the platform calls from API 23.
            ruleWebview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    loadPb.setVisibility(View.GONE);
                    reloadTv.setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    loadPb.setVisibility(View.VISIBLE);
                    reloadTv.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(webView, request, error);
                    loadPb.setVisibility(View.GONE);
                    reloadTv.setVisibility(View.VISIBLE);
                }
            });

            // reloadTv gets a click listener only in withdrawal mode, since the rule page is set
            // up only there.
            setClickListener(reloadTv);
        } else {// 否则则是转账界面
            tixian_tishi_tv.setText("该交易仅支持示例付账户互转");
            initHeader("转到示例付账户");
            tv_balance_use.setText("可用余额");
            bbm_cash_to_bank.setVisibility(View.GONE);
            bbm_cash_to_user.setVisibility(View.VISIBLE);
            // In transfer mode the pending-balance row is hidden and the rule web view is never
            // configured, so ruleWebview and reloadTv stay null.
            balanceRl.setVisibility(View.GONE);
        }

        tx_to_tv = (TextView) findViewById(R.id.tx_to_tv);
        acount_yuetixian_usermon = (TextView) findViewById(R.id.acount_yuetixian_usermon);
        acount_balance_will = (TextView) findViewById(R.id.tv_balance_will);
        et_cash_amount = (EditText) findViewById(R.id.et_cash_amount);
        acount_yuetixian_shouxu = (TextView) findViewById(R.id.acount_yuetixian_shouxu);
        zhuanzhang_geri_tv = (TextView) findViewById(R.id.zhuanzhang_geri_tv);

        et_cash_pay_psw = (Button) findViewById(R.id.et_cash_pay_psw);

        rl_cash_bank = (RelativeLayout) findViewById(R.id.rl_cash_bank);
        rel_drdz = (RelativeLayout) findViewById(R.id.rel_drdz);
        rel_grdz = (RelativeLayout) findViewById(R.id.rel_grdz);

        bankcard_img = (ImageView) findViewById(R.id.bankcard_img);
        zhuanzhang_liji_img = (ImageView) findViewById(R.id.zhuanzhang_liji_img);
        zhuanzhang_geri_img = (ImageView) findViewById(R.id.zhuanzhang_geri_img);
        bt_exit_login_wallet = (Button) findViewById(R.id.bt_exit_login_wallet);

        et_transfer_account = (EditText) findViewById(R.id.et_transfer_account);// 转账账户
        et_zhuanzhang_amount = (EditText) findViewById(R.id.et_zhuanzhang_amount);// 转账金额
        et_zhuanzhang_pay_psw = (Button) findViewById(R.id.et_zhuanzhang_pay_psw);// 转账输支付密码
        bt_zhuanzhang = (Button) findViewById(R.id.bt_zhuanzhang);// 转账按钮

        // Only the transfer amount field gets this formatter.
        CommonUtils.addAmountFormatter(et_zhuanzhang_amount);// 限制小数位数

        // A blank withdrawRate1 hides the next-day option, its image and the divider, leaving
        // TAGTX at its default "10".
        if (CommonUtils.isBlank(TelvaRo.userData.getValue("withdrawRate1"))) {// 如果费率为空 隔日费率不显示
            rel_grdz.setVisibility(View.GONE);
            zhuanzhang_geri_img.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
        }
        setClickListener(bt_exit_login_wallet, rel_grdz, rel_drdz, rl_cash_bank, rl_return, et_cash_pay_psw, bt_zhuanzhang, et_zhuanzhang_pay_psw, tv_rule);
    }

    /**
     * Fetches the latest balance for the logged-in user, with appType fixed at "02". Both
     * callbacks set dataHolder before setMoney, so the balance checks in viewClick have a source
     * once a response has arrived.
     */
    private void queryInfo() {
        FormRequest request = new FormRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", TelvaRo.getLoginUserId());
        params.put("appType", "02");

        request.post("CustomerInfoQuery", params, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData data) {
                // The fresh status and balance are also copied into TelvaRo, so screens reading
                // the cached user data see the new balance.
                dataHolder = data;
                setMoney();
                TelvaRo.status = dataHolder.getValue("status");
                TelvaRo.userData.setValue("balance", dataHolder.getValue("balance"));
            }

            @Override
            public void onFailed(XmlData error, String errormsg) {// 如果失败，则使用缓存的用户数据
                // The cached user data must hold a balance entry, because the submit checks parse
                // dataHolder's balance as a number.
                dataHolder = TelvaRo.userData;
                setMoney();
            }
        });
    }

    /**
     * Writes the available and pending balances into their labels through
     * CommonUtils.formatCentsToYuan, so dataHolder values are treated as cent strings, matching
     * the toCents comparisons in viewClick.
     */
    private void setMoney() {
        acount_yuetixian_usermon.setText(CommonUtils.formatCentsToYuan(dataHolder.getValue("balance")) + "元");
        String stayAccount = dataHolder.getValue("stayAccount");
        // A blank stayAccount shows "0.00元" instead of formatting an empty value.
        if (CommonUtils.isBlank(stayAccount)) {
            acount_balance_will.setText("0.00元");
        } else {
            acount_balance_will.setText(CommonUtils.formatCentsToYuan(stayAccount) + "元");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after a screen opened on top closes, so
        // the balance shown and checked is refreshed each time.
        queryInfo();
    }

    /**
     * Only request code 0 is started here, from rl_cash_bank, so any RESULT_OK is handled as a
     * card choice without checking requestCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {// 银行卡返回
            XmlData temp = (XmlData) data.getSerializableExtra("data");
            resultHolder = temp;
            // The extra defaults to true, so a result without it is handled as a personal card.
            isPersonal = data.getBooleanExtra("desc", true);// true 是个人账户；false 是企业账户
            if (temp != null) {
                if (isPersonal) {
                    cardnum = temp.getValue("bankCardNo");
                } else {
                    cardnum = temp.getValue("accountNo");
                }
                // Keeps the last four characters for display; for a number ending in 7890 the
                // label becomes the bank name followed by "(7890)".
                String subStr = cardnum.substring((cardnum.length() - 4), (cardnum.length()));
                tx_to_tv.setText(temp.getValue("bankName") + "(" + subStr + ")");
                bankcard_img.setImageResource(PayDisplayUtils.getBankLogo(temp.getValue("bankName")));
            } else {
                tx_to_tv.setText("");
            }
        }
    }

    /**
     * Empty until a card is picked; holds the personal card number or the company account number
     * and is sent as bankCardNo for withdrawals.
     */
    String cardnum = "";

    @Override
    protected int requestContentLayout() {
        return R.layout.activtiy_account_cash;
    }

    /**
     * Dispatches by comparing the clicked view with the fields bound in createViews; a click from
     * any view not matched here does nothing.
     */
    @Override
    protected void viewClick(View v) {
        if (v == rl_return) {
            this.onBackPressed();
        } else if (v == et_cash_pay_psw) {
            // A payPasswordStatus of "01" shows the set-password prompt, whose OK button closes it
            // and opens SetPayPswActivity; equals is called on the stored value, so the key must
            // be present.
            if (TelvaRo.userData.getValue("payPasswordStatus").equals("01")) {
                final PromptDialog dialog = CommonUtils.showPrompt("请先设置支付密码");
                dialog.setOkButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        preStartActivity(SetPayPswActivity.class);
                    }
                });
            } else {
                InputState.isPasswordInput = true;
                // The button itself is passed to the six-digit keyboard dialog, and the submit
                // branch later reads the plain PIN back from the button's text.
                CommonUtils.showKeyboardDialog(mContext, et_cash_pay_psw, R.id.et_cash_pay_psw, 6, true, null, null, "请输入六位数字支付密码");
            }
        } else if (v == tv_rule) {// 跳转到规则说明界面
            Intent intent = new Intent();
            intent.putExtra("url", AgreementActivity.AGREEMENT_TYPE.CASH);
            preStartActivity(AgreementActivity.class, intent);
        } else if (v == bt_exit_login_wallet) {// 提现立即
            if (CommonUtils.checkRealNameStatus()) {
                // A card counts as chosen if either the label or cardnum is non-empty, so a card
                // picked earlier still passes after a later result without data clears the label.
                if (tx_to_tv.getText().toString().equals("") && "".equals(cardnum)) {
                    CommonUtils.showToast("请选择银行卡");
                } else if (
                        CommonUtils.checkAmountInput(et_cash_amount, "请输入提现金额", "提现金额不能为0", "提现金额不能少于1000")) {

                    if ("".equals(et_cash_pay_psw.getText().toString())) {
                        CommonUtils.showToast("请输入支付密码");
                    } else {

                        // This local amount is the entered value in cents and shadows the field of
                        // the same name.
                        int amount = CommonUtils.toCents(et_cash_amount.getText().toString());
                        String temampnumber = amount + "";
                        // Adding zero leaves the value unchanged, so amount1 is the same cent
                        // string, e.g. 150000 stays "150000".
                        String amount1 = (Integer.parseInt(temampnumber) + Integer.parseInt("0")) + "";
                        // The password sent is digest(mobile + PIN + sliceKeyAlphabet(mobile,
                        // PIN)), then RSA-encrypted with MessageCodec's public key and encoded to
                        // a string; the transfer branch builds it the same way.
                        payPassword = DigestUtil.digest(TelvaRo.userData.getValue("mobile") + et_cash_pay_psw.getText().toString() + CommonUtils.sliceKeyAlphabet(TelvaRo.userData.getValue("mobile"), et_cash_pay_psw.getText().toString()));
                        payPassword = MessageCodec.rsaEncryptToString(payPassword.getBytes(),
                                MessageCodec.publicKey());

                        // Compares cents with the balance parsed as an int, so balance must be a
                        // whole-number string; with balance "100000", an amount of 100000 passes
                        // and 100001 is refused, since only a strictly larger amount fails.
                        if (Integer.parseInt(temampnumber) + Integer.parseInt("0")
                                > Integer.parseInt(dataHolder.getValue("balance"))) {
                            CommonUtils.showPrompt("账户可提现余额不足!");
                            return;
                        } else {
                            takeCash(payPassword, cardnum, amount1);
                        }
                    }

                }
            }
        } else if (v == rl_cash_bank) {
            // Opens the card picker with request code 0 and the cash flag set; the chosen card
            // comes back through onActivityResult.
            intent = new Intent(CashActivity.this, TempActivity.class);
            intent.putExtra("type", TempActivity.TYPE.BANK_CARD);
            intent.putExtra("is_jump", false);
            intent.putExtra("cash", true);
            this.startActivityForResult(intent, 0);
        } else if (v == rel_drdz) {
            // Only these two taps change TAGTX, so whichever was tapped last is used at submit
            // time.
            TAGTX = "10";
        } else if (v == rel_grdz) {
            TAGTX = "20";
        } else if (v == et_zhuanzhang_pay_psw) {
            if (TelvaRo.userData.getValue("payPasswordStatus").equals("01")) {
                final PromptDialog dialog = CommonUtils.showPrompt("请先设置支付密码");
                dialog.setOkButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        preStartActivity(SetPayPswActivity.class);
                    }
                });
            } else {
                InputState.isPasswordInput = true;
                CommonUtils.showKeyboardDialog(mContext, et_zhuanzhang_pay_psw, R.id.et_zhuanzhang_pay_psw, 6, true, null, null, "请输入六位数字支付密码");
            }
        } else if (v == bt_zhuanzhang) {// 转账
            // 校验
            if (CommonUtils.checkRealNameStatus()) {
                // The recipient must be a valid phone number, and the comparison with the user's
                // own mobile below refuses transfers to self.
                if (CommonUtils.isValidPhone(et_transfer_account.getText().toString())) {
                    if (CommonUtils.checkAmountInput(et_zhuanzhang_amount, "请输入转账金额",
                            "您输入的转账金额格式有误，请重新输入")) {

                        if (et_zhuanzhang_pay_psw.getText().toString().equals("")) {
                            CommonUtils.showPrompt("请输入支付密码");
                        } else if (TelvaRo.userData.getValue("mobile").equals(
                                et_transfer_account.getText().toString())) {
                            CommonUtils.showPrompt("转账账户不能为本账户，请重新输入");
                        } else {
                            // The raw entered text is kept in the amount field, but only the cent
                            // value amt is sent.
                            amount = et_zhuanzhang_amount.getText().toString();
                            if (!amount.equals("")) {
                                int amt = CommonUtils.toCents(amount);// 以分为单位
                                // The balance is parsed as a double here; an amount equal to the
                                // balance passes and only a larger one is refused.
                                if (amt > Double.parseDouble(dataHolder.getValue("balance"))) {
                                    CommonUtils.showPrompt("账户可用余额不足");
                                    return;
                                } else {
                                    String recAct = et_transfer_account.getText().toString();

                                    String password = et_zhuanzhang_pay_psw.getText().toString();// 取明文
                                    password = DigestUtil.digest((TelvaRo.userData.getValue("mobile")
                                            + password + (CommonUtils.sliceKeyAlphabet(TelvaRo.userData
                                            .getValue("mobile"), password))));
                                    password = MessageCodec
                                            .rsaEncryptToString(
                                                    password.getBytes(),
                                                    MessageCodec.publicKey());
                                    // The recipient's phone number travels in the bankCardNo slot,
                                    // so CashCheckCoodActivity receives it under the same key as a
                                    // card number.
                                    takeCash(password, recAct, amt + "");
                                }
                            }
                        }
                    }
                }
            }
        } else if (v == reloadTv) {
            ruleWebview.reload();
        }
    }

    /**
     * Verifies the encrypted payment password with CheckPayPwd under a blocking loader and, on
     * success, forwards the prepared order; each callback dismisses the loader. amount is sent to
     * the check only for withdrawals, though it is always stored as price for the next screen.
     */
    private void takeCash(final String password, final String bankCardNo, final String amount) {
        CommonUtils.showBlockingLoading();
        FormRequest request = new FormRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", TelvaRo.getLoginUserId());
        params.put("payPassword", password);
        if (isCash) {// 提现的时候
            params.put("amount", amount);
        }
        request.post("CheckPayPwd", params, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData data) {// 将数据传递到Checkcode界面
                // For a withdrawal resultHolder still carries the picked card's fields; the values
                // set below overwrite bankCardNo with cardnum or the recipient phone.
                if (resultHolder == null) {
                    resultHolder = new XmlData();
                }
                resultHolder.setValue("bankCardNo", bankCardNo);
                resultHolder.setValue("price", amount);
                resultHolder.setValue("password", password);
                if (isCash) {
                    // A withdrawal's transType is the arrival picked: "10" same day, "20" next day.
                    // "01" marks a transfer.
                    resultHolder.setValue("transType", TAGTX);
                } else {
                    resultHolder.setValue("transType", "01");
                }

                CommonUtils.dismissLoading();
                // Assigns the shared intent field, replacing whatever it held from an earlier
                // navigation such as the card picker.
                intent = new android.content.Intent();
                intent.putExtra("data", resultHolder);
                intent.putExtra("desc", isPersonal);//为true时表示为个人提现，否则为企业提现
                preStartActivity(CashCheckCoodActivity.class, intent);
            }

            @Override
            public void onFailed(XmlData error, String errormsg) {
                CommonUtils.dismissLoading();
                // A server error's respDesc takes precedence over the plain message; if both are
                // blank no prompt is shown.
                if (!CommonUtils.isBlank(error)) {
                    errormsg = error.getRespDesc();
                }
                if (!CommonUtils.isBlank(errormsg)) {
                    CommonUtils.showPrompt(errormsg);
                }
            }
        });
    }

}

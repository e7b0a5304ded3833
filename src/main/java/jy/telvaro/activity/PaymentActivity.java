/*
 * Runs the checkout screen for one order that arrives as XmlData in the intent's "data" extra. On
 * creation it shows the order type, id and amount, asks the server for the user's balance and the
 * usable pay types, and loads the payment rules page into a WebView. The pay button branches on
 * the selected pay type. The password-backed types go through BindCardpaypswdActivity, then the
 * card chooser in TempActivity, then a PreOrder request that opens PaymentDialog for the SMS code,
 * which is confirmed by ConfirmPaymentRequest. The static fields from, paymentActivity and payBy
 * are shared state for the whole class.
 */
package jy.telvaro.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.mine.SetPayPswActivity;
import jy.telvaro.activity.mine.ShoppingMdTypeActivity;
import jy.telvaro.activity.shop.BindCardpaypswdActivity;
import telvaro.adapter.PayTypeAdapter;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.request.ConfirmPaymentRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.PayHelper;
import jy.telvaro.tools.PayDisplayUtils;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.MoneyText;
import jy.telvaro.views.PromptDialog;

public class PaymentActivity extends BaseActivity {
    /**
     * Read from the intent's "from" extra, defaulting to 1. It is passed on to the pay password
     * screen and PayHelper, and decides in onBackPressed whether back returns normally (2 or 3) or
     * opens ShoppingMdTypeActivity.
     */
    public static int from;
    /**
     * Set to the current instance in createViews, so it refers to the most recently created
     * payment screen.
     */
    public static PaymentActivity paymentActivity;
    /**
     * Both request codes are told apart in onActivityResult; this one returns the chosen bank
     * card.
     */
    public static final int CHOOSE_CARD_REQUEST_CODE = 1111;
    public static final int PAY_PASSWORD_REQUEST_CODE = 2222;

    RelativeLayout titleRoot;
    ImageView leftImg;
    TextView title;

    TextView orderDesc;
    TextView orderId;
    TextView orderInfo;
    MoneyText amount;

    TextView pay;//支付

    /**
     * Stays null until getPayTypeList succeeds, and the pay button does nothing while it is null.
     */
    PayTypeAdapter adapter;

    ListView payTypeList;
    //重新查询支付方式按钮
    TextView reloadPaytype;

    /**
     * Loaded into ruleWebview in createViews and reloaded through reloadTv after a load error.
     */
    String url = "https://h5.shop.example/pages/staticExplainPage/payment_rule.jsp";
    //重新加载协议的按钮
    private TextView reloadTv;
    private ProgressBar loadPb;
    private WebView ruleWebview;
    /**
     * At most one dialog is kept, because preOrder dismisses and replaces the previous one before
     * showing a new one.
     */
    PaymentDialog payDialog;
    /**
     * Sent unchanged as "payBy" in PreOrder; this class never assigns it.
     */
    public static String payBy;

    @Override
    protected void createViews() {
        titleRoot = getViewById(titleRoot, R.id.pay_header);
        leftImg = getViewById(titleRoot, leftImg, R.id.header_img_left);
        title = getViewById(titleRoot, title, R.id.header_tv_title);
        title.setText(R.string.check_standard);

        // dataHolder must carry orderType, orderId and orderAmt, because orderType is dereferenced
        // directly below.
        dataHolder = (XmlData) intent.getSerializableExtra("data");
        from = intent.getIntExtra("from", 1);
        paymentActivity = this;

        orderInfo = getViewById(orderInfo, R.id.tv_idnumber);
        orderDesc = getViewById(orderDesc, R.id.order_number_number);
        orderId = getViewById(orderId, R.id.order_describe_number);
        amount = getViewById(amount, R.id.tv_money);

        // The label comes from PayDisplayUtils first, then the branches override it: "04" blanks
        // both fields, "08" shows a fixed string, and "05" or any other type shows the account.
        String orderType = dataHolder.getValue("orderType");
        orderInfo.setText(PayDisplayUtils.getOrderTypeName(orderType));
        orderId.setText(dataHolder.getValue("orderId"));
        if (orderType.equals("04")) {
            orderInfo.setText("");
            orderDesc.setText("");
        } else if (orderType.equals("05")) {
            orderDesc.setText("" + dataHolder.getValue("account"));
        } else if (orderType.equals("08")) {
            orderDesc.setText(R.string.order_type_08);
        } else {
            orderDesc.setText("" + dataHolder.getValue("account"));
        }
        // amount.getValue() is later read back from this view for the adapter and for PayHelper.
        amount.setText(dataHolder.getValue("orderAmt"));


        pay = getViewById(pay, R.id.btn_pay);

        payTypeList = getViewById(payTypeList, R.id.pay_type_list);
        reloadPaytype = getViewById(reloadPaytype, R.id.payment_reload);

        // Both requests show the shared loading indicator. Only queryPayType's success path
        // dismisses it, because balanceQuery's success path does not.
        balanceQuery();
        queryPayType();
        reloadTv = getViewById(reloadTv, R.id.rule_reload);
        loadPb = getViewById(loadPb, R.id.rule_loading);
        ruleWebview = getViewById(ruleWebview, R.id.payment_rule_webview);

        //设置支持JavaScript
        WebSettings settings = ruleWebview.getSettings();
        settings.setJavaScriptEnabled(true);//启用js脚本
        // The rules page is served from the WebView cache when a copy exists, and fetched from the
        // network otherwise.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if (Build.VERSION.SDK_INT >= 21) {
            /**
             * MIXED_CONTENT_ALWAYS_ALLOW webview允许https和http混合
             */
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        ruleWebview.loadUrl(url);
        // The client toggles between the progress bar and the reload link: a started load shows
        // progress, a finished load hides both, and an error shows the reload link.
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
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                /**
                 * 隐藏进度dialog 显示重新加载的控件
                 */
                loadPb.setVisibility(View.GONE);
                reloadTv.setVisibility(View.VISIBLE);
            }
        });
        // Every listed view is routed to viewClick.
        setClickListener(leftImg, pay, findViewById(R.id.payment_support_banklist), reloadPaytype, reloadTv);
    }

    /**
     * 查询余额
     */
    private void balanceQuery() {
        CommonUtils.showLoading();
        FormRequest e = new FormRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", TelvaRo.getLoginUserId());
        e.post("BalanceQuery", params, new BaseRequest.Callback() {


            @Override
            public void onComplete(XmlData retData) {
                // Saves the balance into the global user data without touching the loading
                // indicator.
                TelvaRo.userData.setValue("balance", retData.getValue("balance"));
            }

            @Override
            public void onFailed(XmlData retData, String respDesc) {
                // The server's own description in retData wins over the passed message, and a
                // prompt appears only when the chosen text is non-blank.
                CommonUtils.dismissLoading();
                if (!CommonUtils.isBlank(retData)) {
                    respDesc = retData.getRespDesc();
                }
                if (!CommonUtils.isBlank(respDesc)) {
                    CommonUtils.showPrompt(respDesc);
                }
            }
        });
    }

    /**
     * 获取支付方式
     */
    private void queryPayType() {
        CommonUtils.showLoading();
        FormRequest e = new FormRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", TelvaRo.getLoginUserId());
        params.put("orderId", dataHolder.getValue("orderId"));
        params.put("osMode", "1");
        e.post("getPayTypeList", params, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData retData) {
                CommonUtils.dismissLoading();
                // The pay type rows are the nested list of the first top-level entry in the
                // response; the adapter also receives the order amount.
                adapter = new PayTypeAdapter(retData.getListData().get(0).getListData(), amount.getValue());
                payTypeList.setAdapter(adapter);
            }

            @Override
            public void onFailed(XmlData retData, String respDesc) {
                CommonUtils.dismissLoading();
                showToast(getString(R.string.get_paytype_fail));
                // Reveals the retry button; clicking it hides the button again and reruns this
                // query.
                reloadPaytype.setVisibility(View.VISIBLE);

            }

        });
    }

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_pay;
    }

    @Override
    protected void viewClick(View v) {
        if (v == leftImg) {
            onBackPressed();

        } else if (v == pay) {

            // The click is ignored until the pay types have loaded and one row is selected.
            if (CommonUtils.isBlank(adapter) || CommonUtils.isBlank(adapter.getSelectedItem())) {
                return;
            }
            String payType = adapter.getSelectedItem().getValue("payTypeID");
            // "05" and "01" need the pay password, "07" and "08" go to PayHelper, "09" goes to
            // CommonUtils.sharePo, and any other type does nothing.
            if ("05".equals(payType) || "01".equals(payType)) {

                // A payPasswordStatus of "01" sends the user to SetPayPswActivity through a prompt
                // instead of the password screen.
                if (TelvaRo.userData.getValue("payPasswordStatus").equals("01")) {

                    final PromptDialog dialog = CommonUtils.showPrompt("");
                    dialog.setOkButton("", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            preStartActivity(SetPayPswActivity.class);

                        }
                    });

                } else {
                    //先进填写支付密码页面
                    Intent intent = new Intent();
                    intent.putExtra("paytype", payType);
                    intent.putExtra("orderId", dataHolder.getValue("orderId"));
                    intent.putExtra("from", from);
                    intent.setClass(mContext, BindCardpaypswdActivity.class);
                    // A RESULT_OK from this screen makes onActivityResult open the bank card
                    // chooser.
                    startActivityForResult(intent, PAY_PASSWORD_REQUEST_CODE);
                }
            } else if ("07".equals(payType)) {
                // The amount is turned into a string by concatenation before it is handed over.
                PayHelper.payWithWeChat(dataHolder.getValue("orderId"), (amount.getValue() + ""), from);
            } else if ("08".equals(payType)) {
                PayHelper.payWithAliPay(dataHolder.getValue("orderId"), (amount.getValue() + ""), from);
            } else if ("09".equals(payType)) {
                CommonUtils.sharePo(dataHolder.getValue("orderId"), "");
            }


        } else if (v.getId() == R.id.payment_support_banklist) {

            Intent intent = new Intent();
            intent.putExtra("url", AgreementActivity.AGREEMENT_TYPE.SUPPORT_BANK);
            preStartActivity(AgreementActivity.class, intent);

        } else if (v == reloadPaytype) {
            queryPayType();
            reloadPaytype.setVisibility(View.GONE);
        } else if (v == reloadTv) {
            // Retries the rules page; the WebViewClient then updates the progress bar and reload
            // link again.
            ruleWebview.reload();
        }
    }

    /**
     * These views live on the activity rather than the dialog, so sendMac and preOrder can drive
     * the countdown on btn_get_mac_register that the dialog binds in onCreate.
     */
    TextView btn_get_mac_register;

    private TextView pay_user_tv;//用户名字
    private MoneyText pay_amount_tv;//支付金额
    private TextView pay_num_tv;// 卡号
    private RelativeLayout pay_type_rel;// 支付类型
    ImageView pay_img_back;// 返回

    private TextView tv_check_mobile;// 提示验证码的手机号码
    EditText et_mac;// 短信验证码

    /**
     * Collects the SMS code for one pre-ordered card payment. bankCard comes from the card
     * chooser, order is the PreOrder response, and dataHolder and mContext come from the enclosing
     * activity.
     */
    public class PaymentDialog extends Dialog {
        XmlData bankCard;
        XmlData order;

        public PaymentDialog(XmlData bankCard, XmlData order) {
            super(mContext, R.style.upomp_bypay_MyDialog);
            this.bankCard = bankCard;
            this.order = order;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.pay_kjzf_dialog);
            pay_user_tv = (TextView) findViewById(R.id.pay_user_tv);
            pay_amount_tv = (MoneyText) findViewById(R.id.pay_amount_tv);
            pay_num_tv = (TextView) findViewById(R.id.pay_num_tv);
            pay_type_rel = (RelativeLayout) findViewById(R.id.pay_type_rel);
            pay_img_back = (ImageView) findViewById(R.id.pay_img_back);
            tv_check_mobile = (TextView) findViewById(R.id.tv_check_mobile);
            btn_get_mac_register = (TextView) findViewById(R.id.btn_get_mac_register);
            et_mac = (EditText) findViewById(R.id.et_mac);

            //不同类型的订单显示不同的信息
            if (dataHolder.getValue("orderType").equals("02")) {
                pay_user_tv.setText("");
            } else if (dataHolder.getValue("orderType").equals("03")) {
                pay_user_tv.setText("");
            }
            // Shows the "price" value of the original order, which is a different key from the
            // "orderAmt" used elsewhere.
            pay_amount_tv.setText(dataHolder.getValue("price"));
            String cardType = PayDisplayUtils.getCardTypeName(bankCard.getValue("bankCardType"));
            // Keeps the last four characters of the card number, so bankCardNo needs at least
            // four. For example, "6222000011112345" has length 16, substring(12, 16) gives "2345",
            // and the closing ")" is appended.
            String str = cardType + "" + bankCard.getValue("bankCardNo").substring((bankCard.getValue("bankCardNo").length() - 4), bankCard.getValue("bankCardNo").length()) + ")";
            pay_num_tv.setText(bankCard.getValue("bankName") + str);
            // Tells the user which phone will get the code, using the card's bankMobile.
            tv_check_mobile.setText("验证码将会发送到" + bankCard.getValue("bankMobile"));
            pay_img_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dismiss();
                }
            });
            // Opens the card chooser with the same extras as onActivityResult uses. Its result
            // runs preOrder again, which replaces this dialog.
            pay_type_rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(mContext, TempActivity.class);
                    intent.putExtra("is_jump", false);
                    intent.putExtra("type", TempActivity.TYPE.BANK_CARD);
                    intent.putExtra("tab", false);
                    startActivityForResult(intent, CHOOSE_CARD_REQUEST_CODE);

                }
            });
            // The countdown is started with false here and on a failed send, and with true after a
            // successful send or PreOrder.
            CommonUtils.startCountdown(btn_get_mac_register, false);
            btn_get_mac_register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The code is requested for the order id returned by PreOrder, not for the one
                    // in dataHolder.
                    sendMac(order.getValue("orderId"), bankCard.getValue("bankMobile"));

                }
            });
            et_mac.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // At six or more characters the dialog closes and the code is confirmed with
                    // an empty transId. Closing the dialog first stops further typing into the
                    // field.
                    if (et_mac.getText().toString().length() >= 6) {
                        dismiss();
                        String mac = et_mac.getText().toString();
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("orderId", order.getValue("orderId"));
                        params.put("transId", "");
                        params.put("checkCode", mac);
                        new ConfirmPaymentRequest().confirmPayment(params);
                    }
                }
            });

        }
    }

    //获取短信验证码
    private void sendMac(String orderId, String phone) {
        // The loading indicator is dismissed on both success and failure.
        CommonUtils.showLoading();
        FormRequest e = new FormRequest();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", phone);
        params.put("orderId", orderId);
        params.put("orderType", "");
        params.put("codeType", "20");
        e.post("GetCheckCode", params, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData retData) {
                CommonUtils.startCountdown(btn_get_mac_register, true);
                // Stores the returned checkCode in the global TelvaRo.searchKeyword.
                TelvaRo.searchKeyword = retData.getValue("checkCode");
                CommonUtils.dismissLoading();
            }

            @Override
            public void onFailed(XmlData retData, String respDesc) {
                // Uses the server's description when retData exists, otherwise the passed message.
                showToast(retData != null ? retData.getRespDesc() : respDesc);
                CommonUtils.startCountdown(btn_get_mac_register, false);
                CommonUtils.dismissLoading();
            }
        });
    }

    //预下单
    private void preOrder(final XmlData bankCard) {

        FormRequest e = new FormRequest();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", TelvaRo.getLoginUserId());
        // tractType carries the payTypeID of the selected row.
        params.put("tractType", adapter.getSelectedItem().getValue("payTypeID"));
        params.put("orderAmt", dataHolder.getValue("orderAmt"));
        params.put("orderId", dataHolder.getValue("orderId"));
        params.put("payMode", 10);
        params.put("bankCardId", bankCard.getValue("bankCardId"));
        params.put("payBy", payBy);
        e.post("PreOrder", params, new BaseRequest.Callback() {
            @Override
            public void onComplete(final XmlData retData) {
                CommonUtils.dismissLoading();
                if (payDialog != null) {
                    payDialog.dismiss();
                    payDialog = null;
                }
                payDialog = new PaymentDialog(bankCard, retData);
                // Not cancelable, so the back key leaves it open; pay_img_back or a successful
                // code entry closes it.
                payDialog.setCancelable(false);
                payDialog.show();
                // This runs after show(), which has already run the dialog's onCreate, so
                // btn_get_mac_register is bound by now.
                CommonUtils.startCountdown(btn_get_mac_register, true);

            }

            @Override
            public void onFailed(XmlData retData, String respDesc) {
                CommonUtils.dismissLoading();
                if (!CommonUtils.isBlank(retData)) {
                    respDesc = retData.getRespDesc();
                }
                if (!CommonUtils.isBlank(respDesc)) {
                    CommonUtils.showPrompt(respDesc);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation first; if the user does not confirm, the screen stays.
        final PromptDialog dialog = new PromptDialog(this,
                getString(R.string.pay_cancel_tip),
                PromptDialog.THEME.OK_AND_CANCEL);
        dialog.show();
        dialog.setOkButton(getString(R.string.dialog_ok), new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // from values 2 and 3 return to the previous screen. Any other value clears
                // TelvaRo.defaultPageSize and opens ShoppingMdTypeActivity.
                if (from == 2 || from == 3) {
                    PaymentActivity.super.onBackPressed();
                } else {
                    TelvaRo.defaultPageSize = "";
                    preStartActivity(ShoppingMdTypeActivity.class);
                }

            }
        });
    }

    /**
     * 选择银行卡或输入支付密码后返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // A chooser closed without data returns early. Otherwise the chosen card goes straight to
        // preOrder, after TelvaRo.appContext is pointed at this activity.
        if (requestCode == CHOOSE_CARD_REQUEST_CODE) {
            if (intent == null) {
                return;
            }
            XmlData bankCard = (XmlData) intent.getSerializableExtra("data");
            TelvaRo.appContext = this;
            CommonUtils.showLoading();
            preOrder(bankCard);
        } else if (requestCode == PAY_PASSWORD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Intent gotoChooseCard = new Intent(this, TempActivity.class);
            gotoChooseCard.putExtra("is_jump", false);
            gotoChooseCard.putExtra("type", TempActivity.TYPE.BANK_CARD);
            gotoChooseCard.putExtra("tab", false);

            startActivityForResult(gotoChooseCard, CHOOSE_CARD_REQUEST_CODE);
        }
        // Every request code and result still reaches the superclass.
        super.onActivityResult(requestCode, resultCode, intent);
    }
}

/*
 * Shows the fee breakdown for one product order. createViews reads the order id from the "data"
 * extra and calls queryFee. queryFee posts "QueryFee" and, on success, fills three MoneyText
 * fields with the order amount, the fee and the order amount minus the fee.
 */
package jy.telvaro.activity.store;

import android.view.View;

import java.util.HashMap;

import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.MoneyText;

/**
 * @file FeeTipActivity.java
 * @Description 缴费说明
 */
public class FeeTipActivity extends BaseActivity {

    MoneyText totalAmount; // 实际购物总金额
    MoneyText feeAmount; // 费用金额
    MoneyText actuallyAmount; // 实际付款金额
    /**
     * Order id sent as "productOrderId"; it comes from the launching intent and stays null if that
     * extra is absent.
     */
    String orderId;

    /****
     * 查询费用
     */
    private void queryFee() {
        // The loading indicator is dismissed first in both callbacks, so it is cleared on success
        // and on failure.
        CommonUtils.showLoading();
        FormRequest request = new FormRequest();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("productOrderId", orderId);
        request.post("QueryFee", params, new BaseRequest.Callback() {

            @Override
            public void onFailed(XmlData data, String error) {
                CommonUtils.dismissLoading();
                // A server response description, when present, replaces the transport error text.
                if (data != null) {
                    error = data.getRespDesc();
                }
                // With no response and no error text, the failure is silent.
                if (error != null) {
                    CommonUtils.showPrompt(error);
                }
            }

            @Override
            public void onComplete(XmlData data) {
                CommonUtils.dismissLoading();
                String fee = data.getValue("fee");
                String orderAmt = data.getValue("orderAmt");

                totalAmount.setText(orderAmt);
                feeAmount.setText(fee);
                // If either value is blank, the net field is left empty rather than computed.
                if (CommonUtils.isBlank(fee) || CommonUtils.isBlank(orderAmt)) {
                    actuallyAmount.setText("");
                } else {
                    // The net amount is the order amount minus the fee, e.g. orderAmt "1000" and
                    // fee "30" show "970". Both must parse as whole numbers, since Integer.valueOf
                    // throws NumberFormatException on text like "10.5".
                    actuallyAmount.setText((Integer.valueOf(orderAmt) - Integer.valueOf(fee)) + "");
                }

            }
        });
    }

    @Override
    protected void createViews() {

        initHeader(getString(R.string.fee));

        // orderId must be read before queryFee runs, because the request parameters are built from
        // it.
        orderId = this.intent.getStringExtra("data");
        totalAmount = getViewById(totalAmount, R.id.fee_actruly_amount);
        feeAmount = getViewById(feeAmount, R.id.fee_amount);
        actuallyAmount = getViewById(actuallyAmount, R.id.fee_actruly_income_amount);

        queryFee();

        // The header's left icon is the only view registered here, so viewClick treats any click
        // as going back.
        setClickListener(findViewById(R.id.header_img_left));

    }

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_fee_tip;
    }

    @Override
    protected void viewClick(View view) {
        onBackPressed();
    }

}

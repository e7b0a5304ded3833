/*
 * Confirmation screen shown after a scan. It reads an XmlData record from the "data" extra and
 * shows its logo, a masked mobile number, a masked name and the amount passed in the amount extra.
 * Whether a "desc" extra is present picks the mode. Without one, the order pays on someone's
 * behalf (payBy "20", order type "05", account is the record's orderId). With one, the desc is
 * sent as the order message (payBy "10", order type "06", account is the record's mobile).
 * createViews must run before sendCreateOrder, because it sets desc and the static
 * PaymentActivity.payBy that the order reads.
 */
package jy.telvaro.activity.qrcode;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.activity.PaymentActivity;
import jy.telvaro.net.request.CreateOrderRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.MoneyText;

/**
 * Description :扫码后的收款界面 ,
 * Program Name: QrPayActivity
 */
public class QrPayActivity extends BaseActivity
{
    public static final String DATA_TAG = "data";

    public static final String AMOUNT_TAG = "amount_tag";

    public static final String DESC_TAG = "desc";

    /**
     * 标题区
     */
    RelativeLayout titleRoot;
    /**
     * 左边返回图片
     */
    ImageView leftImg;
    /**
     * 标题
     */
    TextView title;

    /**
     * 头像
     */
    SimpleDraweeView icon;

    /**
     * 姓名
     */
    TextView name;

    /**
     * 手机号
     */
    TextView mobile;

    /**
     * 金额
     */
    MoneyText amount;

    /**
     * 支付
     */
    TextView pay;

    String desc;

    @Override
    protected int requestContentLayout()
    {
        return R.layout.activity_qr_pay;
    }

    @Override
    protected void createViews()
    {
        // Every later getValue call reads from this record, so the "data" extra must be present.
        dataHolder = (XmlData) intent.getSerializableExtra(DATA_TAG);

        titleRoot = getViewById(titleRoot, R.id.qr_pay_title);
        leftImg = getViewById(titleRoot, leftImg, R.id.header_img_left);
        title = getViewById(titleRoot, title, R.id.header_tv_title);

        title.setText(getString(R.string.pay_info_confirm));

        name = getViewById(name, R.id.qr_pay_name);
        icon = getViewById(icon, R.id.qr_pay_icon);
        mobile = getViewById(mobile, R.id.qr_pay_mobile);
        amount = getViewById(amount, R.id.qr_pay_amount);
        pay = getViewById(pay, R.id.qr_pay);
        setClickListener(leftImg, pay);


        icon.setImageURI(dataHolder.getValue("logo"));
        mobile.setText(CommonUtils.maskPhone(dataHolder.getValue("mobile")));

        String names = dataHolder.getValue("name");
        // A blank name hides the view; otherwise only its last character is kept, e.g. "Alice" is
        // shown as "**e".
        if(CommonUtils.isBlank(names))
            name.setVisibility(View.GONE);
        else
            name.setText("**"+names.substring(names.length()-1));


        amount.setText(intent.getStringExtra(AMOUNT_TAG));

        desc = intent.getStringExtra(DESC_TAG);
        if (CommonUtils.isBlank(desc))
        {
            // payBy is a static field on PaymentActivity, so this choice also carries into that
            // screen and into the order parameters below.
            PaymentActivity.payBy = "20";
            pay.setText("为TA付款");
        }
        else
        {
            PaymentActivity.payBy = "10";
        }
    }

    @Override
    protected void viewClick(View v)
    {

        if (v == pay)
        {
            sendCreateOrder();
        } else if (v == leftImg)
        {
            onBackPressed();
        }
    }

    private void sendCreateOrder()
    {
        CreateOrderRequest orderRequest = new CreateOrderRequest();
        orderRequest.setFrom(2);
        Map<String, Object> parameter = new HashMap<>();

        if(CommonUtils.isBlank(desc))
        {
            parameter.put("orderType", "05");
            parameter.put("account",dataHolder.getValue("orderId"));
        }
        else
        {
            parameter.put("orderType", "06");
            parameter.put("orderMsg", desc);
            parameter.put("account", dataHolder.getValue("mobile"));
        }

        // price and orderAmt take the same amount with quantity 1, so the total equals the unit
        // price.
        parameter.put("price", amount.getValue());
        parameter.put("quantity", 1);
        parameter.put("orderAmt", amount.getValue());
        parameter.put("product", "");
        parameter.put("payBy", PaymentActivity.payBy);

        orderRequest.createOrder(parameter);
    }
}

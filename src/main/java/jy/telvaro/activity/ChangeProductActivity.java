/*
 * Edits an own-store product passed in as the "data" XmlData extra: createViews fills price, stock
 * and the two commission fields from it, dividing the stored price by 100 for display, and shows
 * its category names. Picking a new type or private category opens another screen for a result,
 * and onActivityResult writes the chosen IDs back into the same XmlData. On confirm, sendData
 * validates the inputs, converts amounts with CommonUtils.toCents and posts them with the stored
 * IDs as an UpdateDistribution request; success closes the screen with RESULT_OK.
 */
package jy.telvaro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.shop.SelectSortManagementActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

/**
 * 编辑自营商品页面
 */
public class ChangeProductActivity extends BaseActivity {
    private EditText et_02;
    private EditText et_03;
    private EditText et_04;
    private EditText et_05;
    private EditText et_06;
    private TextView textView;
    private LinearLayout linearLayout;
    private Context mContext;

    private final int TAKE_PHOTO_CODE = 2;

    private final int GET_TAG = 3;// 标签
    public static final int PICK_CODE = 1;

    private ImageView imageView;
    /**
     * 选择类型
     */
    TextView tv_01;

    /**
     * 选择私有分类
     */
    TextView tv_02;

    private String biaoqian = "faasd";

    XmlData xmlData;

    @Override protected int requestContentLayout() {
        return R.layout.activity_change_product;
    }

    @Override protected void viewClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_left://返回按钮
                finish();
                break;
            case R.id.btn_06://编辑类型
                Intent typeIntent = new Intent(TelvaRo.appContext, TempActivity.class);
                typeIntent.putExtra("type", TempActivity.TYPE.HOME_TYPE);
                // Request code 100 is matched in onActivityResult to read the chosen category from
                // "type_data".
                startActivityForResult(typeIntent, 100);
                break;
            case R.id.btn_04://选择私有分类
                typeIntent = new Intent(TelvaRo.appContext, SelectSortManagementActivity.class);
                typeIntent.putExtra("data", xmlData);
                // Request code 200 returns the chosen private category; the current product
                // XmlData is passed along.
                startActivityForResult(typeIntent, 200);
                break;
            case R.id.btn_03://佣金明细
                preStartActivity(CommissionShowsActivity.class);
                break;

            case R.id.btn_cancel://取消按钮
                finish();
                break;

            case R.id.btn_05: //确定编辑
                sendData();
                break;

            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure: price must be non-empty, then stock, then
     * the commission limit.
     */
    private void sendData() {
        final String price = et_02.getText().toString();
        if (TextUtils.isEmpty(price)) {
            showToast("请输入商品价格");
        } else {
            final String stock = et_03.getText().toString();
            if (TextUtils.isEmpty(stock)) {
                showToast("请输入商品数量");
            } else {
                String postage = et_06.getText().toString();
                // Blank or unparsable commission fields count as 0 through getStringInt.
                float commission1st = getStringInt(et_04.getText().toString());
                float commission2nd = getStringInt(et_05.getText().toString());

                // Both commissions together may be at most 70% of the price: price 100 with
                // commissions 40 and 35 gives 75 > 70 and is rejected, while 40 and 30 passes
                // since 70 is not greater than 70. Float arithmetic applies, so sums right at the
                // limit can round either way.
                if (commission1st + commission2nd > (getStringInt(price) * 0.7)) {
                    showToast("分销佣金和推广佣金总和应不大于商品价格的70%");
                } else {
                    /* 商品分销 */
                    FormRequest distributionRequest = new FormRequest();
                    Map<String, Object> params = new HashMap<String, Object>();

                    params.put("operation", "2");
                    // The float is turned into text first, so 12.5 becomes "12.5" and a blank
                    // field becomes "0.0" before toCents.
                    params.put("commission1st", CommonUtils.toCents(commission1st + ""));
                    params.put("commission2nd", CommonUtils.toCents(commission2nd + ""));
                    params.put("price", CommonUtils.toCents(price));// 商城的商品是元
                    params.put("stock", stock);
                    // These IDs come from the XmlData as updated by onActivityResult, so a newly
                    // picked category or private category is what gets sent.
                    params.put("categoryId", xmlData.getValue("categoryId"));
                    params.put("customizeId", xmlData.getValue("customizeId"));
                    params.put("productId", xmlData.getValue("id"));
                    params.put("userId", TelvaRo.getLoginUserId());
                    params.put("postage", CommonUtils.toCents(postage));

                    distributionRequest.post("UpdateDistribution", params, new BaseRequest.Callback() {

                        @Override public void onComplete(XmlData data) {
                            showToast("修改成功");
                            // RESULT_OK tells the calling screen that the product changed.
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override public void onFailed(XmlData data, String errorMsg) {
                            // A server response description, when present, replaces the local
                            // error message; if both are null nothing is shown.
                            if (data != null) {
                                errorMsg = data.getRespDesc();
                            }
                            if (errorMsg != null) {
                                showToast(errorMsg);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override protected void createViews() {
        mContext = this;
        initHeader("编辑自营商品");
        et_02 = getViewById(et_02, R.id.et_02);
        et_03 = getViewById(et_03, R.id.et_03);
        et_04 = getViewById(et_04, R.id.et_04);
        et_05 = getViewById(et_05, R.id.et_05);
        et_06 = getViewById(et_06, R.id.et_06);
        // Postage is fixed at "0" and cannot be edited here, so sendData always posts the
        // converted zero.
        et_06.setText("0");
        et_06.setEnabled(false);
        tv_01 = getViewById(tv_01, R.id.tv_01);
        tv_02 = getViewById(tv_02, R.id.tv_02);
        setClickListener(getViewById(textView, R.id.btn_03), getViewById(linearLayout, R.id.btn_05),
                getViewById(linearLayout, R.id.btn_cancel), getViewById(linearLayout, R.id.btn_06),
                getViewById(linearLayout, R.id.btn_04));

        xmlData = (XmlData) getIntent().getSerializableExtra("data");
        if (xmlData != null) {
            // The stored price is divided by 100 before formatting, so "1250" becomes 12.5; a
            // blank price shows as 0.
            et_02.setText(CommonUtils.formatDecimal(Double.valueOf(getIntString(xmlData.getValue("price"))) / 100));
            et_03.setText(getIntString(xmlData.getValue("stock")));
            et_04.setText(CommonUtils.formatCentsToYuan(xmlData.getValue("commission_1st")));
            et_05.setText(CommonUtils.formatCentsToYuan(xmlData.getValue("commission_2nd")));
            et_04.addTextChangedListener(new AddSelfProductActivity().new PriceTextWatcher(et_04));
            et_05.addTextChangedListener(new AddSelfProductActivity().new PriceTextWatcher(et_05));
            String type = xmlData.getValue("categoryName");
            tv_01.setText(type);
            String customer = xmlData.getValue("customizeName");
            // An empty customizeName falls back to the label for the default category.
            tv_02.setText(TextUtils.isEmpty(customer) ? "默认分类" : customer);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results or results without data leave the form unchanged.
        if (data != null && resultCode == RESULT_OK) {

            if (requestCode == 100) {
                XmlData typeData = (XmlData) data.getSerializableExtra("type_data");
                // Writing into xmlData rather than a separate field is what makes sendData post
                // the new categoryId.
                xmlData.setValue("categoryId", typeData.getValue("caId"));
                xmlData.setValue("categoryName", typeData.getValue("name"));
                tv_01.setText(xmlData.getValue("categoryName"));
            } else if (requestCode == 200) {
                XmlData typeData = (XmlData) data.getSerializableExtra("data");
                xmlData.setValue("customizeId", typeData.getValue("customizeId"));
                xmlData.setValue("customizeName", typeData.getValue("customizeName"));
                tv_02.setText(xmlData.getValue("customizeName"));
            }
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

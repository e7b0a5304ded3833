/*
 * Shows the details of one product order. createViews binds the header, the detail fields and the
 * item list, then reads the XmlData passed as the intent extra "data". If that extra is present,
 * it posts "LeaguerProductOrderInfo" with that order's productOrderId and the logged-in user id. A
 * successful response goes to initData, which fills the text views and gives the order lines to
 * the adapter. A failure shows a prompt. The adapter is created before the request is sent, so
 * setItems always has a target. Tapping a row builds a ProductInfoTask request for that row's
 * productId.
 */
package jy.telvaro.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.activity.shop.adapter.OrderDetailAdapter;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.request.ProductInfoTask;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.PayDisplayUtils;
import jy.telvaro.views.MoneyText;
import jy.telvaro.views.NoScrollListView;

public class OrderDetailActivity extends BaseActivity {

    ImageView returnImg;
    TextView title, tv_01, tv_02, tv_03, tv_04, tv_05, transfee, tv_07, tv_08, tv_09, tv_10;
    MoneyText tv_11;
    NoScrollListView lv_01;
    RelativeLayout titleRoot;
    OrderDetailAdapter adapter;

    /**
     * The incoming data supplies only productOrderId. Every other value on screen comes from the
     * response passed to initData.
     */
    private void requestData(XmlData data){
        CommonUtils.showLoading();
        FormRequest request=new FormRequest();
        HashMap<String,Object> paramMap=new HashMap<String,Object>();
        paramMap.put("productOrderId", data.getValue("productOrderId"));
        paramMap.put("userId", TelvaRo.getLoginUserId());
        request.post("LeaguerProductOrderInfo", paramMap, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData data) {
                CommonUtils.dismissLoading();
                initData(data);
            }

            @Override
            public void onFailed(XmlData data, String msg) {
                CommonUtils.dismissLoading();
                // A non-blank response overrides the callback's message with its own description.
                // If both are blank, no prompt is shown.
                if (!CommonUtils.isBlank(data)) {
                    msg = data.getRespDesc();
                }
                if (!CommonUtils.isBlank(msg))
                    CommonUtils.showPrompt(msg);
            }
        });
    }

    private void initData(XmlData data){
        // A null response leaves every field as the layout defined it.
        if(data != null){
            tv_01.setText(data.getValue("buyerName"));
            tv_02.setText(data.getValue("buyerMobile"));
            tv_03.setText(data.getValue("deliveryAddr"));
            tv_04.setText(data.getValue("orderId"));
            tv_05.setText(PayDisplayUtils.getPayTypeName(data.getValue("payType")));
            String postage = data.getValue("postage");
            // Blank or zero postage shows the free-shipping label. Any other value goes through
            // formatCentsToYuan. For example, "0" parses to 0 and gets the label, while "1250" is
            // formatted.
            if (CommonUtils.isBlank(postage) || Integer.valueOf(postage)==0) {
                postage = "免运费";
            } else {
                postage = CommonUtils.formatCentsToYuan(postage);
            }
            transfee.setText(postage);
            tv_07.setText(data.getValue("expressName"));
            tv_08.setText(data.getValue("expressNo"));
            tv_09.setText(PayDisplayUtils.getOrderStatusText(data.getValue("orderStatus")));
            tv_10.setText(data.getValue("productOrderDesc"));
            // countAmt is passed to MoneyText as the raw string, unlike postage, which is
            // formatted here first.
            tv_11.setText(data.getValue("countAmt"));
            // The order lines are the children of the response's first child list, so that list
            // must exist.
            adapter.setItems(data.getListData().get(0).getListData());
        }
    }

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void createViews() {
        // The title container is found first, so the shared header ids resolve inside it.
        titleRoot = getViewById(titleRoot, R.id.title);
        title = getViewById(titleRoot, title, R.id.header_tv_title);
        returnImg = getViewById(titleRoot, returnImg, R.id.header_img_left);
        title.setText(R.string.od_title);
        returnImg.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                finish();
            }

        });
        tv_01 = getViewById(tv_01, R.id.tv_01);
        tv_02 = getViewById(tv_02, R.id.tv_02);
        tv_03 = getViewById(tv_03, R.id.tv_03);
        tv_04 = getViewById(tv_04, R.id.tv_04);
        tv_05 = getViewById(tv_05, R.id.tv_05);
        transfee = getViewById(transfee, R.id.transfee);
        tv_07 = getViewById(tv_07, R.id.tv_07);
        tv_08 = getViewById(tv_08, R.id.tv_08);
        tv_09 = getViewById(tv_09, R.id.tv_09);
        tv_10 = getViewById(tv_10, R.id.tv_10);
        tv_11 = getViewById(tv_11, R.id.tv_11);
        lv_01 = getViewById(lv_01, R.id.lv_01);
        lv_01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the adapter's current items, so rows must match the list
                // given in initData.
                new ProductInfoTask().buildRequest(new String[]{adapter.getDataAt(i).getValue("productId")});
            }
        });
        // The adapter starts with no items and is attached before any request, so a row tap before
        // data arrives has nothing to index.
        adapter = new OrderDetailAdapter(null);
        lv_01.setAdapter(adapter);
        XmlData data = (XmlData)getIntent().getSerializableExtra("data");
        // Without a "data" extra, no request is made and the screen keeps its layout defaults.
        if(data != null)
            requestData(data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}

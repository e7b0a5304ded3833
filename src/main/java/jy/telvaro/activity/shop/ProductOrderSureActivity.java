/*
 * Order-confirmation screen for items held in StoreData.itemList. The static isBuyNow flag chooses
 * between ordering every cart item and ordering only the first item. createViews totals price ×
 * quantity into amount, shows it raw and formatted as yuan, and lists the items. onResume re-reads
 * the recipient from StoreData.detailData each time the screen returns to the front. That refresh
 * is how an address picked in the address-management screen shows up here. The pay button builds
 * the order parameters, including a tagged LIST of items, and hands them to ProductOrder.
 */
package jy.telvaro.activity.shop;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.activity.PaymentActivity;
import jy.telvaro.activity.TempActivity;
import jy.telvaro.activity.shop.adapter.OrderConfirmAdapter;
import jy.telvaro.activity.store.StoreData;
import jy.telvaro.net.order.ProductOrder;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.MoneyText;

public class ProductOrderSureActivity extends BaseActivity {

    private TextView shraddress_tv,shrname_tv,shrmobile_tv,address_bt,
            orderprice_tv;
    private Button orderpay_tv;
    private MoneyText tv_total;
    private RelativeLayout orderquery_addr_rel,rootHeader;
    /**
     * After createViews, this refers to the same list object as StoreData.itemList, not a copy.
     */
    private List<XmlData> cartItems = new ArrayList<XmlData>();
    private ListView sureorder_listview;
    private ImageView rl_return;
    private OrderConfirmAdapter orderAdapter;

    /**
     * Total in cents, summed in createViews and sent unchanged as orderAmt. It starts at 0 for
     * each new instance of the screen.
     */
    int amount;
    int postamount;
    /**
     * The flag is static, so it keeps its value across screens until reassigned. When it is true,
     * only item 0 is totalled and ordered, and its seller is read from "userId".
     */
    public static boolean isBuyNow = false;

    /**
     * Parses every string, sorts the numbers ascending, and returns the last one. For example,
     * ["500","0","1200"] becomes [0,500,1200] and returns 1200. The list must not be empty.
     */
    public static int getMaxPostage(List<String> strArray) {
        int max;
        int[] numArray = new int[strArray.size()];
        for(int i=0;i<strArray.size();i++){
            numArray[i] = Integer.parseInt(strArray.get(i));
        }
        Arrays.sort(numArray);
        max = numArray[numArray.length-1];
        return max;
    }

    @Override
    protected void createViews() {
        // This overwrites a static value on PaymentActivity each time this screen is built,
        // replacing whatever an earlier screen set.
        PaymentActivity.payBy = "10";
        // The header container is found first, and the back image is looked up inside it.
        rl_return = getViewById(getViewById(rootHeader, R.id.order_sure_header), rl_return, R.id.header_img_left);
        rl_return.setOnClickListener(this);
        initHeader("结算订单");
        orderpay_tv=(Button) findViewById(R.id.orderpay_tv);
        orderpay_tv.setOnClickListener(this);
        sureorder_listview=(ListView) findViewById(R.id.sureorder_listview);

        shrname_tv=(TextView) findViewById(R.id.shrname_tv);
        shrmobile_tv=(TextView) findViewById(R.id.shrmobile_tv);
        tv_total=(MoneyText) findViewById(R.id.tv_total);
        shraddress_tv=(TextView) findViewById(R.id.shraddress_tv);
        orderquery_addr_rel=(RelativeLayout) findViewById(R.id.orderquery_addr_rel);
        orderquery_addr_rel.setOnClickListener(this);
        address_bt= (TextView) findViewById(R.id.address_bt);

        orderprice_tv= (TextView) findViewById(R.id.orderprice_tv);
        cartItems = StoreData.itemList;

        // For example, items priced 1500 × 2 and 800 × 1 give 3800 in cart mode. In buy-now mode
        // only the first item counts, giving 3000.
        if (!isBuyNow) {
            for (int i = 0; i < cartItems.size(); i++) {
                amount = amount + Integer.parseInt(cartItems.get(i).getValue("price")) *
                        Integer.parseInt(cartItems.get(i).getValue("quantity"));
            }
        } else {
            amount = Integer.parseInt(cartItems.get(0).getValue("price")) *
                        Integer.parseInt(cartItems.get(0).getValue("quantity"));
        }


        tv_total.setText(amount + "");
        // The same total is shown raw in tv_total and as yuan, with a prefix, in orderprice_tv.
        orderprice_tv.setText("总计:￥" + CommonUtils.formatCentsToYuan(amount + ""));
        orderAdapter=new OrderConfirmAdapter(mContext,cartItems);
        orderAdapter.notifyDataSetChanged();
        sureorder_listview.setAdapter(orderAdapter);
        CommonUtils.fitListViewHeight(sureorder_listview);
    }

    @Override
    protected int requestContentLayout() {
        return R.layout.shopping_ordersure;
    }

    @Override
    protected void viewClick(View v) {
        if(v == rl_return){
            onBackPressed();
        }else if(v == orderpay_tv){
            CommonUtils.showBlockingLoading();
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<HashMap<String, Object>> list = new ArrayList<>();
            params.put("shopingAddrId", StoreData.detailData.getValue("shopingAddrId"));
            params.put("userId", TelvaRo.getLoginUserId());
            params.put("orderAmt", amount);
            params.put("orderType", 30);
            // The first LIST entry is a tag descriptor ("LIST"/"INFO") rather than an item. The
            // item maps follow it in order.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("list_big_tag", "LIST");
            map.put("list_small_tag", "INFO");
            list.add(map);
            if (!isBuyNow) {
                // Cart mode walks StoreData.itemList, the same list behind cartItems, and takes
                // each seller from "sellerId".
                for (XmlData cart : StoreData.itemList) {
                    HashMap<String, Object> map_ = new HashMap<String, Object>();
                    map_.put("productId", cart.getValue("productId"));
                    map_.put("quantity", cart.getValue("quantity"));
                    map_.put("sellerId", cart.getValue("sellerId"));
                    String specId = cart.getValue("specId");
                    // The specId key is sent only when it is non-blank, so items without a spec
                    // send no specId entry.
                    if (!CommonUtils.isBlank(specId)) {
                        map_.put("specId", specId);
                    }
                    list.add(map_);
                }
            } else {
                HashMap<String, Object> map_ = new HashMap<String, Object>();
                map_.put("productId", cartItems.get(0).getValue("productId"));
                map_.put("quantity", cartItems.get(0).getValue("quantity"));
                // Buy-now items carry the seller under "userId" rather than "sellerId".
                map_.put("sellerId", cartItems.get(0).getValue("userId"));
                String specId = cartItems.get(0).getValue("specId");
                if (!CommonUtils.isBlank(specId)) {
                    map_.put("specId", specId);
                }
                list.add(map_);
            }
            params.put("LIST", list);
            // Only the constructor is called, and the resulting object is not kept.
            new ProductOrder(params);
        }else if(v == orderquery_addr_rel){
            // TempActivity is opened for address management with is_jump false. On return,
            // onResume shows the current StoreData.detailData.
            intent.putExtra("type", TempActivity.TYPE.ADDRESS_MANAGE);
            intent.putExtra("is_jump", false);
            preStartActivity(TempActivity.class, intent);
        }



    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not just the first, so changes to StoreData.detailData made
        // elsewhere are picked up.
        shrmobile_tv.setText(StoreData.detailData.getValue("mobile"));
        shrname_tv.setText(StoreData.detailData.getValue("name"));
        shraddress_tv.setText(StoreData.detailData.getValue("addr"));
        // An isCommon value of "0" shows address_bt, and any other value hides it. The value must
        // be non-null, since equals is called on it.
        if(StoreData.detailData.getValue("isCommon").equals("0")){
            address_bt.setVisibility(View.VISIBLE);
        }else{
            address_bt.setVisibility(View.GONE);
        }
    }
}

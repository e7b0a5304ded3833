/*
 * Shows one product order's details and lets the user act on it according to its state. initview
 * binds the views, fills the recipient fields from StoreData.summaryData, then posts a
 * "ProductOrder" request. Its reply reaches the handler as message 0, which stores the order in
 * productOrder, fills the views and sets up the bottom buttons and countdown. That setup depends
 * on TelvaRo.orderPageSize, the order's status and deliveryType, and whether selfUserId is the
 * logged-in user. viewClick reads productOrder and the same flags, then dials a number, shows the
 * seller's numbers, queries delivery, opens the shop page, or confirms and calls
 * AsyncReceiveOrder, AsyncShoppingCreateOrder or ShoppingQrfhActivity.
 */
package jy.telvaro.activity.store;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.AgreementActivity;
import jy.telvaro.activity.AgreementActivity.AGREEMENT_TYPE;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.activity.mine.ShoppingMdTypeActivity;
import jy.telvaro.activity.store.adapter.ShoppingItemAdapter;
import jy.telvaro.views.CustomDigitalClock;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.CreateOrderRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.request.ProductInfoTask;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.ActionSheetDialog;
import jy.telvaro.views.MoneyText;
import jy.telvaro.views.PromptDialog;
import jy.telvaro.views.PromptDialog.THEME;

/*
 * 订单查询
 */
public class ShoppingQrshNewActivity extends BaseActivity implements OnClickListener {
    /**
     * Adapter for the order's item list. It is rebuilt on every message 0, and the row click
     * listener reads it to find the tapped item.
     */
    private ShoppingItemAdapter adapter1;
    /**
     * Items of the order, taken from the first child list of the order reply.
     */
    private List<XmlData> beans1;
    private ListView listview;
    private LinearLayout lin_kdfs, lin_kdh, lin_buttom, lin_nowl, lin_post;
    private TextView postname, bt1, bt2, bt3, bt4, shr_name, shr_mobile,
            order_id, order_num_id, order_time, order_status, orderid_tv,
            poststatus, address_tv;
    private SimpleDraweeView img_dp;
    private MoneyText order_price;
    private Intent intent;
    /**
     * Order returned by the "ProductOrder" request, set only in the handler. Each order-dependent
     * branch of viewClick and the dialog callbacks read it.
     */
    private XmlData productOrder;
    private ImageView rl_return;
    private RelativeLayout rel_dp, rel_time;
    /**
     * Countdown view. It gets plain text from deliveryTimer first, then an absolute end time when
     * a pay or accept countdown applies.
     */
    private CustomDigitalClock tv_time;
    private TextView tv_timets;

    /**
     * Takes the result of the three-argument requestData. Only what 0 (success, with the order
     * XmlData in obj) is handled; what 1, sent on failure, falls through the switch and does
     * nothing. The no-argument Handler is tied to the looper of the thread that builds the
     * activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    productOrder = (XmlData) msg.obj;
                    order_id.setText(productOrder.getValue("orderId"));
                    // The seller's mobile value is kept in TelvaRo.bankName. contactSeller later
                    // splits it on commas to build its dial buttons.
                    TelvaRo.bankName = productOrder.getValue("sellerMobile");
                    // The buyer's mobile value is kept in TelvaRo.cardNumber, which the bt4 dial
                    // branch uses when orderPageSize is "20" and status is "30".
                    TelvaRo.cardNumber = productOrder.getValue("buyerMobile");
                    order_price.setText(productOrder.getValue("orderAmt"));
                    // Assumes the reply has at least one child list; get(0) throws
                    // IndexOutOfBoundsException when it is empty.
                    beans1 = productOrder.getListData().get(0).getListData();
                    order_time.setText(productOrder.getValue("createTime"));
                    orderstatus(order_status, productOrder.getValue("status"));
                    // deliveryTimer must be an integer string, or parseInt throws
                    // NumberFormatException. The branches below may replace this text with a
                    // running countdown.
                    tv_time.setText(CommonUtils.formatDuration(Integer.parseInt(productOrder.getValue("deliveryTimer"))));
                    img_dp.setImageURI(productOrder.getValue("shopLogo"));
                    // The literal-first equals tolerates null, so an empty or missing shopTitle
                    // both end in the else branch with a blank title.
                    if (!"".equals(productOrder.getValue("shopTitle")) && productOrder.getValue("shopTitle") != null) {
                        orderid_tv.setText(productOrder.getValue("shopTitle"));
                    } else {
                        orderid_tv.setText("");
                    }
                    adapter1 = new ShoppingItemAdapter(TelvaRo.appContext, beans1, "01");
                    adapter1.notifyDataSetChanged();
                    listview.setAdapter(adapter1);
                    // Tapping a row sends the item's productId together with the order's sellerId
                    // to ProductInfoTask.
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            XmlData bean = (XmlData) adapter1.getItem(position);
                            new ProductInfoTask().buildRequest(bean.getValue("productId"), productOrder.getValue("sellerId"));
                        }
                    });
                    // Runs after setAdapter, so the adapter's rows are in place when the list
                    // height is fitted.
                    CommonUtils.fitListViewHeight(listview);
                    initHeader("");
                    // orderPageSize "10" takes this block. Every other value, including the "20"
                    // that viewClick tests for bt3 and bt4, goes to the else block.
                    if (TelvaRo.orderPageSize.equals("10")) {
                        lin_post.setVisibility(View.GONE);
                        // Status "10" here shows the bottom bar with only bt3 and bt4 visible,
                        // plus the pay countdown row.
                        if (productOrder.getValue("status").equals("10")) {
                            lin_buttom.setVisibility(View.VISIBLE);
                            initHeader("");
                            lin_post.setVisibility(View.GONE);
                            bt1.setVisibility(View.INVISIBLE);
                            bt2.setVisibility(View.INVISIBLE);
                            bt3.setVisibility(View.VISIBLE);
                            bt3.setText("");
                            bt4.setText("");
                            bt4.setTextColor(Color.WHITE);
                            bt4.setBackgroundResource(R.drawable.bg_red_selector);
                            rel_time.setVisibility(View.VISIBLE);
                            tv_timets.setText("后不付款，系统自动取消订单");
                            // A payTimer of "0" clears the clock and hides bt4. Otherwise the
                            // clock ends payTimer seconds from now; for example, "900" gives now +
                            // 900 × 1000 = now + 900,000 ms. The product is an int, so it stays
                            // exact while payTimer is at most 2147483.
                            if (productOrder.getValue("payTimer").equals("0")) {
                                tv_time.setText("");
                                bt4.setVisibility(View.GONE);
                            } else {
                                tv_time.setEndTime(System.currentTimeMillis()
                                        + Integer.parseInt(productOrder.getValue("payTimer")) * 1000);
                            }
                        } else if (productOrder.getValue("status").equals("30")) {
                            lin_buttom.setVisibility(View.VISIBLE);
                            initHeader("");
                            // Within status "30", deliveryType "20" shows lin_nowl and keeps all
                            // four buttons. Any other delivery type shows the express block, hides
                            // bt1 and starts the accept countdown.
                            if (productOrder.getValue("deliveryType").equals("20")) {
                                lin_post.setVisibility(View.GONE);
                                lin_nowl.setVisibility(View.VISIBLE);
                                bt1.setText("");
                                bt2.setText("");
                                bt3.setText("");
                                bt4.setText("");
                                bt4.setTextColor(Color.WHITE);
                                bt4.setBackgroundResource(R.drawable.bg_red_selector);
                            } else {
                                lin_post.setVisibility(View.VISIBLE);
                                bt1.setVisibility(View.INVISIBLE);
                                bt2.setText("");
                                bt3.setText("");
                                bt4.setText("");
                                bt4.setTextColor(Color.WHITE);
                                bt4.setBackgroundResource(R.drawable.bg_red_selector);
                                // The express name, number and state come from
                                // StoreData.summaryData, not from the order just fetched.
                                postname.setText(StoreData.summaryData.getValue("expressName"));
                                order_num_id.setText(StoreData.summaryData.getValue("expressNo"));
                                poststatus(poststatus, StoreData.summaryData.getValue("status"));
                                rel_time.setVisibility(View.VISIBLE);
                                tv_timets.setText("天后不收货系统自动收货");
                                // deliveryTime decides whether a countdown starts; the length
                                // comes from acceptTimer, in seconds converted to ms as above.
                                if (productOrder.getValue("deliveryTime").equals("0")) {
                                    tv_time.setText("");
                                } else {
                                    tv_time.setEndTime(System.currentTimeMillis() +
                                            Integer.parseInt(productOrder.getValue("acceptTimer")) * 1000);
                                }
                            }
                        }
                    } else {
                        // For any orderPageSize other than "10", the statuses handled are "20",
                        // "10" and "30"; any other status keeps the layout's default button
                        // visibility.
                        if (productOrder.getValue("status").equals("20")) {
                            initHeader("");
                            // The bottom bar appears only when the order's selfUserId equals the
                            // logged-in user id; otherwise the bar and the express block are
                            // hidden.
                            if (productOrder.getValue("selfUserId").equals(TelvaRo.getLoginUserId())) {
                                lin_buttom.setVisibility(View.VISIBLE);
                                bt1.setVisibility(View.INVISIBLE);
                                bt2.setVisibility(View.INVISIBLE);
                                bt3.setText("");
                                bt4.setText("");
                                bt4.setTextColor(Color.WHITE);
                                bt4.setBackgroundResource(R.drawable.bg_red_selector);
                            } else {
                                lin_buttom.setVisibility(View.GONE);
                                lin_post.setVisibility(View.GONE);
                            }
                        } else if (productOrder.getValue("status").equals("10")) {
                            // For status "10" all four buttons become INVISIBLE, so they keep
                            // their space but cannot be seen or tapped.
                            initHeader("");
                            bt1.setVisibility(View.INVISIBLE);
                            bt2.setVisibility(View.INVISIBLE);
                            bt3.setVisibility(View.INVISIBLE);
                            bt4.setVisibility(View.INVISIBLE);

                        } else if (productOrder.getValue("status").equals("30")) {
                            initHeader("");
                            lin_post.setVisibility(View.VISIBLE);
                            bt1.setVisibility(View.INVISIBLE);
                            bt2.setVisibility(View.INVISIBLE);
                            bt3.setVisibility(View.INVISIBLE);
                            // Only bt4 stays visible for status "30", and the bar is shown only to
                            // the user named by selfUserId.
                            if (productOrder.getValue("selfUserId").equals(TelvaRo.getLoginUserId())) {
                                bt4.setText("");
                                lin_buttom.setVisibility(View.VISIBLE);
                            } else {
                                lin_buttom.setVisibility(View.GONE);
                            }
                            postname.setText(StoreData.summaryData.getValue("expressName"));
                            order_num_id.setText(StoreData.summaryData.getValue("expressNo"));
                            poststatus(poststatus, StoreData.summaryData.getValue("status"));
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected int requestContentLayout() {
        return R.layout.shopping_ordernewquery;
    }

    /**
     * Static so it can run from dialog callbacks; it uses TelvaRo.appContext instead of an
     * activity instance. Posts "ReceiveOrder" with the given status and a blank refundMsg. On
     * success, type picks the next screen and the current context is finished. Callers pass
     * ("90","02"), ("91","03") and ("40","01").
     */
    public static void AsyncReceiveOrder(String oid, String mStatus, final String type) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("productOrderId", oid);
        data.put("userId", TelvaRo.getLoginUserId());
        data.put("status", mStatus);
        data.put("refundMsg", "");
        FormRequest request = new FormRequest();
        CommonUtils.showLoading();
        request.post("ReceiveOrder", data, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData obj) {
                CommonUtils.dismissLoading();
                Intent intent = new Intent();
                // "01" and "02" both open ShoppingMdTypeActivity and "03" opens
                // ShoppingMcTypeActivity. Any other type starts nothing, but the finish below
                // still runs.
                if (type.equals("01")) {
                    intent.setClass(TelvaRo.appContext, ShoppingMdTypeActivity.class);
                    TelvaRo.appContext.startActivity(intent);
                } else if (type.equals("02")) {
                    intent.setClass(TelvaRo.appContext, ShoppingMdTypeActivity.class);
                    TelvaRo.appContext.startActivity(intent);
                } else if (type.equals("03")) {
                    intent.setClass(TelvaRo.appContext, ShoppingMcTypeActivity.class);
                    TelvaRo.appContext.startActivity(intent);
                }
                ((Activity) TelvaRo.appContext).finish();
            }

            @Override
            public void onFailed(XmlData xmlData, String errMsg) {
                CommonUtils.dismissLoading();
                // A description in the reply XML takes priority over the callback's errMsg. The
                // prompt is shown only if the chosen text is not blank.
                if (!CommonUtils.isBlank(xmlData)) {
                    errMsg = xmlData.getRespDesc();
                }
                if (!CommonUtils.isBlank(errMsg)) {
                    CommonUtils.showPrompt(errMsg);
                }
            }
        });
    }

    /**
     * Builds the payment order map. Keys do not follow the parameter names: seqNo goes under
     * "account", account under "quantity", productid under "product", buyTyp under "payBy"; the
     * product argument is not put in the map. From bt4 with orderAmt "25.00", the map holds
     * orderType "04", price "25.00", account = the productOrderId, quantity "1", orderAmt "25.00",
     * product "" and payBy "10".
     */
    private void AsyncShoppingCreateOrder(String userId, String type,
                                          String seqNo, String price, String account, String amount,
                                          String productid, String product, String buyTyp) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("userId", userId);
        data.put("orderType", type);
        data.put("price", price);
        data.put("account", seqNo);
        data.put("quantity", account);
        data.put("orderAmt", amount);
        data.put("product", productid);
        data.put("payBy", buyTyp);
        CreateOrderRequest request = new CreateOrderRequest();
        // No callback is passed; the map is handed to createOrder and this method returns at once.
        request.createOrder(data);
    }

    @Override
    protected void createViews() {

        initview();
    }

    /**
     * Binds every view before starting the order request, because the handler writes to them as
     * soon as the reply arrives.
     */
    public void initview() {
        intent = getIntent();
        rl_return = (ImageView) findViewById(R.id.header_img_left);
        rl_return.setOnClickListener(this);


        // The recipient name, mobile and address come from StoreData.summaryData, so they are set
        // at once and do not wait for the network.
        shr_name = (TextView) findViewById(R.id.shr_name);
        shr_name.setText(StoreData.summaryData.getValue("name"));
        shr_mobile = (TextView) findViewById(R.id.shr_mobile);
        shr_mobile.setText(StoreData.summaryData.getValue("mobile"));
        address_tv = (TextView) findViewById(R.id.address_tv);
        address_tv.setText(StoreData.summaryData.getValue("deliveryAddr"));
        postname = (TextView) findViewById(R.id.postname);
        order_id = (TextView) findViewById(R.id.order_id);
        order_num_id = (TextView) findViewById(R.id.order_num_id);
        order_time = (TextView) findViewById(R.id.order_time);
        order_status = (TextView) findViewById(R.id.order_status);
        order_price = (MoneyText) findViewById(R.id.order_price);
        poststatus = (TextView) findViewById(R.id.poststatus);
        orderid_tv = (TextView) findViewById(R.id.orderid_tv);
        img_dp = (SimpleDraweeView) findViewById(R.id.img_dp);

        lin_kdfs = (LinearLayout) findViewById(R.id.lin_kdfs);
        lin_kdh = (LinearLayout) findViewById(R.id.lin_kdh);
        lin_post = (LinearLayout) findViewById(R.id.lin_post);
        lin_buttom = (LinearLayout) findViewById(R.id.lin_buttom);
        lin_nowl = (LinearLayout) findViewById(R.id.lin_nowl);
        bt1 = (TextView) findViewById(R.id.bt1);
        bt1.setOnClickListener(this);
        bt2 = (TextView) findViewById(R.id.bt2);
        bt2.setOnClickListener(this);
        bt3 = (TextView) findViewById(R.id.bt3);
        bt3.setOnClickListener(this);
        bt4 = (TextView) findViewById(R.id.bt4);
        bt4.setOnClickListener(this);
        rel_dp = (RelativeLayout) findViewById(R.id.rel_dp);
        rel_dp.setOnClickListener(this);
        listview = (ListView) findViewById(R.id.listview);

        rel_time = (RelativeLayout) findViewById(R.id.rel_time);
        tv_time = (CustomDigitalClock) findViewById(R.id.tv_time);
        tv_timets = (TextView) findViewById(R.id.tv_timets);

        // The order id also comes from StoreData.summaryData, with a blank orderKind. The reply is
        // delivered through handler, not through a callback here.
        requestData(StoreData.summaryData.getValue("productOrderId"), "",
                handler);
        setClickListener(lin_post);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Colours the status label: "10", "20", "30", "90", "91" and "92" are red, and "40" is opaque
     * green (0xff049733). Any other value leaves the text and colour as they were. A null status
     * throws NullPointerException, because equals is called on it.
     */
    public void orderstatus(TextView textView, String status) {
        if (status.equals("10")) {
            textView.setText("");
            textView.setTextColor(Color.RED);
        } else if (status.equals("20")) {
            textView.setText("");
            textView.setTextColor(Color.RED);
        } else if (status.equals("30")) {
            textView.setText("");
            textView.setTextColor(Color.RED);
        } else if (status.equals("40")) {
            textView.setText("");
            textView.setTextColor(0xff049733);
        } else if ((!status.equals("90")) && (!status.equals("91"))
                && (!status.equals("92"))) {

        } else {
            textView.setText("");
            textView.setTextColor(Color.RED);
        }
    }

    /**
     * Colours the express state label: "00" is red, and "01" and "02" are the same green. Any
     * other value leaves the label as it was; a null status throws.
     */
    public void poststatus(TextView textView, String status) {
        if (status.equals("00")) {
            textView.setText("");
            textView.setTextColor(Color.RED);
        } else if (status.equals("01")) {
            textView.setText("");
            textView.setTextColor(0xff049733);
        } else if (status.equals("02")) {
            textView.setText("");
            textView.setTextColor(0xff049733);
        }
    }

    /**
     * Views are matched by identity. Except for rl_return, every branch reads productOrder, so it
     * relies on message 0 having arrived.
     */
    @Override
    protected void viewClick(View v) {
        if (v == rl_return) {
            this.finish();
        } else if (v == lin_post) {
            // Asks "QueryDelivery" for the order's express details, with a blank delivery id. Its
            // success callback opens the tracking page.
            requestData(productOrder.getValue("productOrderId"), "");
        } else if (v == rel_dp) {
            // The seller id is kept in TelvaRo.nickname and also passed as "id", so the shop page
            // opened with OTHER_SHOP_USER can read it either way.
            TelvaRo.nickname = productOrder.getValue("sellerId");
            Intent intent = new Intent();
            intent.putExtra("url",
                    AgreementActivity.AGREEMENT_TYPE.OTHER_SHOP_USER);
            intent.putExtra("name", productOrder.getValue("shopTitle"));
            intent.putExtra("id",
                    productOrder.getValue("sellerId"));
            preStartActivity(AgreementActivity.class, intent);
        } else if (v == bt1) {
            // bt1 does something only for status "30" with deliveryType "20"; in every other state
            // the tap is ignored.
            if (productOrder.getValue("status").equals("30")) {
                if (productOrder.getValue("deliveryType").equals("20")) {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse(""));
                    // resolveActivity returns null when no app can handle ACTION_DIAL. In that
                    // case startActivity is skipped, which avoids ActivityNotFoundException.
                    if (dialIntent.resolveActivity(TelvaRo.appContext
                            .getPackageManager()) != null) {
                        startActivity(dialIntent);
                    }
                }
            }
        } else if (v == bt2) {
            // bt2 acts only for status "30": deliveryType "20" shows the seller's numbers, and any
            // other delivery type dials directly.
            if (productOrder.getValue("status").equals("30")) {
                if (productOrder.getValue("deliveryType").equals("20")) {
                    contactSeller();
                } else {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse(""));
                    if (dialIntent.resolveActivity(TelvaRo.appContext
                            .getPackageManager()) != null) {
                        startActivity(dialIntent);
                    }
                }

            }
        } else if (v == bt3) {
            // bt3 depends on orderPageSize as well as status. With "10", status "10" asks for
            // confirmation and sends status "90" with screen "02". With "20", status "20" asks for
            // confirmation and sends "91" with screen "03".
            if (TelvaRo.orderPageSize.equals("10")) {
                if (productOrder.getValue("status").equals("10")) {
                    final PromptDialog prompt = new PromptDialog(
                            TelvaRo.appContext, "",
                            THEME.OK_AND_CANCEL);
                    prompt.show();
                    // The network call starts only from the OK button; dismissing the dialog any
                    // other way sends nothing.
                    prompt.setOkButton("", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            prompt.dismiss();
                            AsyncReceiveOrder(productOrder.getValue("productOrderId"), "90",
                                    "02");
                        }
                    });
                } else {
                    // With orderPageSize "10", bt3 shows the seller's numbers only for status "30"
                    // with a deliveryType other than "20".
                    if (productOrder.getValue("status").equals("30")
                            && (!productOrder.getValue("deliveryType").equals("20"))) {
                        contactSeller();
                    }
                }
            } else if (TelvaRo.orderPageSize.equals("20")) {
                if (productOrder.getValue("status").equals("20")) {
                    final PromptDialog prompt = new PromptDialog(mContext,
                            "取消订单后将退款至买家金橙账户",
                            THEME.OK_AND_CANCEL);
                    prompt.show();
                    prompt.setOkButton("", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            prompt.dismiss();
                            // defaultPageSize is cleared before the request starts.
                            TelvaRo.defaultPageSize = "";
                            AsyncReceiveOrder(productOrder.getValue("productOrderId"), "91",
                                    "03");
                        }
                    });
                } else if (productOrder.getValue("status").equals("30")) {

                }
            }
        } else if (v == bt4) {
            // bt4 with orderPageSize "10": status "10" creates a payment order for the order
            // amount, and status "30" with non-"20" delivery confirms and sends status "40" with
            // screen "01".
            if (TelvaRo.orderPageSize.equals("10")) {
                if (productOrder.getValue("status").equals("10")) {
                    TelvaRo.defaultPageSize = "";
                    AsyncShoppingCreateOrder(TelvaRo.getLoginUserId(), "04",
                            productOrder.getValue("productOrderId"),
                            productOrder.getValue("orderAmt"), "1",
                            productOrder.getValue("orderAmt")
                            , "", "", "10");
                } else if (productOrder.getValue("status").equals("30")) {
                    // deliveryType "20" leaves bt4 without any action here, even though the
                    // handler labels it for that case.
                    if (!productOrder.getValue("deliveryType")
                            .equals("20")) {
                        final PromptDialog prompt = new PromptDialog(mContext,
                                "",
                                THEME.OK_AND_CANCEL);
                        prompt.show();
                        prompt.setOkButton("", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                prompt.dismiss();
                                TelvaRo.defaultPageSize = "";
                                AsyncReceiveOrder(productOrder
                                                .getValue("productOrderId"), "40",
                                        "01");
                            }
                        });
                    }
                }
            } else if (TelvaRo.orderPageSize.equals("20")) {
                // bt4 with orderPageSize "20": status "20" opens ShoppingQrfhActivity, "10"
                // confirms and sends "90", and "30" dials TelvaRo.cardNumber.
                if (productOrder.getValue("status").equals("20")) {
                    TelvaRo.defaultPageSize = "";
                    Intent in = new Intent();
                    // The whole order object travels as the "data" extra. ShoppingQrfhActivity
                    // also gets a static reference to this activity before it starts.
                    in.putExtra("data", productOrder);
                    ShoppingQrfhActivity.activity = this;
                    in.setClass(TelvaRo.appContext, ShoppingQrfhActivity.class);
                    startActivityForResult(in, 0);
                } else if (productOrder.getValue("status").equals("10")) {
                    final PromptDialog prompt = new PromptDialog(mContext,
                            "",
                            THEME.OK_AND_CANCEL);
                    prompt.show();
                    prompt.setOkButton("", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            prompt.dismiss();
                            TelvaRo.defaultPageSize = "";
                            AsyncReceiveOrder(productOrder
                                            .getValue("productOrderId"), "90",
                                    "02");
                        }
                    });
                } else if (productOrder.getValue("status").equals("30")) {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse("" + TelvaRo.cardNumber));
                    if (dialIntent.resolveActivity(TelvaRo.appContext.getPackageManager()) != null) {
                        startActivity(dialIntent);
                    }

                }
            }
        }
    }

    /**
     * 联系卖家
     */
    private void contactSeller() {

        // A single intent is shared by both buttons; each tap sets its own number just before the
        // resolve check.
        final Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        if (!CommonUtils.isBlank(TelvaRo.bankName)) {
            final String s[] = TelvaRo.bankName.split(",");

            final ActionSheetDialog actionSheet = new ActionSheetDialog(
                    TelvaRo.appContext, Gravity.BOTTOM);
            LayoutInflater mInflater = LayoutInflater
                    .from(TelvaRo.appContext);
            View v = mInflater.inflate(R.layout.pick_picture_menu, null);
            actionSheet.setContentView(v);
            actionSheet.show();
            // The sheet's title is hidden, and the two photo buttons are reused as number buttons.
            v.findViewById(R.id.title_sheet).setVisibility(View.GONE);

            Button btnTackPhoto = (Button) v
                    .findViewById(R.id.btn_take_photo);
            final Button btnPickPhoto = (Button) v
                    .findViewById(R.id.bnt_pick_photo);
            btnTackPhoto.setText(s[0]);
            btnTackPhoto
                    .setBackgroundResource(R.drawable.btn_multipurpose_white_corners);
            btnTackPhoto.setVisibility(View.VISIBLE);
            btnTackPhoto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionSheet.dismiss();
                    dialIntent.setData(Uri.parse("" + s[0]));
                    if (dialIntent.resolveActivity(TelvaRo.appContext
                            .getPackageManager()) != null) {
                        TelvaRo.appContext.startActivity(dialIntent);
                    }
                }
            });
            // The second button starts hidden and appears only when there are at least two
            // numbers. The first button then switches to top-only rounded corners so the two stack
            // as one block.
            btnPickPhoto.setVisibility(View.GONE);
            if (s.length >= 2) {
                btnTackPhoto
                        .setBackgroundResource(R.drawable.btn_multipurpose_white_top_corners);
                btnPickPhoto.setText(s[1]);
                btnPickPhoto.setVisibility(View.VISIBLE);
                btnPickPhoto
                        .setBackgroundResource(R.drawable.btn_multipurpose_white_bottom_corners);
                btnPickPhoto.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionSheet.dismiss();
                        dialIntent.setData(Uri.parse("" + s[1]));
                        if (dialIntent.resolveActivity(TelvaRo.appContext
                                .getPackageManager()) != null) {
                            TelvaRo.appContext.startActivity(dialIntent);
                        }
                    }
                });
            }

            View btnCancel = v.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionSheet.dismiss();
                }
            });
        }

    }

    /**
     * Shares its name with the three-argument overload below, but posts "QueryDelivery" and opens
     * AgreementActivity in QUERY_DELIVERY mode. expressCode is passed as "name" and expressNo as
     * "id". A loading indicator covers the request and is dismissed in both callbacks.
     */
    private void requestData(String seqNo, String deliveryId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("productOrderId", seqNo);
        params.put("productDeliveryId", deliveryId);
        params.put("status", "");
        params.put("userId", TelvaRo.getLoginUserId());
        FormRequest request = new FormRequest();
        CommonUtils.showLoading();
        request.post("QueryDelivery", params, new BaseRequest.Callback() {

            @Override
            public void onComplete(XmlData obj) {
                CommonUtils.dismissLoading();
                Intent intent = new Intent();
                intent.putExtra("name", obj.getValue("expressCode"));
                intent.putExtra("id", obj.getValue("expressNo"));
                intent.putExtra("url", AGREEMENT_TYPE.QUERY_DELIVERY);
                intent.setClass(TelvaRo.appContext, AgreementActivity.class);
                startActivity(intent);

            }

            @Override
            public void onFailed(XmlData xmlData, String errMsg) {
                CommonUtils.dismissLoading();
                // As in AsyncReceiveOrder, the reply's own description replaces errMsg when
                // present, and a blank message shows no prompt.
                if (!CommonUtils.isBlank(xmlData)) {
                    errMsg = xmlData.getRespDesc();
                }
                if (!CommonUtils.isBlank(errMsg)) {
                    CommonUtils.showPrompt(errMsg);
                }
            }
        });

    }

    /**
     * Posts "ProductOrder" without a loading indicator and reports through mHandler: what 0
     * carries the reply, and what 1 carries nothing. The error text is shown here as a toast,
     * because the handler ignores what 1.
     */
    private void requestData(String mOid, String oKind, final Handler mHandler) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("productOrderId", mOid);
        data.put("orderKind", oKind);
        data.put("userId", TelvaRo.getLoginUserId());
        FormRequest request = new FormRequest();
        request.post("ProductOrder", data, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData obj) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = obj;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailed(XmlData xmlData, String errMsg) {
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
                showToast(errMsg);
            }
        });
    }
}

/*
 * Shows a list of orders, one row per order with shop logo and title, total amount, a status label
 * and action buttons, and nests a MerchantItemAdapter list of that order's items inside each row.
 * getView picks the label, colour and visible actions from the order's status and from whether
 * selfUserId matches the logged-in user. The buttons lead to ShoppingQrfhActivity, a phone dial to
 * the buyer, a confirmed cancel through ShoppingQrshNewActivity.AsyncReceiveOrder, or
 * queryDelivery. queryDelivery posts a QueryDelivery form and opens either
 * ShoppingQrshNoGnActivity or an AgreementActivity page built from the reply's express fields.
 * Tapping the shop area opens the shop page in AgreementActivity.
 */
package telvaro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.AgreementActivity;
import jy.telvaro.activity.store.ShoppingQrfhActivity;
import jy.telvaro.activity.store.ShoppingQrshNewActivity;
import jy.telvaro.activity.store.ShoppingQrshNoGnActivity;
import jy.telvaro.activity.store.StoreData;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.NoScrollListView;
import jy.telvaro.views.PromptDialog;

/**
 * 卖家订单列表、发货、收货
 */
public class OrderListAdapter extends BaseAdapter {
    /**
     * Reassigned on every getView, so it holds the first child of the last order bound, not of any
     * particular row.
     */
    XmlData firstItem;
    /**
     * Set by queryDelivery and read by its callback through the captured parameter.
     */
    String status = "";
    private Context context;
    private List<XmlData> orders;
    private String filter;
    /**
     * Each bind creates a fresh MerchantItemAdapter for its row; this field only keeps the latest
     * one.
     */
    private MerchantItemAdapter itemAdapter;

    /**
     * The list is kept by reference, so changes to it show after notifyDataSetChanged.
     */
    public OrderListAdapter(Context c, List<XmlData> Order, String type) {
        this.context = c;
        this.orders = Order;
        this.filter = type;

    }

    /**
     * Unlike the item adapters, this one sends the status argument in the form. The only caller in
     * this adapter passes an empty status, so onComplete takes the else branch: "" matches none of
     * 40, 90 or 20.
     */
    private void queryDelivery(String orderId, String deliveryId, final String status) {
        this.status = status;
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("productOrderId", orderId);
        hashMap.put("productDeliveryId", deliveryId);
        hashMap.put("status", status);
        hashMap.put("userId", TelvaRo.getLoginUserId());
        FormRequest request = new FormRequest();
        CommonUtils.showLoading();
        request.post("QueryDelivery", hashMap, new BaseRequest.Callback() {

            @Override
            public void onComplete(XmlData respData) {
                CommonUtils.dismissLoading();
                StoreData.summaryData = respData;
                Intent intent = new Intent();
                // Statuses 40 and 90, or 20 while orderPageSize is "10", open
                // ShoppingQrshNoGnActivity; anything else opens AgreementActivity as a delivery
                // query page, with the reply's expressCode as name and expressNo as id.
                // TelvaRo.appContext must be an Activity, or the cast after this branch throws
                // ClassCastException.
                if (status.equals("40") || status.equals("90") || (status.equals("20") && TelvaRo.orderPageSize.equals("10"))) {
                    intent.setClass(TelvaRo.appContext, ShoppingQrshNoGnActivity.class);
                } else {
                    intent.putExtra("name", respData.getValue("expressCode"));
                    intent.putExtra("id", respData.getValue("expressNo"));
                    intent.putExtra("url", AgreementActivity.AGREEMENT_TYPE.QUERY_DELIVERY);
                    intent.setClass(TelvaRo.appContext, AgreementActivity.class);
                }
                ((Activity) TelvaRo.appContext).startActivityForResult(intent, 0);
            }

            @Override
            public void onFailed(XmlData respData, String message) {
                CommonUtils.dismissLoading();
                // A non-blank response supplies the message; with both blank, no prompt appears.
                if (!CommonUtils.isBlank(respData)) {
                    message = respData.getRespDesc();
                }
                if (!CommonUtils.isBlank(message)) {
                    CommonUtils.showPrompt(message);
                }
            }
        });
    }

    @Override
    public int getCount() {
        // A null order list gives zero rows.
        return (orders == null) ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // A null parent drops the row root's layout params; the holder tag lets recycled rows
            // skip the twelve lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.shopping_wmcdlist_item, null);
            viewHolder = new ViewHolder();
            viewHolder.orderIdText = (TextView) convertView.findViewById(R.id.orderid_tv);
            viewHolder.statusText = (TextView) convertView.findViewById(R.id.myfb_status_item);
            viewHolder.updateButton = (TextView) convertView.findViewById(R.id.myfb_update_bt);
            viewHolder.deleteButton = (TextView) convertView.findViewById(R.id.myfb_del_bt);
            viewHolder.button1 = (TextView) convertView.findViewById(R.id.bt1);
            viewHolder.button2 = (TextView) convertView.findViewById(R.id.bt2);
            viewHolder.itemList = (NoScrollListView) convertView.findViewById(R.id.item_list);
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.mc_lin_item);
            viewHolder.dpLayout = (LinearLayout) convertView.findViewById(R.id.lin_dp);
            viewHolder.amountText = (TextView) convertView.findViewById(R.id.tv_num_amount);
            viewHolder.actionLayout = (LinearLayout) convertView.findViewById(R.id.rel_gn);
            viewHolder.shopLogo = (SimpleDraweeView) convertView.findViewById(R.id.img_dp);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Captured as final so the listeners below act on this row's order; all three listeners
        // are replaced on every bind.
        final XmlData item = orders.get(position);
        viewHolder.shopLogo.setImageURI(item.getValue("shopLogo"));
        if (TextUtils.isEmpty(item.getValue("shopTitle"))) {
            viewHolder.orderIdText.setText("暂无店铺名");
        } else {
            viewHolder.orderIdText.setText(item.getValue("shopTitle"));
        }
        // orderAmt goes through CommonUtils.formatCentsToYuan and is shown after the total label.
        viewHolder.amountText.setText("合计:￥" + CommonUtils.formatCentsToYuan(item.getValue("orderAmt")));
        // Only when this equals the logged-in user id do statuses 20 and 30 show the action bar.
        String selfuserId = item.getValue("selfUserId");
        // Every branch sets the label and the action bar's visibility; the buttons inside are only
        // configured in branches that can show the bar.
        if (item.getValue("status").equals("10")) {
            viewHolder.statusText.setText("等待买家付款");
            viewHolder.statusText.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.red));
            viewHolder.deleteButton.setText("取消订单");
            viewHolder.actionLayout.setVisibility(View.GONE);
        } else if (item.getValue("status").equals("20")) {
            viewHolder.statusText.setText("已付款");
            viewHolder.statusText.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.red));
            viewHolder.updateButton.setText("发货");
            if (selfuserId.equals(TelvaRo.getLoginUserId())) {
                viewHolder.updateButton.setVisibility(View.VISIBLE);
                viewHolder.deleteButton.setText("取消订单");
                viewHolder.actionLayout.setVisibility(View.VISIBLE);
                // INVISIBLE keeps these buttons' space in the bar while hiding them.
                viewHolder.button1.setVisibility(View.INVISIBLE);
                viewHolder.button2.setVisibility(View.INVISIBLE);
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.actionLayout.setVisibility(View.GONE);
            }
        } else if (item.getValue("status").equals("30")) {
            viewHolder.statusText.setText("等待买家收货");
            viewHolder.statusText.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.red));
            // For status 30 the two buttons become contact-buyer and view-logistics; their click
            // handlers branch on the same status.
            viewHolder.updateButton.setText("联系买家");
            viewHolder.updateButton.setVisibility(View.VISIBLE);
            viewHolder.deleteButton.setText("查看物流");
            if (selfuserId.equals(TelvaRo.getLoginUserId())) {
                viewHolder.actionLayout.setVisibility(View.VISIBLE);
                viewHolder.button1.setVisibility(View.INVISIBLE);
                viewHolder.button2.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.actionLayout.setVisibility(View.GONE);
            }
        } else if (item.getValue("status").equals("40")) {
            viewHolder.statusText.setText("交易成功");
            viewHolder.statusText.setTextColor(0xff049733);
            viewHolder.actionLayout.setVisibility(View.GONE);
        } else if (item.getValue("status").equals("90")) {
            viewHolder.statusText.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.red));
            viewHolder.statusText.setText("交易取消");
            viewHolder.actionLayout.setVisibility(View.GONE);
        } else if (item.getValue("status").equals("91")) {
            viewHolder.statusText.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.red));
            viewHolder.statusText.setText("卖家已退款");
            viewHolder.actionLayout.setVisibility(View.GONE);
        } else {

            viewHolder.statusText.setText("暂无记录");
            viewHolder.actionLayout.setVisibility(View.GONE);
        }
        // Acts on the status at tap time: 20 starts ShoppingQrfhActivity with the whole order as
        // the data extra, 30 dials the buyer, and any other status does nothing.
        viewHolder.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getValue("status").equals("20")) {
                    Intent intent = new Intent();
                    intent.putExtra("data", item);
                    intent.setClass(TelvaRo.appContext, ShoppingQrfhActivity.class);
                    ((Activity) TelvaRo.appContext).startActivityForResult(intent, 0);
                } else if (item.getValue("status").equals("30")) {//联系买家
                    Intent intent = new Intent("android.intent.action.DIAL");
                    intent.setData(Uri.parse("tel:" + item.getValue("buyerMobile")));
                    // Without an app that resolves the dial intent, the tap does nothing; a dial
                    // intent only opens the dialer, it does not place the call.
                    if (intent.resolveActivity(TelvaRo.appContext.getPackageManager()) != null) {
                        TelvaRo.appContext.startActivity(intent);
                    }
                }
            }
        });
        // Status 20 asks for confirmation before cancelling; status 30 runs queryDelivery with an
        // empty delivery id and empty status; other statuses do nothing.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {// 取消订单、查看物流
            @Override
            public void onClick(View v) {
                if (item.getValue("status").equals("20")) {
                    final PromptDialog dialog = new PromptDialog(TelvaRo.appContext, "取消订单后将退款至买家示例付账户", PromptDialog.THEME.OK_AND_CANCEL);
                    dialog.show();
                    // The order id is read through position at tap time, while the status test
                    // above used the captured item.
                    dialog.setOkButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // defaultPageSize is set to "90" before AsyncReceiveOrder is called
                            // with status "91" and "03".
                            TelvaRo.defaultPageSize = "90";

                            ShoppingQrshNewActivity.AsyncReceiveOrder(orders.get(position).getValue("productOrderId"), "91", "03");
                        }
                    });

                } else if (item.getValue("status").equals("30")) {
                    queryDelivery(orders.get(position).getValue("productOrderId"),"","");
                }
            }
        });
        // Opens the seller's shop page through the adapter's own context, passing shopTitle as
        // name and sellerId as id.
        viewHolder.dpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AgreementActivity.class);
                intent.putExtra("url", AgreementActivity.AGREEMENT_TYPE.OTHER_SHOP_USER);
                intent.putExtra("name", orders.get(position).getValue("shopTitle"));
                intent.putExtra("id", orders.get(position).getValue("sellerId"));
                context.startActivity(intent);

            }
        });
        // Only the order's first child goes to MerchantItemAdapter, which lists that child's
        // getListData(); an order with no children makes get(0) throw IndexOutOfBoundsException.
        firstItem = orders.get(position).getListData().get(0);
        // The nested adapter receives this order's status and writes it onto each of its items as
        // they are bound.
        itemAdapter = new MerchantItemAdapter(TelvaRo.appContext, firstItem, item.getValue("status"));
        itemAdapter.notifyDataSetChanged();
        viewHolder.itemList.setAdapter(itemAdapter);
        return convertView;
    }

    /**
     * Filled once per inflated row and reused through the row's tag.
     */
    class ViewHolder {
        TextView orderIdText;
        TextView amountText;
        TextView statusText;
        TextView updateButton;
        TextView deleteButton;
        TextView button1;
        TextView button2;
        NoScrollListView itemList;
        LinearLayout itemLayout;
        LinearLayout dpLayout;
        LinearLayout actionLayout;
        SimpleDraweeView shopLogo;
    }
}

/*
 * Feeds a list view with the line items of one order record: the constructor takes the order's
 * child list as rows and keeps the order itself for its buyerMobile value. getView fills a reused
 * row from each item, writes the adapter's current status onto that item, and shows the cancelled
 * overlay for status 90, 91 or 92. Tapping a row stores the buyer mobile in TelvaRo.cardNumber and
 * calls queryDelivery. That method posts a QueryDelivery form behind a loading indicator; on
 * success it puts the reply in StoreData.summaryData and starts one of two store activities, and
 * on failure it shows a prompt.
 */
package telvaro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.store.ShoppingQrshNewActivity;
import jy.telvaro.activity.store.ShoppingQrshNoGnActivity;
import jy.telvaro.activity.store.StoreData;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.MoneyText;

public class DeliveryItemAdapter extends BaseAdapter {

    private Context context;
    /**
     * Rows come from the order's getListData(); a null list gives zero rows.
     */
    private List<XmlData> items;
    /**
     * The whole order record passed to the constructor; only its buyerMobile value is read, when a
     * row is clicked.
     */
    XmlData order;

    /**
     * Written into each item as its row is bound and tested for the cancelled overlay; set by the
     * constructor and again by each queryDelivery call.
     */
    private String status = "";

    /**
     * Items is not null-checked: getListData() is called on it directly, so a null order throws
     * NullPointerException here.
     */
    public DeliveryItemAdapter(Context c, XmlData Items, String status) {
        this.context = c;
        items = Items.getListData();
        this.order = Items;
        this.status = status;
    }

    /**
     * Sends productOrderId, productDeliveryId, an empty status and the logged-in userId; the
     * status argument is not sent but decides, once the reply arrives, which activity opens.
     * Assigning the field first means rows bound afterwards carry this status.
     */
    private void queryDelivery(String orderId, String deliveryId, final String status) {
        this.status = status;
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("productOrderId", orderId);
        hashMap.put("productDeliveryId", deliveryId);
        hashMap.put("status", "");
        hashMap.put("userId", TelvaRo.getLoginUserId());
        FormRequest request = new FormRequest();
        // Both callbacks dismiss this indicator before doing anything else.
        CommonUtils.showLoading();
        request.post("QueryDelivery", hashMap, new BaseRequest.Callback() {

            @Override
            public void onComplete(XmlData respData) {
                CommonUtils.dismissLoading();
                // The started activity gets the reply through this static field; the intent
                // carries no extras.
                StoreData.summaryData = respData;
                Intent intent = new Intent();
                // Statuses 40, 90, 91, 92 and 93, or 20 while orderPageSize is "10", open
                // ShoppingQrshNoGnActivity; anything else opens ShoppingQrshNewActivity.
                // TelvaRo.appContext must be an Activity, or the cast below throws
                // ClassCastException.
                if (status.equals("40") || status.equals("90") || status.equals("93") || status.equals("92")|| status.equals("91") || (status.equals("20") && TelvaRo.orderPageSize.equals("10"))) {
                    intent.setClass(TelvaRo.appContext, ShoppingQrshNoGnActivity.class);
                } else {
                    intent.setClass(TelvaRo.appContext, ShoppingQrshNewActivity.class);
                }
                ((Activity) TelvaRo.appContext).startActivityForResult(intent, 0);
            }

            @Override
            public void onFailed(XmlData respData, String message) {
                CommonUtils.dismissLoading();
                // A non-blank response replaces the message with its own description; when both
                // are blank, nothing is shown.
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
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflating with a null parent means the row root's layout params are not applied; the
        // holder caching the seven child views is stored as the tag so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.shopping_mdlist_item_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.myfb_name_item);
            viewHolder.amountText = (MoneyText) convertView.findViewById(R.id.myfb_amount_item);
            viewHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.myfb_image_item);
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.md_item_lin);
            viewHolder.numText = (TextView) convertView.findViewById(R.id.myfb_num_item);
            viewHolder.specText = (TextView) convertView.findViewById(R.id.myfb_spec_item);
            viewHolder.canceledLayout = (RelativeLayout) convertView.findViewById(R.id.canceled_order_rl);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each bind overwrites the item's own status with the adapter's field; the click handler
        // reads that value back, so queryDelivery receives the adapter's status at bind time.
        items.get(position).setValue("status", this.status);
        final XmlData item = items.get(position);
        viewHolder.amountText.setText(item.getValue("orderPrice"));
        viewHolder.numText.setText("x" + item.getValue("quantity"));
        viewHolder.nameText.setText(items.get(position).getValue("name"));
        // Visibility is set in both branches because a recycled row may still show the overlay
        // from an earlier item.
        if (status.equals("90") || status.equals("91")|| status.equals("92")) {
            viewHolder.canceledLayout.setVisibility(View.VISIBLE);
        } else {

            viewHolder.canceledLayout.setVisibility(View.GONE);
        }
        String specDesc = item.getValue("specDesc");
        // A blank spec hides the spec line; otherwise it shows the standard_tip string followed by
        // specDesc.
        if (CommonUtils.isBlank(specDesc)) {
            viewHolder.specText.setVisibility(View.GONE);
        } else {
            viewHolder.specText.setVisibility(View.VISIBLE);
            viewHolder.specText.setText(CommonUtils
                    .getStringRes(R.string.standard_tip) + specDesc);
        }
        String imgUrl = item.getValue("imgPath");
        // The URL is also kept as the image view's tag; setImageURI starts the load.
        viewHolder.imageView.setTag(imgUrl);
        viewHolder.imageView.setImageURI(imgUrl);
        // A new listener replaces the old one on every bind and captures this row's item, so a
        // recycled view never sends the previous item's request.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TelvaRo.cardNumber = DeliveryItemAdapter.this.order.getValue("buyerMobile");
                queryDelivery(item.getValue("productOrderId"), "", item.getValue("status"));
            }
        });

        return convertView;
    }

    /**
     * Filled once per inflated row and reused through the row's tag.
     */
    class ViewHolder {
        TextView nameText;
        MoneyText amountText;
        SimpleDraweeView imageView;
        TextView numText;
        TextView specText;
        LinearLayout itemLayout;
        RelativeLayout canceledLayout;
    }
}

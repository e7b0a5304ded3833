/*
 * Lists the line items of one order inside an order row, binding name, price, "x" plus quantity
 * and image from each item into a reused row. The constructor keeps the order record for its
 * buyerMobile value and uses the order's child list as rows; getView writes the adapter's status
 * onto every item it binds. Tapping a row saves the buyer mobile to TelvaRo.cardNumber and calls
 * queryDelivery, which posts a QueryDelivery form behind a loading indicator. On success it stores
 * the reply in StoreData.summaryData and starts one of two store activities; on failure it shows a
 * prompt.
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

public class MerchantItemAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Rows come from the order's getListData(); a null list gives zero rows.
	 */
	private List<XmlData> items;
	/**
	 * Only its buyerMobile value is read, when a row is tapped.
	 */
	XmlData order;
	/**
	 * Stamped onto each bound item; set by the constructor and again whenever queryDelivery runs.
	 */
	private String status = "";

	/**
	 * getListData() is called on Items directly, so a null order throws NullPointerException.
	 */
	public MerchantItemAdapter(Context c, XmlData Items, String status) {
		this.context = c;
		items = Items.getListData();
		this.order = Items;
		this.status = status;

	}
	/**
	 * The status argument is not part of the form; an empty status is sent instead. The argument
	 * only picks the activity once the reply arrives, and assigning the field means rows bound
	 * later carry it.
	 */
	private void queryDelivery(String orderId, String deliveryId, final String status) {
		this.status = status;
		HashMap<String,Object> hashMap =new HashMap<>();
		hashMap.put("productOrderId", orderId);
		hashMap.put("productDeliveryId", deliveryId);
		hashMap.put("status", "");
		hashMap.put("userId", TelvaRo.getLoginUserId());
		FormRequest request = new FormRequest();
		// Both callbacks dismiss this indicator first.
		CommonUtils.showLoading();
		request.post("QueryDelivery",hashMap, new BaseRequest.Callback() {

			@Override
			public void onComplete(XmlData respData) {
				CommonUtils.dismissLoading();
				// The next activity gets the reply through this static field; the intent has no
				// extras.
				StoreData.summaryData = respData;
				Intent intent = new Intent();
				// Statuses 40 and 90, or 20 while orderPageSize is "10", open
				// ShoppingQrshNoGnActivity; any other status opens ShoppingQrshNewActivity.
				// TelvaRo.appContext must be an Activity here, or the cast below throws
				// ClassCastException.
				if (status.equals("40") || status.equals("90") || (status.equals("20")&&TelvaRo.orderPageSize.equals("10"))) {
					intent.setClass(TelvaRo.appContext, ShoppingQrshNoGnActivity.class);
				} else {
					intent.setClass(TelvaRo.appContext, ShoppingQrshNewActivity.class);
				}
				((Activity) TelvaRo.appContext).startActivityForResult(intent, 0);
			}

			@Override
			public void onFailed(XmlData respData, String message) {
				CommonUtils.dismissLoading();
				// The response's description replaces the message when the response is not blank;
				// nothing is prompted if both are blank.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// A null parent means the row root's layout params are ignored; the holder is kept as
			// the tag so recycled rows skip the lookups.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shopping_mclist_item_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.myfb_name_item);
			viewHolder.amountText = (MoneyText) convertView.findViewById(R.id.myfb_amount_item);
			viewHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.myfb_image_item);
			viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.mc_lin_items);
			viewHolder.numText = (TextView) convertView.findViewById(R.id.myfb_num_item);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Each bind copies the adapter's status into the item, and the click handler reads it back
		// from there.
		items.get(position).setValue("status", status);
		final XmlData item = items.get(position);
		viewHolder.amountText.setText(item.getValue("orderPrice"));
		viewHolder.numText.setText("x"+item.getValue("quantity"));
		viewHolder.nameText.setText(item.getValue("name"));
		String imgUrl = item.getValue("imgPath");
		viewHolder.imageView.setTag(imgUrl);
		viewHolder.imageView.setImageURI(imgUrl);
		// The listener is replaced on every bind and captures this row's item, so recycled rows
		// act on their current item.
		viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TelvaRo.cardNumber=MerchantItemAdapter.this.order.getValue("buyerMobile");
				queryDelivery(item.getValue("productOrderId"),"",item.getValue("status"));
			}
		});
		return convertView;
	}

	/**
	 * Cached as the row's tag, filled once per inflated row.
	 */
	class ViewHolder {
		TextView nameText;
		MoneyText amountText;
		SimpleDraweeView imageView;
		TextView numText;
		LinearLayout itemLayout;
	}
}

/*
 * Shows the detail screen for one product order and the actions a buyer can take on it. initview
 * binds the views, fills the consignee fields from StoreData.summaryData and posts a ProductOrder
 * request. Its callback hands the reply to handler as message 0 on success or 1 on failure.
 * Message 0 fills the order fields, builds the item list and picks the visible panels from
 * TelvaRo.orderPageSize and the order status code. Until that reply arrives productOrder is null,
 * and onClick ignores every view except the back arrow. Clicks then open the delivery query, the
 * shop page, a dial sheet for the seller's numbers, or a refund dialog.
 */
package jy.telvaro.activity.store;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.activity.store.adapter.ShoppingItemAdapter;
import jy.telvaro.views.CustomDigitalClock;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.request.ProductInfoTask;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.ActionSheetDialog;
import jy.telvaro.views.MoneyText;
import jy.telvaro.views.RefundDialog;

public class ShoppingQrshNoGnActivity extends BaseActivity implements View.OnClickListener{
	private TextView shr_name;
	private TextView shr_mobile;
	private TextView address_tv;
	private TextView postname;
	private TextView order_id,orderid_tv;
	private TextView order_num_id;
	private TextView order_time;
	private TextView order_status;
	private MoneyText order_price;
	private TextView poststatus;
	private TextView contact_buyer;
	private TextView order_refund;
	private LinearLayout lin_kdfs,lin_post,lin_btn;
	private LinearLayout lin_cancel,lin_tip;
	private TextView cancel_time,cancel_tip;
	private ShoppingItemAdapter adapter1;
	private List<XmlData> beans1;
	private ListView listview;
	private ImageView rl_return;
	private CustomDigitalClock tv_time;
	private RelativeLayout rel_time,rel_dp;
	private SimpleDraweeView img_dp;
	/**
	 * Assigned only in handler case 0, so it holds the latest successful ProductOrder reply or
	 * null; onClick checks it before any action that reads order data.
	 */
	private XmlData productOrder;
	@Override
	protected void createViews() {
		initview();
	}

	/**
	 * Consignee name, mobile and address are read from StoreData.summaryData at once, so that
	 * object must be filled before this screen opens; the order-specific fields wait for the
	 * network reply.
	 */
	public void initview() {
		rl_return=(ImageView)findViewById(R.id.header_img_left);
		rl_return.setOnClickListener(this);
		shr_name=(TextView)findViewById(R.id.shr_name);
		shr_name.setText(StoreData.summaryData.getValue("name"));
		shr_mobile=(TextView)findViewById(R.id.shr_mobile);
		shr_mobile.setText(StoreData.summaryData.getValue("mobile"));
		address_tv=(TextView)findViewById(R.id.address_tv);
		address_tv.setText(StoreData.summaryData.getValue("deliveryAddr"));
		postname=(TextView)findViewById(R.id.postname);
		order_id=(TextView)findViewById(R.id.order_id);
		order_num_id=(TextView)findViewById(R.id.order_num_id);
		order_time=(TextView)findViewById(R.id.order_time);
		order_status=(TextView)findViewById(R.id.order_status);
		order_price=(MoneyText)findViewById(R.id.order_price);
		poststatus=(TextView)findViewById(R.id.poststatus);
		// Starting colour for the delivery status label; poststatus() sets its own colour for the
		// three codes it knows, and any other code keeps this one.
		poststatus.setTextColor(0xFF049733);
		orderid_tv=(TextView)findViewById(R.id.orderid_tv);
		img_dp=(SimpleDraweeView) findViewById(R.id.img_dp);
		lin_kdfs=(LinearLayout)findViewById(R.id.lin_kdfs);
		lin_btn = (LinearLayout) findViewById(R.id.lin_buttom);
		lin_post = (LinearLayout) findViewById(R.id.lin_post);
		listview = (ListView) findViewById(R.id.listview);
		rel_time = (RelativeLayout) findViewById(R.id.rel_time);
		tv_time = (CustomDigitalClock) findViewById(R.id.tv_time);
		rel_dp = (RelativeLayout) findViewById(R.id.rel_dp);
		lin_cancel = getViewById(lin_cancel, R.id.cancel_time_ll);
		lin_tip = getViewById(lin_tip, R.id.cancel_tip_ll);
		cancel_time = getViewById(cancel_time, R.id.cancel_time);
		cancel_tip = getViewById(cancel_tip, R.id.cancel_time_tip);
		contact_buyer = getViewById(contact_buyer, R.id.contact_buyer);
		order_refund = getViewById(order_refund, R.id.order_refund);
		// The request is sent only after every field is bound, because handler writes into those
		// fields when the reply comes back; an empty orderKind is sent.
		requestData(StoreData.summaryData.getValue("productOrderId"), "", handler);

		// The back arrow got its listener separately above; these four views share onClick, which
		// tells them apart by identity.
		setClickListener(lin_post, contact_buyer,order_refund, rel_dp);
	}


	/**
	 * Overrides dispatchMessage rather than handleMessage, so every message comes straight here;
	 * only what 0 is acted on, and the failure message (what 1) is ignored because the callback
	 * has already shown a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what){
				case 0:
					productOrder = (XmlData) msg.obj;
					order_id.setText(productOrder.getValue("orderId"));
					// The item rows sit one level down, as the children of the first entry in the
					// order's list data.
					beans1 = productOrder.getListData().get(0).getListData();
					order_time.setText(productOrder.getValue("createTime"));
					orderstatus(order_status, productOrder.getValue("status"));
					// deliveryTimer is a count of seconds; it is shown formatted first, then "0"
					// is forced to a zero display, and any other value starts the countdown. For
					// example "3600" sets the end time one hour (3,600,000 ms) from now.
					tv_time.setText(CommonUtils.formatDuration(Integer.parseInt(productOrder.getValue("deliveryTimer"))));
					if (productOrder.getValue("deliveryTimer").equals("0")){
						tv_time.setText("00:00:00");
					}else{
						tv_time.setEndTime(System.currentTimeMillis() + Integer.parseInt(productOrder.getValue("deliveryTimer")) * 1000);
					}
					order_price.setText(productOrder.getValue("orderAmt"));
					img_dp.setImageURI(productOrder.getValue("shopLogo"));

					// Falls back to a fixed placeholder title whenever shopTitle is empty or null.
					if(!"".equals(productOrder.getValue("shopTitle")) &&
							productOrder.getValue("shopTitle") != null){
						orderid_tv.setText(productOrder.getValue("shopTitle"));
					}else{
						orderid_tv.setText("暂无店铺名");
					}

					adapter1 = new ShoppingItemAdapter(TelvaRo.appContext, beans1, "01");
					adapter1.notifyDataSetChanged();
					listview.setAdapter(adapter1);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							XmlData data = (XmlData) adapter1.getItem(position);
							// A tapped row passes its own productId together with the order's
							// sellerId to ProductInfoTask.
							new ProductInfoTask().buildRequest(data.getValue("productId"),
									productOrder.getValue("sellerId"));
						}
					});
					// Runs after setAdapter so the height is worked out from the filled list.
					CommonUtils.fitListViewHeight(listview);

					// Default header; the status branches below may replace it.
					initHeader("订单详情");
					// When orderPageSize is "10", statuses 20, 40, 90 and 91–93 each get a layout.
					// Otherwise only 40 and 90 do, and every other status keeps the layout as
					// inflated.
					if (TelvaRo.orderPageSize.equals("10")) {
						//10、待付款 20、待发货 30、已发货 40、已收货 90、已取消
						if (productOrder.getValue("status").equals("20")) {//待发货
							initHeader("等待发货");
							lin_post.setVisibility(View.GONE);
							rel_time.setVisibility(View.VISIBLE);
							lin_btn.setVisibility(View.VISIBLE);
							contact_buyer.setText("联系卖家");
							order_refund.setText("申请退款");
						} else if (productOrder.getValue("status").equals("40")) {
							initHeader("订单详情");
							lin_post.setVisibility(View.VISIBLE);
							postname.setText(StoreData.summaryData.getValue("expressName"));
							order_num_id.setText(StoreData.summaryData.getValue("expressNo"));

							// The delivery label uses the status in summaryData, whose codes are
							// 00/01/02, not the order status just shown.
							poststatus(poststatus,StoreData.summaryData.getValue("status"));
							rel_time.setVisibility(View.GONE);
						} else if (productOrder.getValue("status").equals("90")) {
							initHeader("订单详情");
							lin_post.setVisibility(View.GONE);
							rel_time.setVisibility(View.GONE);
						}else if (productOrder.getValue("status").equals("91") ||
								productOrder.getValue("status").equals("92")||
								productOrder.getValue("status").equals("93")){
							lin_cancel.setVisibility(View.VISIBLE);
							lin_tip.setVisibility(View.VISIBLE);
							String time = productOrder.getValue("cancelTime");
							if (CommonUtils.isBlank(time)){
								cancel_time.setText("--");
							}else{
								cancel_time.setText(time);
							}

							// Every span offset below is fixed to this exact text: 0–3 is the
							// label, 3–29 body colour, 29–38 red, the last character red, and the
							// clickable link covers the three characters before the final one.
							// Changing the wording means recounting all of them.
							SpannableString ss = new SpannableString("说明：退款成功后，金额将会于次日16:00退回账户余额中，并会扣除相应的交易手续费！");
							ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
									R.color.text_color_title)), 0, 3, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

							ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
									R.color.text_color_content)), 3, 29, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

							ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
									R.color.red)), 29, 38, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

							ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
									R.color.red)), ss.length()-1, ss.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

							// The click is dropped if it comes too soon after another, and
							// otherwise opens FeeTipActivity with the order id under "data";
							// updateDrawState forces red underlined link styling in place of the
							// theme default.
							ss.setSpan(new ClickableSpan() {
								@Override
								public void onClick(View view) {
									if (CommonUtils.isRapidClick())return;

									Intent intent = new Intent(mContext, FeeTipActivity.class);
									intent.putExtra("data",productOrder.getValue("productOrderId"));
									mContext.startActivity(intent);
								}
								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);
									ds.setColor(mContext.getResources().getColor(R.color.red));
									ds.setUnderlineText(true);
								}
							},ss.length()-4, ss.length()-1,SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
							cancel_tip.setText(ss);
							cancel_tip.setLinksClickable(true);
							// 0 is a fully transparent ARGB colour, so tapping the link leaves no
							// coloured box behind.
							cancel_tip.setHighlightColor(0);//设置点击时的高亮颜色
							// Without LinkMovementMethod the TextView never passes touches to the
							// ClickableSpan, and the link would do nothing.
							cancel_tip.setMovementMethod(LinkMovementMethod.getInstance());

						}
					} else {
						if (productOrder.getValue("status").equals("40")) {
							initHeader("订单详情");
							lin_post.setVisibility(View.VISIBLE);
							postname.setText(StoreData.summaryData.getValue("expressName"));
							order_num_id.setText(StoreData.summaryData.getValue("expressNo"));

							poststatus(poststatus,StoreData.summaryData.getValue("status"));
							rel_time.setVisibility(View.GONE);
						} else if (productOrder.getValue("status").equals("90")) {
							initHeader("订单详情");
							lin_post.setVisibility(View.GONE);
							rel_time.setVisibility(View.GONE);
						}
					}

					break;
			}
		}
	};


	/**
	 * Delivery lookup used by the logistics row: shows a loading indicator, and on success opens
	 * AgreementActivity with the express code under "name" and the tracking number under "id". On
	 * failure the server's response description, when present, replaces the message, and a prompt
	 * appears only if some text is left.
	 */
	private  void requestData(String orderId, String deliveryId) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("productOrderId", orderId);
		params.put("productDeliveryId", deliveryId);
		params.put("status", "");
		params.put("userId", TelvaRo.getLoginUserId());
		FormRequest request = new FormRequest();
		CommonUtils.showLoading();
		request.post("QueryDelivery", params, new BaseRequest.Callback() {
			@Override
			public void onComplete(XmlData data) {
				CommonUtils.dismissLoading();
				Intent intent = new Intent();
				intent.putExtra("name", data.getValue("expressCode"));
				intent.putExtra("id", data.getValue("expressNo"));
				intent.putExtra("url", AgreementActivity.AGREEMENT_TYPE.QUERY_DELIVERY);
				intent.setClass(TelvaRo.appContext,AgreementActivity.class);
				startActivity(intent);
			}
			@Override
			public void onFailed(XmlData xmlData, String message) {
				CommonUtils.dismissLoading();
				if (!CommonUtils.isBlank(xmlData)){
					message = xmlData.getRespDesc();
				}
				if (!CommonUtils.isBlank(message)){
					CommonUtils.showPrompt(message);
				}
			}
		});
	}

	/**
	 * Order fetch, with no loading indicator; the result goes through resultHandler so the views
	 * are updated in handler's dispatchMessage rather than in the network callback.
	 */
	private  void requestData(String productOrderId, String orderKind, final Handler resultHandler) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("productOrderId", productOrderId);
		params.put("orderKind", orderKind);
		params.put("userId", TelvaRo.getLoginUserId());
		FormRequest request = new FormRequest();
		request.post("ProductOrder", params, new BaseRequest.Callback() {
			@Override
			public void onComplete(XmlData obj) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = obj;
				resultHandler.sendMessage(msg);
			}

			@Override
			public void onFailed(XmlData xmlData, String message) {
				Message msg = new Message();
				msg.what = 1;
				resultHandler.sendMessage(msg);
				showToast(message);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Back always works; every other view needs productOrder, so taps before the order has
		// loaded do nothing.
		if (v == rl_return){finish();}
		else if (productOrder == null){return;}
		else if (v == lin_post){
			requestData(productOrder.getValue("productOrderId"), "");
		}else if (v == rel_dp){
			// The global nickname is overwritten with the seller id before the shop page opens.
			TelvaRo.nickname = productOrder.getValue("sellerId");
			Intent intent = new Intent();
			intent.putExtra("url", AgreementActivity.AGREEMENT_TYPE.OTHER_SHOP_USER);
			intent.putExtra("name", productOrder.getValue("shopTitle"));
			intent.putExtra("id", productOrder.getValue("sellerId"));
			preStartActivity(AgreementActivity.class, intent);

		}else if (v == contact_buyer){
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call;
			// the one intent is shared by both number buttons.
			final Intent dialIntent=new Intent(Intent.ACTION_DIAL);
			String mobile = productOrder.getValue("sellerMobile");
			if (CommonUtils.isBlank(mobile))return;
			// sellerMobile may hold several numbers separated by commas, but only the first two
			// get buttons: "A,B,C" shows A and B.
			final String[] phones = mobile.split(",");

			final ActionSheetDialog dialog = new ActionSheetDialog(TelvaRo.appContext, Gravity.BOTTOM);
			View v1 = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.pick_picture_menu, null);
			dialog.setContentView(v1);
			dialog.show();

			v1.findViewById(R.id.title_sheet).setVisibility(View.GONE);
			Button btn_take_photo = (Button) v1.findViewById(R.id.btn_take_photo);
			btn_take_photo.setText(phones[0]);
			btn_take_photo.setBackgroundResource(R.drawable.btn_multipurpose_white_corners);
			btn_take_photo.setVisibility(View.VISIBLE);
			btn_take_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					dialIntent.setData(Uri.parse("tel:" + phones[0]));
					// resolveActivity returns null when no app can handle the dial intent, and
					// skipping startActivity in that case avoids an ActivityNotFoundException.
					if (dialIntent.resolveActivity(TelvaRo.appContext.getPackageManager()) != null) {
						TelvaRo.appContext.startActivity(dialIntent);
					}
				}
			});
			Button btn_pick_photo = (Button) v1.findViewById(R.id.bnt_pick_photo);
			btn_pick_photo.setVisibility(View.GONE);

			// With one number the first button keeps its fully rounded background; with two, the
			// pair take top-rounded and bottom-rounded backgrounds so they look like one stacked
			// group.
			if (phones.length>=2) {
				btn_take_photo.setBackgroundResource(R.drawable.btn_multipurpose_white_top_corners);
				btn_pick_photo.setText(phones[1]);
				btn_pick_photo.setVisibility(View.VISIBLE);
				btn_pick_photo.setBackgroundResource(R.drawable.btn_multipurpose_white_bottom_corners);
				btn_pick_photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						dialIntent.setData(Uri.parse("tel:" + phones[1]));
						if (dialIntent.resolveActivity(TelvaRo.appContext.getPackageManager()) != null) {
							TelvaRo.appContext.startActivity(dialIntent);
						}
					}
				});
			}
			v1.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		}else if (v == order_refund){
			// After a successful refund the screen closes, so the list it returns to can show the
			// new state.
			new RefundDialog(productOrder.getValue("productOrderId")).setListener(new RefundDialog.OnRefundListener() {
				@Override
				public void onRefunded(XmlData data) {
					CommonUtils.showToast("申请退款成功");
					finish();
				}
			});
		}

	}

	@Override
	protected int requestContentLayout() {
		return R.layout.shopping_ordernewquerynogn;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back closes the screen only on the first key event, not on auto-repeats; the method always
	 * returns false, so the event is never marked as consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode&&
				event.getRepeatCount() == 0){
			finish();
		}
		return false;
	}

	/**
	 * Maps order status codes to label text, green for 40 and red for every other known code; an
	 * unknown code leaves the label's text and colour unchanged.
	 */
	public void orderstatus(TextView tv, String value) {
		if (value.equals("10")) {
			tv.setText("待付款");
			tv.setTextColor(0xFFFF0000);
		} else if (value.equals("20")) {
			tv.setText("待发货");
			tv.setTextColor(0xFFFF0000);
		} else if (value.equals("30")) {
			tv.setText("待收货");
			tv.setTextColor(0xFFFF0000);
		} else if (value.equals("40")) {
			tv.setText("交易成功");
			tv.setTextColor(0xFF049733);
		} else if (value.equals("90")) {
			tv.setText("交易取消");
			tv.setTextColor(0xFFFF0000);
		} else if (value.equals("91")) {
			tv.setText("卖家取消订单");
			tv.setTextColor(0xFFFF0000);
		} else if (value.equals("92")) {
			tv.setText("买家申请退款");
			tv.setTextColor(0xFFFF0000);
		} else if (value.equals("93")) {
			tv.setText("系统退款");
			tv.setTextColor(0xFFFF0000);
		}
	}

	/**
	 * Maps delivery status codes 00/01/02 to label text, red for 00 and green for 01 and 02; any
	 * other code leaves the label unchanged.
	 */
	public void poststatus(TextView tv, String value) {
		if (value.equals("00")) {
			tv.setText("未配送");
			tv.setTextColor(0xFFFF0000);
		} else if (value.equals("01")) {
			tv.setText("已发货");
			tv.setTextColor(0xFF049733);
		} else if (value.equals("02")) {
			tv.setText("已收货");
			tv.setTextColor(0xFF049733);
		}
	}
}

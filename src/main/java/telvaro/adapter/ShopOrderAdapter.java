/*
 * Renders a buyer's orders. Each row shows the shop logo and title, the total, a status label and
 * colour, a nested list of the order's items, and action buttons whose labels and behaviour depend
 * on the order's status code. Click handlers branch on the same codes at click time: "10" offers
 * paying or cancelling, "20" a refund or calling the seller, and "30" confirming receipt, tracking
 * delivery, calling the seller or dialing a fixed number. Other codes hide the action bar. Server
 * work goes through FormRequest, CreateOrderRequest, RefundDialog and
 * ShoppingQrshNewActivity.AsyncReceiveOrder.
 */
package telvaro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.AgreementActivity;
import jy.telvaro.activity.store.ShoppingQrshNewActivity;
import jy.telvaro.activity.store.ShoppingQrshNoGnActivity;
import jy.telvaro.activity.store.StoreData;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.CreateOrderRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.ActionSheetDialog;
import jy.telvaro.views.PromptDialog;
import jy.telvaro.views.RefundDialog;

//我买到的订单
public class ShopOrderAdapter extends BaseAdapter{
	private Context context;
	/**
	 * The caller's list, held without a copy. The refund callback removes from it directly, so the
	 * caller's list shrinks too.
	 */
	private List<XmlData> orders;
	/**
	 * Replaced by a new DeliveryItemAdapter on every getView, so it refers only to the inner
	 * adapter of the row bound last.
	 */
	private DeliveryItemAdapter innerAdapter;
	private String listType;
	String status = "";
	
	public ShopOrderAdapter(Context context, List<XmlData> orders, String listType){
		this.context = context;
		this.orders = orders;
		this.listType = listType;
	}
	
	/**
	 * Posts QueryDelivery with the order id, a delivery id (the one caller passes "") and an empty
	 * status, and shows the loading indicator until either callback runs. The status argument is
	 * not sent; the callback uses it to choose the next screen.
	 */
	private void queryDelivery(String productOrderId, String productDeliveryId, final String status){
		this.status = status;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("productOrderId", productOrderId);
		params.put("productDeliveryId", productDeliveryId);
		params.put("status", "");
		params.put("userId", TelvaRo.getLoginUserId());
		
		FormRequest request = new FormRequest();
		CommonUtils.showLoading();
		request.post("QueryDelivery", params, new BaseRequest.Callback() {
			@Override
			public void onComplete(XmlData result) {
				CommonUtils.dismissLoading();
				// Puts the whole response into the static StoreData.summaryData before navigating,
				// whichever branch follows.
				StoreData.summaryData = result;
				Intent i = new Intent();
				// && binds tighter than ||, so "40" and "90" always take the first branch, while
				// "20" takes it only when TelvaRo.orderPageSize is "10". The only caller passes
				// "30", which falls to the else and opens the delivery page with expressCode as
				// name and expressNo as id.
				if(status.equals("40") || status.equals("90") || status.equals("20") && 
						TelvaRo.orderPageSize.equals("10")){
					// The cast throws unless TelvaRo.appContext holds an Activity at this point.
					i.setClass(TelvaRo.appContext, ShoppingQrshNoGnActivity.class);
					((Activity)TelvaRo.appContext).startActivityForResult(i, 0);
				}else{
					i.putExtra("name", result.getValue("expressCode"));
					i.putExtra("id", result.getValue("expressNo"));
					i.putExtra("url", AgreementActivity.AGREEMENT_TYPE.QUERY_DELIVERY);

					i.setClass(TelvaRo.appContext, AgreementActivity.class);
					((Activity)TelvaRo.appContext).startActivityForResult(i, 0);
				}				
			}

			@Override
			public void onFailed(XmlData errorResp, String message) {
				CommonUtils.dismissLoading();
				// A non-blank error response replaces the message with its own description, and
				// the prompt appears only if something non-blank remains.
				if (!CommonUtils.isBlank(errorResp)) message = errorResp.getRespDesc();
				if (!CommonUtils.isBlank(message)) CommonUtils.showPrompt(message);
			}
		});		
	}
	
	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}
	
	@Override
	public Object getItem(int i) {
		return orders.get(i);
	}
	
	@Override
	public long getItemId(int i) {
		return i;
	}
	
	@Override
	public View getView(int i, View view, ViewGroup arg2) {
		OrderViewHolder holder;
		// Only new rows inflate and cache their twelve views; recycled rows take the holder from
		// the tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.shopping_wmddlist_item, null);
			holder = new OrderViewHolder();
			holder.orderIdText = (TextView) view.findViewById(R.id.orderid_tv);
			holder.deleteButton = (TextView) view.findViewById(R.id.myfb_delete_bt);
			holder.updateButton = (TextView) view.findViewById(R.id.myfb_update_bt);
			holder.firstButton = (TextView) view.findViewById(R.id.bt1);
			holder.secondButton = (TextView) view.findViewById(R.id.bt2);
			holder.statusText = (TextView) view.findViewById(R.id.myfb_status_item);
			holder.itemList = (ListView) view.findViewById(R.id.item_list);
			holder.listItemLayout = (LinearLayout) view.findViewById(R.id.md_lin_listitem);
			holder.dpLayout = (LinearLayout) view.findViewById(R.id.lin_dp);
			holder.amountText = (TextView) view.findViewById(R.id.tv_num_amount);
			holder.actionLayout = (LinearLayout)view.findViewById(R.id.rel_gn);
			holder.shopLogo = (SimpleDraweeView) view.findViewById(R.id.img_dp);
			view.setTag(holder);
		} else {
			holder = (OrderViewHolder)view.getTag();
		}

		final XmlData order = orders.get(i);
		
		holder.shopLogo.setImageURI(order.getValue("shopLogo"));
		
		// A missing or empty shopTitle shows a placeholder label instead.
		if(TextUtils.isEmpty(order.getValue("shopTitle")))
			holder.orderIdText.setText("暂无店铺名");
		else holder.orderIdText.setText(order.getValue("shopTitle")); 
		
		holder.amountText.setText("合计:￥" + CommonUtils.formatCentsToYuan(order.getValue("orderAmt")));
		// Every branch sets the status colour and the action bar visibility because rows are
		// recycled. "10" and "20" hide the third and fourth buttons with INVISIBLE, which keeps
		// their space, while "30" makes them visible. "40" through "93" and any unknown code hide
		// the whole action bar.
		if(order.getValue("status").equals("10")){
			holder.statusText.setText("待付款");
			holder.statusText.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.red));
			holder.deleteButton.setText("去付款");
			holder.actionLayout.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.updateButton.setVisibility(View.VISIBLE);
			holder.updateButton.setText("取消订单");
			holder.firstButton.setVisibility(View.INVISIBLE);
			holder.secondButton.setVisibility(View.INVISIBLE);
		}else if(order.getValue("status").equals("20")){
			holder.statusText.setText("等待卖家发货");
			holder.statusText.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.red));
			holder.actionLayout.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.updateButton.setVisibility(View.VISIBLE);
			holder.updateButton.setText("申请退款");
			holder.deleteButton.setText("联系卖家");
			holder.firstButton.setVisibility(View.INVISIBLE);
			holder.secondButton.setVisibility(View.INVISIBLE);
		} else if (order.getValue("status").equals("30")){//待收货 30
			holder.statusText.setText("待收货");
			holder.statusText.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.red));
			holder.actionLayout.setVisibility(View.VISIBLE);
			holder.deleteButton.setText("确认收货");
			holder.updateButton.setText("查看物流");
			holder.secondButton.setText("联系卖家");
			holder.firstButton.setText("投诉卖家");
			holder.firstButton.setVisibility(View.VISIBLE);
			holder.secondButton.setVisibility(View.VISIBLE);
		}else if (order.getValue("status").equals("40")){
			holder.statusText.setText("交易成功");
			// Status "40" is the only case that uses a fixed ARGB colour instead of the red
			// resource.
			holder.statusText.setTextColor(0xFF049733);
			holder.actionLayout.setVisibility(View.GONE);
		}else if (order.getValue("status").equals("90")){
			holder.statusText.setText("交易取消");
			holder.statusText.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.red));
			holder.actionLayout.setVisibility(View.GONE);
		}else if(order.getValue("status").equals("91")){
			holder.statusText.setText("卖家取消订单");
			holder.statusText.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.red));
			holder.actionLayout.setVisibility(View.GONE);
		}else if(order.getValue("status").equals("92")){
			holder.statusText.setText("买家申请退款");
			holder.statusText.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.red));
			holder.actionLayout.setVisibility(View.GONE);
		}else if(order.getValue("status").equals("93")){
			holder.statusText.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.red));
			holder.statusText.setText("系统退款");
			holder.actionLayout.setVisibility(View.GONE);
		}else{
			holder.statusText.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.red));
			holder.statusText.setText("暂无记录");
			holder.actionLayout.setVisibility(View.GONE);
		}
		// Each bind builds a fresh inner adapter from the first entry of order.getListData() and
		// the order's status, so that list must be non-empty. The nested ListView is sized only
		// after the adapter is set, so the sizing works on the current rows.
		innerAdapter = new DeliveryItemAdapter(TelvaRo.appContext,
				order.getListData().get(0), order.getValue("status"));
		
		innerAdapter.notifyDataSetChanged();
		holder.itemList.setAdapter(innerAdapter);
		CommonUtils.fitListViewHeight(holder.itemList);
		
		// Listeners are reassigned on every bind and re-read the captured order's status when
		// clicked, so a recycled row always acts on the order now at this position.
		holder.updateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel request goes out only from the OK handler, after the dialog is
				// dismissed; it targets status "90" with code "02".
				if(order.getValue("status").equals("10")){//取消订单 90
					final PromptDialog dialog = new PromptDialog(TelvaRo.appContext, "确认取消订单?",
							PromptDialog.THEME.OK_AND_CANCEL);
					dialog.show();
					dialog.setOkButton("", new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							ShoppingQrshNewActivity.AsyncReceiveOrder(order.getValue("productOrderId"),"90","02");
						}
					});
				}else if(order.getValue("status").equals("20")){//申请退款就弹出对话框
					// RefundDialog gets only the order id. On onRefunded the order is removed from
					// the shared list and the adapter refreshed, so the row disappears without a
					// reload.
					new RefundDialog(order.getValue("productOrderId")).setListener(new RefundDialog.OnRefundListener() {
						@Override
						public void onRefunded(XmlData result) {//刷新买家我的订单界面
							orders.remove(order);
							ShopOrderAdapter.this.notifyDataSetChanged();
						}
					});
				}
				else if(order.getValue("status").equals("30")){
					//查看物流轨迹
					queryDelivery(order.getValue("productOrderId"), "", order.getValue("status"));
				}
			}
			
		});
		holder.deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pays an unpaid order by creating an order of type "04" whose account is the
				// product order id, with quantity 1, price and orderAmt both set to the order
				// total, and payBy "10". TelvaRo.defaultPageSize is set to "20" first.
				if(order.getValue("status").equals("10")){
					//去付款
					TelvaRo.defaultPageSize = "20";
					Map<String,Object> params = new HashMap<String,Object>();
					params.put("orderType", "04");
					params.put("price", order.getValue("orderAmt"));
					params.put("account", order.getValue("productOrderId"));
					params.put("quantity", 1);
					params.put("orderAmt", order.getValue("orderAmt"));
					params.put("product", "");
					params.put("payBy", "10");
					CreateOrderRequest request = new CreateOrderRequest();
					request.createOrder(params);
				}else if(order.getValue("status").equals("30")){
					final PromptDialog dialog = new PromptDialog(TelvaRo.appContext, "确认收货?",PromptDialog.THEME.OK_AND_CANCEL);
					dialog.show();
					dialog.setOkButton("", new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Mirrors cancelling but sets defaultPageSize to "40" and sends target
							// status "40" with code "01".
							TelvaRo.defaultPageSize = "40";
							ShoppingQrshNewActivity.AsyncReceiveOrder(order.getValue("productOrderId"),"40","01");
						}
					});
				}else if(order.getValue("status").equals("20")){//联系卖家 弹出卖家电话供拨打
					// One ACTION_DIAL intent is shared by both number buttons; each sets its tel:
					// URI just before launching, so the number tapped decides the call.
					Intent it = new Intent(Intent.ACTION_DIAL);
					String mobileNumbers = order.getValue("sellerMobile");// 电话
					
					// A blank sellerMobile does nothing; no sheet is shown.
					if(!CommonUtils.isBlank(mobileNumbers) ){
						// Numbers are comma-separated and only the first two are offered. For
						// "A,B,C" the top button shows A, the second shows B and C is dropped;
						// with one number the second button stays GONE.
						final String[] phones = mobileNumbers.split(",");
						final ActionSheetDialog sheetDialog = new ActionSheetDialog(TelvaRo.appContext, Gravity.BOTTOM);
						View appListView = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.pick_picture_menu, null);
						sheetDialog.setContentView(appListView);
						sheetDialog.show();
						
						appListView.findViewById(R.id.title_sheet).setVisibility(View.GONE);
						Button takePhotoBtn = (Button) appListView
								.findViewById(R.id.btn_take_photo);
						takePhotoBtn.setText(phones[0]);
						// A lone button gets fully rounded corners. When a second number exists,
						// this button is restyled with top corners and the second gets bottom
						// corners, so the pair reads as one block.
						takePhotoBtn.setBackgroundResource(R.drawable.btn_multipurpose_white_corners);
						takePhotoBtn.setVisibility(View.VISIBLE);
						takePhotoBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								sheetDialog.dismiss();
								it.setData(Uri.parse("tel:" + phones[0]));
								// resolveActivity is checked first so that startActivity is never
								// called, and cannot throw, when no installed app handles the dial
								// intent.
								if (it.resolveActivity(TelvaRo.appContext.getPackageManager()) != null) {
									TelvaRo.appContext.startActivity(it);
								}
							}
						});

						Button pickPhotoButton = (Button) appListView.findViewById(R.id.bnt_pick_photo);
						pickPhotoButton.setVisibility(View.GONE);
						if(phones.length >= 2){//第二个电话号码
							takePhotoBtn.setBackgroundResource(R.drawable.btn_multipurpose_white_top_corners);
							pickPhotoButton.setText(phones[1]);
							pickPhotoButton.setVisibility(View.VISIBLE);
							pickPhotoButton.setBackgroundResource(R.drawable.btn_multipurpose_white_bottom_corners);
							pickPhotoButton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									sheetDialog.dismiss();
									it.setData(Uri.parse("tel:" + phones[1]));
									if (it.resolveActivity(TelvaRo.appContext.getPackageManager()) != null) {
										TelvaRo.appContext.startActivity(it);
									}
								}
							});
						}
						// Cancel only dismisses the sheet.
						appListView.findViewById(R.id.btn_cancel).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										sheetDialog.dismiss();
									}
								});
					}	
				}
			}
		});
		
		//联系卖家
		holder.secondButton.setOnClickListener(new OnClickListener() {
			// The same number picker as the status "20" path of deleteButton, reached here from
			// the fourth button that only status "30" shows.
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_DIAL);
				String mobileNumbers = order.getValue("sellerMobile");
				
				if(!CommonUtils.isBlank(mobileNumbers)){				
					final String[] phones = mobileNumbers.split(",");
					final ActionSheetDialog sheetDialog = new ActionSheetDialog(TelvaRo.appContext, Gravity.BOTTOM);
					View appListView = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.pick_picture_menu, null);
					sheetDialog.setContentView(appListView);
					sheetDialog.show();
					
					appListView.findViewById(R.id.title_sheet).setVisibility(View.GONE);
					Button takePhotoBtn = (Button) appListView
							.findViewById(R.id.btn_take_photo);
					takePhotoBtn.setText(phones[0]);
					takePhotoBtn.setBackgroundResource(R.drawable.btn_multipurpose_white_corners);
					takePhotoBtn.setVisibility(View.VISIBLE);
					takePhotoBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							sheetDialog.dismiss();
							it.setData(Uri.parse("tel:" + phones[0]));
							if (it.resolveActivity(TelvaRo.appContext.getPackageManager()) != null) {
								TelvaRo.appContext.startActivity(it);
							}
						}
					});

					Button pickPhotoButton = (Button) appListView.findViewById(R.id.bnt_pick_photo);
					pickPhotoButton.setVisibility(View.GONE);
					if(phones.length >= 2){//第二个电话号码
						takePhotoBtn.setBackgroundResource(R.drawable.btn_multipurpose_white_top_corners);
						pickPhotoButton.setText(phones[1]);
						pickPhotoButton.setVisibility(View.VISIBLE);
						pickPhotoButton.setBackgroundResource(R.drawable.btn_multipurpose_white_bottom_corners);
						pickPhotoButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								sheetDialog.dismiss();
								it.setData(Uri.parse("tel:" + phones[1]));
								if (it.resolveActivity(TelvaRo.appContext.getPackageManager()) != null) {
									TelvaRo.appContext.startActivity(it);
								}
							}
						});
					}
					appListView.findViewById(R.id.btn_cancel).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									sheetDialog.dismiss();
								}
							});
			}}
		});
		//投诉卖家, 拨打客服电话
		holder.firstButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_DIAL);
				// Dials a fixed number rather than anything taken from the order.
				it.setData(Uri.parse("tel:" + "4000000000"));
				if (it.resolveActivity(TelvaRo.appContext.getPackageManager()) != null) {
					TelvaRo.appContext.startActivity(it);
				}
			}
		});
		
		// Opens the seller's shop page through AgreementActivity in OTHER_SHOP_USER mode.
		holder.dpLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//进入店铺
				Intent i = new Intent(context, AgreementActivity.class);
				// sellerId goes in "id" and shopTitle in "name". This screen starts from the
				// adapter's context, not from TelvaRo.appContext.
				i.putExtra("url", AgreementActivity.AGREEMENT_TYPE.OTHER_SHOP_USER);
				i.putExtra("name", order.getValue("shopTitle"));//用于显示标题
				i.putExtra("id", order.getValue("sellerId"));
				context.startActivity(i);
			}
		});
		
		return view;
	}
	
	/**
	 * Caches each row's views in the view tag so that findViewById runs once per inflated row.
	 */
	class OrderViewHolder{
		SimpleDraweeView shopLogo;
		ListView itemList;
		TextView orderIdText;
		TextView statusText;
		TextView deleteButton;
		TextView updateButton;
		TextView firstButton;
		TextView secondButton;
		LinearLayout dpLayout;
		LinearLayout actionLayout;
		LinearLayout listItemLayout;
		TextView amountText;
	}
	
}

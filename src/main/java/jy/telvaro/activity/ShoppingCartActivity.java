/*
 * Shows the signed-in user's cart grouped by seller, and lets the user select, delete and check
 * out items. On create, items left pending by the product details screen are first sent in one
 * batch add; otherwise the cart is loaded at once. setData builds a CartListAdapter that is given
 * the handler, so checkbox changes come back as ALL_CHECK, ALL_UNCHECK, UPDATE or QUERY_CART_LIST
 * messages. UPDATE rebuilds inCarProduct, the selected items, and the total from the adapter's
 * childChecked and childValues. Checkout copies the selection into StoreData and then checks the
 * address list before opening the order screen.
 */
package jy.telvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.shop.ProductOrderSureActivity;
import jy.telvaro.activity.store.StoreData;
import telvaro.adapter.CartListAdapter;
import jy.telvaro.net.request.ShoppingCartRequest;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.MoneyText;
import jy.telvaro.views.PromptDialog;

/** 购物车页面 **/
public class ShoppingCartActivity extends BaseActivity {
	// Handler消息
	public static final int ALL_CHECK = 1;
	public static final int ALL_UNCHECK = 2;
	public static final int UPDATE = 3;
	public static final int QUERY_CART_LIST = 4;

	ExpandableListView cartList;
	RelativeLayout titleRoot;

	TextView title;
	ImageView returnImg;
	ImageView deleteImg;

	CheckBox allCheck;
	RelativeLayout cart_list_settlement;
	TextView settlementTv;
	MoneyText amount;
	/**
	 * Holds the live instance from createViews on, so outside code can call methods such as
	 * queryCartList.
	 */
	public static ShoppingCartActivity shoppingCartActivity;

	public LinearLayout noProductLl;
	TextView goMain;
	// 购物车信息：按卖家分组，每组含店铺名、店铺logo、卖家ID及商品列表
	ArrayList<XmlData> cartData;
	CartListAdapter adapter;
	// 下单时选中的商品信息：商品详情及数量、店铺名、店铺logo、卖家ID
	ArrayList<XmlData> inCarProduct = new ArrayList<XmlData>();

	@Override
	protected int requestContentLayout() {
		return R.layout.activity_shopping_cart;
	}

	@Override
	protected void createViews() {
		cartList = getViewById(cartList, R.id.shopping_cart_list);
		titleRoot = getViewById(titleRoot, R.id.shopping_cart_title);
		title = getViewById(titleRoot, title, R.id.header_tv_title);
		returnImg = getViewById(titleRoot, returnImg, R.id.header_img_left);
		deleteImg = getViewById(titleRoot, deleteImg, R.id.header_img_right);
		deleteImg.setImageResource(R.drawable.shopcart_delete);
		deleteImg.setVisibility(View.GONE);
		title.setText(R.string.main_shopping_cart);
		shoppingCartActivity = this;
		allCheck = getViewById(allCheck, R.id.cart_list_all_check);
		cart_list_settlement = getViewById(cart_list_settlement, R.id.cart_list_settlement);
		settlementTv = getViewById(settlementTv, R.id.cart_list_settlement_tv);
		amount = getViewById(amount, R.id.cart_list_amount);
		noProductLl = getViewById(noProductLl, R.id.shopping_cart_no_ll);
		goMain = getViewById(goMain, R.id.shopping_cart_go_main);
		setClickListener(returnImg, allCheck, deleteImg, goMain, settlementTv);
	}

	Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case ALL_CHECK:
				allCheck.setChecked(true);
				break;
			case ALL_UNCHECK:
				allCheck.setChecked(false);
				inCarProduct.clear();
				break;
			// Walks every ticked item and adds price times quantity. For example, price "12.5"
			// with quantity "2" adds 25.0. A blank quantity counts as 0. Each ticked item also
			// gets its group's shop title, logo and seller ID, so the order screen can show them.
			case UPDATE:
				inCarProduct.clear();
				double sum = 0.00;
				for (int m = 0; m < adapter.childChecked.size(); m++) {
					for (int n = 0; n < adapter.childChecked.get(m).size(); n++) {
						if (adapter.childChecked.get(m).get(n)) {
							XmlData allData = cartData.get(m);
							XmlData listData = allData.getListData().get(0);
							XmlData detailsData = listData.getListData().get(n);
							String price = detailsData.getValue("price");
							String quantity = adapter.childValues.get(m).get(n);
							if(CommonUtils.isBlank(quantity)) quantity = "0";
							detailsData.setValue("quantity", quantity);
							detailsData.setValue("shopTitle", cartData.get(m).getValue("shopTitle"));
							detailsData.setValue("shopLogo", cartData.get(m).getValue("shopLogo"));
							detailsData.setValue("sellerId", cartData.get(m).getValue("sellerId"));
							inCarProduct.add(detailsData);
							double product = Double.valueOf(price) * Double.valueOf(quantity);
							sum += product;
						}
					}
				}
				amount.setText(CommonUtils.formatDecimal(sum));
				break;
			// Selection and the all-check box are reset before the reload, because the new adapter
			// starts with nothing ticked.
			case QUERY_CART_LIST:
				inCarProduct.clear();
				allCheck.setChecked(false);
				queryCartList();
				break;
			}
			return false;
		}
	});

	@Override
	protected void viewClick(View v) {
		switch (v.getId()) {
		// Gathers the cart IDs of the ticked items as a comma-joined string with a trailing comma,
		// for example "101,205,". The adapter then confirms and performs the delete.
		case (R.id.header_img_right):
			if (cartData.size() > 0) {
				String deleteIds = "";
				for (int k = 0; k < adapter.childChecked.size(); k++) {
					for (int m = 0; m < adapter.childChecked.get(k).size(); m++) {
						if (adapter.childChecked.get(k).get(m)) {
							XmlData allData = cartData.get(k);
							List<XmlData> childrenData = allData.getListData();
							XmlData data = childrenData.get(0);
							deleteIds += data.getListData().get(m).getValue("shoppingCarId") + ",";
						}
					}
				}
				if (CommonUtils.isBlank(deleteIds))
					showToast(CommonUtils.getStringRes(R.string.no_delete_selected));
				else
					adapter.confirmDelete(deleteIds);
			}
			break;
		case (R.id.header_img_left):
			onBackPressed();
			break;
		// The box is already toggled when the click arrives, so its new state decides between
		// selecting and clearing all. UPDATE then recomputes the total.
		case (R.id.cart_list_all_check):
			boolean isCheck = allCheck.isChecked();
			if (!isCheck)
				adapter.deselectAll();
			else
				adapter.selectAll();
			handler.sendEmptyMessage(UPDATE);
			break;
		// Checkout is blocked while any group is in edit mode, because quantities there may not be
		// committed. StoreData.itemList gets a reference to the same list, not a copy.
		case (R.id.cart_list_settlement_tv):
			if (inCarProduct.size() > 0) {
				for (int i = 0; i < adapter.childChecked.size(); i++) {
					if (adapter.groupEditing.get(i)) {
						CommonUtils.showToast("请先完成商品编辑");
						return;
					}
				}
				StoreData.itemList = inCarProduct;
				queryAddress();
			} else
				showToast(CommonUtils.getStringRes(R.string.no_product_selected));
			break;
		case R.id.shopping_cart_go_main:
			// CLEAR_TOP returns to an existing MainActivity, and the extra asks it to show the
			// home tab.
			intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("data", R.id.main_home_rb);
			preStartActivity(MainActivity.class, intent);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Always reports RESULT_OK so the calling screen can refresh, for example its cart count.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pending items from product details go to the server first; the cart query then runs from
		// the batch callback.
		if(ProductDetailsActivity.productIds.size()>0){
			add2CartList();
		}else{
			queryCartList();
		}
	}

	// 从商品详情页面，添加进购物车
	private void add2CartList() {
		CommonUtils.showLoading();
		FormRequest request = new FormRequest();
		// The first entry in params holds only the list and item tag names, productList and
		// product. Product entries follow it.
		HashMap<String, Object> map = new HashMap<String, Object>();
		ArrayList<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
		map.put("userId", TelvaRo.getLoginUserId());
		HashMap<String, String> listNodeName = new HashMap<String, String>();
		listNodeName.put("list_big_tag", "productList");
		listNodeName.put("list_small_tag", "product");
		params.add(listNodeName);
		for (String productId : ProductDetailsActivity.productIds) {
			HashMap<String, String> product = new HashMap<String, String>();
			// A key like "88_3" is sent as productId 88 with specId 3; a key without an underscore
			// is sent whole as productId. Quantity and seller are looked up in productInfo under
			// the full key and under "id" plus that key.
			String[] products = productId.split("_");
			if(products.length==2){
				product.put("productId", products[0]);
				product.put("specId", products[1]);
			}else{
				product.put("productId", productId);
			}
			product.put("quantity", ProductDetailsActivity.productInfo.get(productId));
			product.put("sellerId", ProductDetailsActivity.productInfo.get("id" + productId));
			params.add(product);
		}
		map.put("productList", params);
		request.post("BatchAddShoppingCar", map, new BaseRequest.Callback() {
			@Override
			public void onComplete(final XmlData dataHolder) {
				queryCartList();
				// Pending details-page state is cleared only after the server has answered, so a
				// failed add cannot drop items early.
				ProductDetailsActivity.productIds.clear();
				ProductDetailsActivity.shoppingcartNum = 0;
				ProductDetailsActivity.productInfo.clear();
			}

			@Override
			public void onFailed(XmlData dataHolder, String respDesc) {
				CommonUtils.dismissLoading();
				// On response code 0014 the server message is shown, and the cart reloads when OK
				// is tapped. The pending product data is left in place on this path. Any other
				// failure clears it, just as success does.
				if (dataHolder != null && "0014".equals(dataHolder.getRespCode())) {
					final PromptDialog dialog = CommonUtils.showPrompt(dataHolder.getRespDesc());
					dialog.setOkListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							queryCartList();
						}
					});
				} else {
					queryCartList();
					ProductDetailsActivity.productIds.clear();
					ProductDetailsActivity.shoppingcartNum = 0;
					ProductDetailsActivity.productInfo.clear();
				}
			}
		});
	}

	// 更新购物车列表并刷界面
	public void queryCartList() {
		// No parameters are sent; the request object gets this activity.
		ShoppingCartRequest request = new ShoppingCartRequest(this);
		request.buildRequest(new String[0]);
	}

	// 查询是否已有地址,是为跳转下单页面，否为弹框跳转添加地址页面
	private void queryAddress() {
		CommonUtils.showLoading();
		FormRequest request = new FormRequest();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", TelvaRo.getLoginUserId());
		request.post("ShopingAddrList", map, new BaseRequest.Callback() {
			@Override
			public void onComplete(final XmlData dataHolder) {
				// Marks the order as coming from the cart, not a direct buy.
				ProductOrderSureActivity.isBuyNow = false;
				CommonUtils.dismissLoading();
				// The first child node holds the address list. If it is non-empty, its first
				// address becomes the default for the order screen. If it is empty, the user is
				// sent to address management.
				XmlData listData = dataHolder.getListData().get(0);
				ArrayList<XmlData> addressData = listData.getListData();
				if (addressData.size() > 0) {
					StoreData.detailData = listData.getListData().get(0);
					preStartActivity(ProductOrderSureActivity.class);
				} else {
					final PromptDialog prompt = CommonUtils.showPrompt("请先添加收货地址");
					prompt.setOkButton("", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							prompt.dismiss();
							intent.putExtra("type", TempActivity.TYPE.ADDRESS_MANAGE);
							intent.putExtra("is_jump", false);
							preStartActivity(TempActivity.class, intent);
						}
					});
				}
			}

			@Override
			public void onFailed(XmlData dataHolder, String respDesc) {
				CommonUtils.dismissLoading();
				String errorStr = respDesc;
				// Prefers the server's description over the transport message, and shows nothing
				// if both are blank.
				if (!CommonUtils.isBlank(dataHolder)) {
					errorStr = dataHolder.getRespDesc();
				}
				if (!CommonUtils.isBlank(errorStr)) {
					CommonUtils.showPrompt(errorStr);
				}
			}
		});
	}

	// 刷界面
	public void setData(XmlData dataHolder) {
		// Settlement bar and delete icon are shown, then hidden again if the cart turns out empty.
		cart_list_settlement.setVisibility(View.VISIBLE);
		deleteImg.setVisibility(View.VISIBLE);
		this.dataHolder = dataHolder;
		XmlData data = dataHolder.getListData().get(0);
		cartData = data.getListData();
		if (cartData.size() == 0) {
			noProductLl.setVisibility(View.VISIBLE);
			cartList.setVisibility(View.GONE);
			deleteImg.setVisibility(View.GONE);
			cart_list_settlement.setVisibility(View.GONE);
			allCheck.setChecked(false);
			// An empty cart leaves the all-check box unclickable.
			allCheck.setClickable(false);
			amount.setText("");
		} else {
			cart_list_settlement.setVisibility(View.VISIBLE);
			deleteImg.setVisibility(View.VISIBLE);
			adapter = new CartListAdapter(cartData, handler);
			cartList.setAdapter(adapter);
			// A new adapter starts with nothing ticked. Groups are then all expanded, and group
			// clicks are consumed so they cannot collapse.
			adapter.deselectAll();
			for (int i = 0; cartData != null && i < cartData.size(); i++) {
				cartList.expandGroup(i);
			}
			cartList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					return true;
				}
			});
			amount.setText("");
		}
	}
}

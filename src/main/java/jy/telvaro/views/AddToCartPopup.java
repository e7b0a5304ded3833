/*
 * Shows a full-screen popup where the shopper picks a product spec and a quantity, then either
 * buys at once or adds the item to the in-memory cart. The constructor inflates the layout, and
 * bindViews fills in price, stock and spec chips from the XmlData. onClick sends each tap to
 * dismiss, to changeQuantity or to the confirm path, which reports through AddToCartListener. The
 * selected spec index and the stock number in inventoryText are shared state: changeQuantity and
 * the confirm checks both read the stock back from that label.
 */
package jy.telvaro.views;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.ProductDetailsActivity;
import jy.telvaro.activity.shop.ProductOrderSureActivity;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

public class AddToCartPopup implements OnClickListener {
	PopupWindow popup = null;
	ImageView closeButton;
	MoneyText amountText;
	SimpleDraweeView productImage;
	TextView inventoryText;
	TextView statusText;
	TextView addButton;
	TextView subButton;
	TextView sureButton;
	EditText numberEdit;
	AutoFeedLayout standardList;
	TextView standardText;
	LinearLayout standardLayout;
	/**
	 * Index into the spec list at list-data position 4. It stays -1 until a spec chip is tapped,
	 * and the confirm path refuses spec products while it is -1.
	 */
	private int selectedPos = -1;
	XmlData data;
	AddToCartListener listener;

	public interface AddToCartListener {
		void onAddToCart(XmlData data);

	}

	public AddToCartPopup(XmlData productData, AddToCartListener listener) {
		popup = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		View rootview = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.add2_shoppingcart_pop, null);
		popup.setContentView(rootview);
		popup.setOutsideTouchable(false);
		// Focus starts off. show2 turns it on after the window appears so the quantity field can
		// take typing.
		popup.setFocusable(false);
		this.data = productData;
		bindViews(rootview);
		this.listener = listener;
	}


	/**
	 * Moves the quantity field by one, with 1 as the lower bound and the number shown in
	 * inventoryText as the upper bound. An empty field becomes "1" on add and stays empty on
	 * subtract. For example, with stock 5 and the field at 5, add shows the no-stock toast and
	 * leaves 5; at 1, subtract does nothing.
	 */
	private void changeQuantity(boolean isAdd) {
		String num = numberEdit.getText().toString();
		if(CommonUtils.isBlank(num)){
			if(isAdd)
				numberEdit.setText("1");
			return;
		}
		int number = Integer.valueOf(num);
		if (number >= Integer.valueOf(inventoryText.getText().toString()) && isAdd) {
			CommonUtils.showToast(CommonUtils.getStringRes(R.string.no_stock));
			return;
		}
		if (isAdd)
			number += 1;
		else {
			if (number <= 1)
				return;
			number -= 1;
		}
			numberEdit.setText(number + "");

	}

	/**
	 * Fills the views from data. For specFlag "1" it builds one tappable chip per spec at list
	 * index 4 and shows the sum of their stocks; otherwise it shows the product's own stock. Stock
	 * is sorted into three bands: above 10 hides the status line, 0 disables confirm, and 1 to 10
	 * shows the status line.
	 */
	private void bindViews(View view) {
		productImage = (SimpleDraweeView) view.findViewById(R.id.add2_shoppingcart_img);
		closeButton = (ImageView) view.findViewById(R.id.add2_shoppingcart_close);
		amountText = (MoneyText) view.findViewById(R.id.add2_shoppingcart_amount);
		inventoryText = (TextView) view.findViewById(R.id.add2_shoppingcart_inventory);
		statusText = (TextView) view.findViewById(R.id.add2_shoppingcart_status);
		subButton = (TextView) view.findViewById(R.id.add2_shoppingcart_sub);
		numberEdit = (EditText) view.findViewById(R.id.add2_shoppingcart_number);
		addButton = (TextView) view.findViewById(R.id.add2_shoppingcart_add);
		sureButton = (TextView) view.findViewById(R.id.add2_shoppingcart_sure);
		standardList = (AutoFeedLayout) view.findViewById(R.id.standard_list);
		standardText = (TextView) view.findViewById(R.id.add2_shoppingcart_standard);
		standardLayout = (LinearLayout) view.findViewById(R.id.add2_shoppingcart_standard_ll);

		amountText.setText(data.getValue("price"));
		String stockStr = data.getValue("stock");
		inventoryText.setText(stockStr);
		if ("1".equals(data.getValue("specFlag"))) {
			productImage.setImageURI(data.getListData().get(0).getListData().get(0).getValue("imgPath"));

			standardLayout.setVisibility(View.VISIBLE);
			standardText.setVisibility(View.VISIBLE);

			int sum = 0;
			for (int i = 0; i < data.getListData().get(4).getListData().size(); i++) {
				TextView itemTv = new TextView(TelvaRo.appContext);
				itemTv.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.text_color_title));
				itemTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				itemTv.setPadding(TelvaRo.dpToPx(10f), TelvaRo.dpToPx(10f), TelvaRo.dpToPx(10f), TelvaRo.dpToPx(10f));
				itemTv.setBackgroundResource(R.drawable.yuanjiao_gray);
				XmlData item = data.getListData().get(4).getListData().get(i);
				itemTv.setText(item.getValue("specDesc"));
				sum += Integer.valueOf(item.getValue("stock"));
				// The tag holds the chip's index. The click handler reads it back as selectedPos
				// and compares it with every chip's tag to decide the highlighting.
				itemTv.setTag(i);
				itemTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tapped chip gets the selected background here. The loop below
						// repaints every other chip white, and only the selected chip gets white
						// text.
						v.setBackgroundResource(R.drawable.sell_share_btn_bg);
						selectedPos = (int) v.getTag();
						XmlData item = data.getListData().get(4).getListData().get(selectedPos);
						String stockStr = item.getValue("stock");
						standardText.setText(item.getValue("specDesc"));
						// Choosing a spec replaces the summed stock with that spec's own stock, so
						// quantity limits then apply per spec.
						inventoryText.setText(stockStr);
						amountText.setText(item.getValue("price"));
						productImage.setImageURI(item.getValue("imgPath"));

						if (Integer.valueOf(stockStr) > 10) {
							statusText.setVisibility(View.GONE);
							sureButton.setEnabled(true);
						} else if (Integer.valueOf(stockStr) == 0) {
							statusText.setVisibility(View.GONE);
							sureButton.setEnabled(false);
						} else {
							sureButton.setEnabled(true);
							statusText.setVisibility(View.VISIBLE);
						}

						for (int j = 0; j < standardList.getChildCount(); j++) {
							TextView view = (TextView) standardList.getChildAt(j);

							if ((int) view.getTag() == selectedPos) {
								view.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.white));
							} else {
								view.setBackgroundResource(R.drawable.yuanjiao_white);
								view.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.text_color_title));
							}
						}

					}
				});
				standardList.addView(itemTv);
			}
			// Stock shown before a spec is chosen is the sum across specs. For example, specs with
			// stock 3 and 4 show 7, which falls in the 1 to 10 band.
			inventoryText.setText(sum + "");

			if (sum > 10) {
				statusText.setVisibility(View.GONE);
				sureButton.setEnabled(true);
			} else if (sum == 0) {
				statusText.setVisibility(View.GONE);
				sureButton.setEnabled(false);
				sureButton.setText(R.string.no_stock);
			} else {
				sureButton.setEnabled(true);
				statusText.setVisibility(View.VISIBLE);
			}
		} else {
			productImage.setImageURI(data.getListData().get(0).getListData().get(0).getValue("imgPath"));
			// A blank stock value counts as zero: confirm is disabled, greyed and relabelled.
			if (CommonUtils.isBlank(stockStr)) {
				inventoryText.setText("0");
				sureButton.setEnabled(false);
				sureButton.setBackgroundColor(TelvaRo.appContext.getResources().getColor(R.color.text_color_light_gray));
				sureButton.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.text_color_content));
				sureButton.setText(R.string.no_stock);
				statusText.setVisibility(View.GONE);
			} else {
				inventoryText.setText(stockStr);
				sureButton.setEnabled(true);
				if (Integer.valueOf(stockStr) > 10)
					statusText.setVisibility(View.GONE);
				else if (Integer.valueOf(stockStr)==0) {
					sureButton.setEnabled(false);
					sureButton.setText(R.string.no_stock);
				}else{
					statusText.setVisibility(View.VISIBLE);
				}
			}
		}
		bindClickListeners(closeButton, addButton, subButton, sureButton);
	}

	public void dismiss() {
		popup.dismiss();
	}

	/**
	 * Anchors at the window origin. A change to focusable only takes effect on the next show or
	 * update, so update() follows setFocusable(true).
	 */
	public void show2(View view) {
		popup.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
		popup.setFocusable(true);
		popup.update();
	}

	void bindClickListeners(View... views) {
		for (View v : views) {
			v.setOnClickListener(this);
		}
	}

	public boolean isShowing() {
		return popup.isShowing();

	}

	@Override
	public void onClick(View view) {
		if (CommonUtils.isRapidClick())
			return;
		switch (view.getId()) {
		case R.id.add2_shoppingcart_close:
			dismiss();
			break;
		case R.id.add2_shoppingcart_sub:
			changeQuantity(false);
			break;
		case R.id.add2_shoppingcart_add:
			changeQuantity(true);
			break;
		case R.id.add2_shoppingcart_sure:

			// Checks run in order: a spec must be chosen for spec products, and the quantity must
			// be non-blank, no more than the shown stock and at least 1. Any failure shows a toast
			// and leaves the popup open.
			if ("1".equals(data.getValue("specFlag")) && selectedPos == -1) {
				CommonUtils.showToast("请选择商品规格");
				return;
			}
			String num = numberEdit.getText().toString().trim();
			if(CommonUtils.isBlank(num)){
				CommonUtils.showToast("请输入购买数量");
				return;
			}
			if (Integer.valueOf(num) > Integer.valueOf(inventoryText.getText().toString())) {
				CommonUtils.showToast(CommonUtils.getStringRes(R.string.no_stock));
				return;
			}
			if (Integer.valueOf(num) < 1) {
				CommonUtils.showToast("购买数量应为1或1以上");
				return;
			}
			// In buy-now mode the quantity and the chosen spec's price, id, description and image
			// are copied into data. If the spec has no image, the product's first image is used.
			if (ProductOrderSureActivity.isBuyNow){
				XmlData spec = data.getListData().get(4).getListData().get(selectedPos);
				data.setValue("quantity", num);
				data.setValue("price", spec.getValue("price"));
				String imgPath = spec.getValue("imgPath");
				if(CommonUtils.isBlank(imgPath)) {
					imgPath = data.getListData().get(0).getListData().get(0).getValue("imgPath");
				}
				data.setValue("imgPath", imgPath);
				data.setValue("specId", spec.getValue("specId"));
				data.setValue("specDesc", spec.getValue("specDesc"));
				listener.onAddToCart(data);
			}else {
				// A cart key is the product id, or for spec products the product id, "_" and the
				// spec id, so each spec is its own entry. For example, product "p1" with spec "s2"
				// stores the quantity under "p1_s2" and data's userId under "idp1_s2".
				String tempKey;
				if ("1".equals(data.getValue("specFlag")))
					tempKey = data.getValue("productId") + "_" + data.getListData().get(4).getListData().get(selectedPos).getValue("specId");
				else
					tempKey = data.getValue("productId");
				// A key that is already present only shows a toast, then falls through to dismiss.
				if (ProductDetailsActivity.productInfo.containsKey(tempKey)) {
					Toast.makeText(TelvaRo.appContext, CommonUtils.getStringRes(R.string.product_in_cart), Toast.LENGTH_SHORT).show();
				} else {
					// The cart holds at most 30 keys. At that limit the break skips dismiss, so
					// the popup stays open.
					if (ProductDetailsActivity.shoppingcartNum < 30) {
						ProductDetailsActivity.shoppingcartNum++;
						ProductDetailsActivity.productIds.add(tempKey);
						ProductDetailsActivity.productInfo.put(tempKey, num);
						ProductDetailsActivity.productInfo.put("id" + tempKey, data.getValue("userId"));

						listener.onAddToCart(data);
					} else {
						CommonUtils.showToast("您的购物车已经快被挤爆啦，赶快把宝贝“拿走”吧～");
						break;
					}

				}
			}
			dismiss();
			break;
		default:
			break;
		}
	}

}
